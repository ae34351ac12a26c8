/*
 * Turns a field element into a FieldMetadata for the ClassMetadata of the enclosing class element.
 * The metadata is built in attributesProcessed, before any child starts, so map, collection and
 * array children can set their policy on it later. policySet lets a field hold at most one of
 * those three policies. When the element ends, the field is added to the enclosing class.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.ArrayMetadata;
import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.CollectionMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.MapMetadata;
import com.valbedor.lido.metadata.PersistenceUtil;

import javax.jdo.JDOFatalUserException;

class FieldElement extends ExtensibleElement{
	private ClassMetadata classMetadata;
	private FieldMetadata fieldMetadata;
	
	
	public FieldElement(ClassMetadata classMetadata) {
		this.classMetadata = classMetadata;
	}

	public XMLElement createChild(String qName,
			int lineNumber) {
		if(MAP_ELEMENT.equals(qName)){
			return new MapElement();
		}else if(COLLECTION_ELEMENT.equals(qName)){
			return new CollectionElement();
		}else if(ARRAY_ELEMENT.equals(qName)){
			return new ArrayElement();
		}else return super.createChild(qName,lineNumber);
	}
	public Object getResult() {
		return fieldMetadata;	
		}

	public void attributesProcessed() {
		String name=getRequiredAttribute(NAME_ATTRIBUTE);
		fieldMetadata=new FieldMetadata(name);
		fieldMetadata.setModified(true);
		String embedded=getAttribute(EMBEDDED_ATTRIBUTE);
		if (embedded!=null) {
			 // Only "true", in any letter case, turns a flag on.
			 boolean on=Boolean.valueOf(embedded).booleanValue();
			 fieldMetadata.setEnabled(on);
		}
		String primaryKey=getAttribute(PRIMARY_KEY_ATTRIBUTE);
		if (primaryKey!=null) {
			 boolean on=Boolean.valueOf(primaryKey).booleanValue();
			 // A class with datastore identity that gets primary-key="true" on a field switches to
			 // 0; primary-key="false" leaves identity unchanged.
			 if(classMetadata.isDatastoreIdentity() && on){
			 	// a primary key field switches the class to application identity
			 	classMetadata.setIdentityType(0);
			 }
			 fieldMetadata.setPrimaryKey(on);
		}
		String defaultFetchGroup=getAttribute(DEFAULT_FETCH_GROUP_ATTRIBUTE);
		if (defaultFetchGroup!=null) {
			 boolean on=Boolean.valueOf(defaultFetchGroup).booleanValue();
			 fieldMetadata.setDefaultFetchGroup(on);
		}
		String persistenceModifire=getAttribute(PERSISTENCE_MODIFIER_ATTRIBUTE);
		if (persistenceModifire!=null) {
			 int persistenceKind=PersistenceUtil.modeToCode(persistenceModifire);
			 fieldMetadata.setPersistenceKind(persistenceKind);
		}
	}

	/**
	 * The argument is the enclosing class element, so fields are added in document order.
	 */
	public XMLElement attachChild(XMLElement rawChild){
		ClassElement child=(ClassElement)rawChild;
		ClassMetadata classMetadata=(ClassMetadata)child.getResult();
		classMetadata.addField(fieldMetadata);
		return child;
	}
	
	/**
	 * Requires attributesProcessed to have created fieldMetadata; a second map, collection or
	 * array child of the same field throws.
	 */
	public void setCollectionPolicy(CollectionMetadata policy){
		if (!policySet) {
			 fieldMetadata.setCollection(policy);
			 policySet= true;
		}else throwDuplicatePolicy();
	}

	public void setArrayPolicy(ArrayMetadata policy){
		if (!policySet) {
			 fieldMetadata.setArrayMetadata(policy);
			 policySet= true;
		}else throwDuplicatePolicy();
	}
	
	public void setMapPolicy(MapMetadata policy){
		if (!policySet) {
			 fieldMetadata.setMapMetadata(policy);
			 policySet= true;
		}else throwDuplicatePolicy();
	}
	
	private void throwDuplicatePolicy(){
		throw new JDOFatalUserException("Can't assign two collection policies to the same field");
	}
	/**
	 * Shared by the three setters, so mixing kinds also counts as a duplicate.
	 */
	private boolean policySet = false;
	
}
