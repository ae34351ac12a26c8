/*
 * Completes the parsed metadata with reflection, one class at a time, for each ClassMetadata in
 * the package metadata's ordered entries. It loads the Java class, asks JDOImplHelper for its
 * persistence-capable superclass, links the matching ClassMetadata as superclass and merges its
 * extensions, then rebuilds the field list from the class's registered managed fields. The
 * per-class steps share state through currentClass and currentType, set by the loop in
 * loadClasses. Inherited fields are copied from the ancestor's field list as it is at that moment,
 * so an ancestor must be handled before its subclasses for its fields to appear.
 */
package com.valbedor.lido.metadata.loader;

import com.valbedor.lido.internal.resource.ClassResolver;
import com.valbedor.lido.metadata.ArrayMetadata;
import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.CollectionMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.MapMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.JDOImplHelper;

/**The goal  of this class is resolving the reflection part of the metadata:
* it loads every class listed in the metadata, links each one to its persistence-capable superclass,
* and then builds the FieldMetadata of every managed field
*
*/
public class ClassMetadataLoader {
	private ClassResolver classResolver=new ClassResolver();
	private ClassMetadata currentClass;
	private List classes;
	private Class currentType;
	private JDOImplHelper helper;
	public ClassMetadataLoader(){
		helper=JDOImplHelper.getInstance();
	}
	public ClassMetadata getCurrentClass() {
		return currentClass;
	}
	
	/**
	 * A JDOFatalUserException raised while resolving is rethrown with the name of the class being
	 * processed, since the loop stops with currentClass still holding that class.
	 */
	public void loadClasses(PackageMetadata2 jdo){
		try{
			classes=jdo.getOrderedEntries();
			Iterator it=classes.iterator();
			while(it.hasNext()){
				currentClass=(ClassMetadata)it.next();
				resolveCurrentClass();
				
			}
		}catch(JDOFatalUserException x){
			String msg="There's something wrong in the enhanced classes";
			if (currentClass!=null){
				msg=msg+" check enhanced class "+currentClass.getQualifiedName();
			}
			throw new JDOFatalUserException(msg,x);
		}
	}
	private void resolveCurrentClass() {
		String className=currentClass.getQualifiedName();
		currentType=classResolver.loadClass(className);
		if (currentType==null)
			throw new JDOFatalUserException("Can't locate the "+className+" class");
		
		this.currentClass=currentClass;
		loadHierarchy(classes);
	}
	private void loadHierarchy(List pkg) {
		// linkSuperclass must run before loadFields, because loadFields reads the superclass link
		// it sets.
		linkSuperclass(pkg);
		
		loadFields();
		

	}
	private void linkSuperclass(List pkg) {
		Class superClass=null;
		try {
			// Asks the JDO registry for the persistence-capable superclass; null means the class
			// has none and keeps no superclass link.
			superClass = helper.getPersistenceCapableSuperclass(currentType);
		} catch (JDOFatalUserException t) {
			throw new JDOFatalUserException("Can't locate the class "+ currentType,t);
		}
		
		if (superClass==null) return;
		
		String superClassName=superClass.getName();
		Iterator it = pkg.iterator();
		ClassMetadata ancestor=null;
		// Linear search by qualified name; if no entry matches, the class stays unlinked and
		// inherits no fields.
		while (it.hasNext()) {
			ancestor = (ClassMetadata) it.next();
			if (!ancestor.getQualifiedName().equals(superClassName)) continue;
			
								
				currentClass.setSuperClass(ancestor);
			currentClass.mergeExtensions(ancestor, false);
			
			break;
		}
		
	}

	
	/**
	 * Builds the list with inherited fields first, then one entry per managed field reported by
	 * the registry, in registry order; an ancestor with fields a and b and a class declaring c
	 * gives [a, b, c]. A FieldMetadata parsed from XML is reused when the name matches, otherwise
	 * a new one is made, and XML fields the registry does not report are left out of the new list.
	 */
	private void loadFields() {
		List fields;
		ClassMetadata superClass=currentClass.getSuperClass();
		
		if (superClass != null){
			List superFields=superClass.getFields();
			fields =new ArrayList(superFields);
		}else{
			fields=new ArrayList();
		}
			
		// The arrays are parallel: fieldTypes[i] is the type of fieldNames[i].
		Class[] fieldTypes = helper.getFieldTypes(currentType);
		String[] fieldNames = helper.getFieldNames(currentType);
		String fieldName;
		Class fieldClass;
		FieldMetadata field;
		for(int i = 0; i < fieldNames.length; i++){
			fieldName=fieldNames[i];
			field = currentClass.findField(fieldName);
			if (field==null) field=new FieldMetadata(fieldName);			
			fieldClass = fieldTypes[i];
			String typeName=fieldClass.getName();
			field.setTypeName(typeName);
			if (superClass!=null){
				FieldMetadata superField=superClass.findField(fieldName);
				if(superField != null){
					field.mergeExtensions(superField, false);
				}
			}
			//resolve collection fields			
			if (collectionClass==null) collectionClass=classForName("java.util.Collection");
			// Any type assignable to java.util.Collection, such as ArrayList, gets
			// CollectionMetadata, created if the XML gave none, qualified against the class's
			// package.
			if (collectionClass.isAssignableFrom(fieldClass)) {
				CollectionMetadata col=field.getCollection();
				if (col==null){
			      	 col=new CollectionMetadata();
			      	 field.setCollection(col);
				}
				 col.qualifyWith(currentClass.getPackageMetadata());
			}
			//check array
			if (fieldClass.isArray()){
				ArrayMetadata arrayMetadata=field.getArrayMetadata();
				if (arrayMetadata==null){
					arrayMetadata=new ArrayMetadata();
					field.setArrayMetadata(arrayMetadata);
				}
				// Records the name of the array's component type as the element type.
				arrayMetadata.setTypeName(field.getType().getComponentType().getName());
			}
			//resolve map fields
			if (mapClass==null) mapClass=classForName("java.util.Map");
			if (mapClass.isAssignableFrom(fieldClass)) {
				MapMetadata map=field.getMapMetadata();
				if (map==null){
			      	 map=new MapMetadata();
			      	 field.setMapMetadata(map);
				}
				 map.qualifyWith(currentClass.getPackageMetadata());
			}
			
			 field.applyCollectionCheck(typeName);
			
			fields.add(field);
		}
		
		currentClass.setFields(fields);
	}
	/**
	 * Turns a missing class into NoClassDefFoundError, an Error that the JDOFatalUserException
	 * handler in loadClasses does not catch.
	 */
	static Class classForName(String name){
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Lazily filled caches of the Collection and Map classes, shared by all loader instances.
	 */
	static Class collectionClass;
	static Class mapClass;
	
}
