/*
 * Represents the root jdo element as a list of PackageMetadata descriptors and writes them out as
 * nested XML. computeOrderedEntries walks every package's ClassMetadata entries, records each one
 * by qualified name in entryMap, and orders them so that a class named as another class's identity
 * class comes before it. The ordered list is cached in a transient field, while entryMap and the
 * package list are externalized. findEntry and resolveConcreteClass rely on entryMap, which is
 * empty until computeOrderedEntries has run or the state has been read back.
 */
package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.valbedor.lido.metadata.loader.XmlWriter;

/**
 * Descriptor for the &lt;jdo&gt; elements in JDO metadata files.
 * It has a set of &lt;package&gt; child elements.
 *
 */
public class PackageMetadata2 extends ExtensibleMetadata {

	static final long serialVersionUID11 = -2283128013599189661L;

	/**
	 * Maps qualified class names to ClassMetadata. Entries are added only by computeOrderedEntries
	 * and accumulate across calls.
	 */
	private Map entryMap;
	
    /**
     * Holds PackageMetadata instances, despite its name.
     */
    private List classes = new java.util.ArrayList();
    
    /**
     * Computed once and never reset by addClass, so every package should be added before the first
     * call to getOrderedEntries.
     */
    private transient List orderedEntries;
    
    /**
     * Constructs an empty descriptor.
     */
    public PackageMetadata2() {
        entryMap = new HashMap();
    }

    public void prepareClasses() {
        for (Iterator k = classes.iterator(); k.hasNext(); )
            ((PackageMetadata) k.next()).validateClasses();
    }

	public Iterator classIterator(){
		return classes.iterator();
	}

	/**
	 * Performs a linear search and returns the first package with that name. name must be non-null
	 * because equals is called on it.
	 */
	public PackageMetadata findClass(String name){
		for(Iterator i=classes.iterator();i.hasNext();){
			PackageMetadata c=(PackageMetadata)i.next();
			if (name.equals(c.getName()))return c;
		}
		return null;
	}
	
	public void addClass(PackageMetadata clsMd){
		classes.add(clsMd);
	}
	
    /**
     * Writes descriptor as XML.
     */
    public void writeXml(XmlWriter writer) {
        writer.startElement("jdo");
        for (Iterator i = classIterator(); i.hasNext(); )
            ((PackageMetadata) i.next()).writeXml(writer);
        writer.endElement();
    }

	public List getOrderedEntries(){
		if (orderedEntries==null)
			orderedEntries=computeOrderedEntries();
		return orderedEntries;
	}

	/**
	 * Each class is mapped to its identity class name for ordering. Classes are visited through a
	 * HashMap, so the order among unrelated classes is not fixed.
	 */
	public List computeOrderedEntries(){
		Map map = new HashMap();
		List list = new ArrayList();
		for(Iterator i = classes.iterator(); i.hasNext();){
			PackageMetadata packd = (PackageMetadata) i.next();
			for (Iterator j = packd.classIterator(); j.hasNext();) {
				ClassMetadata classd = (ClassMetadata) j.next();
				String parent = classd.getIdentityClassName();
				list.add(classd);
				map.put(classd, parent);
				entryMap.put(classd.getQualifiedName(), classd);
			}
		}
		return orderEntries(map, entryMap);
	}
	
	/**
	 * Classes whose identity class name is the string "null" are treated as roots and appended.
	 * For any other class the loop walks up the identity chain, inserting each parent not yet
	 * present at position i so that it lands ahead of its children. For example, with C pointing
	 * to B, B to A and A a root, handling C first gives [C], then [B, C], then [A, B, C], and i
	 * becomes 3. A parent name missing from entryMap ends the walk.
	 */
	private List orderEntries(Map map, Map entryMap){
		Vector vector = new Vector();
		int i = 0;
		for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();){
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			ClassMetadata child = (ClassMetadata) entry.getKey();
			String s = (String) entry.getValue();
			if(s.equals("null")){
				if(!vector.contains(child)){
					vector.addElement(child);
					i++;
				}
				continue;
			}
			// walk up the identity chain, inserting each parent ahead of its children
			while(true){
				if(!vector.contains(child))
					vector.addElement(child);
				if(!((String) map.get(child)).equals("null")){
					child = (ClassMetadata) entryMap.get((String) map.get(child));
					if(child != null){
						if(!vector.contains(child))
							vector.insertElementAt(child, i);
						continue;
					}
				}
				i = vector.size();
				break;
			}
		}
		return vector;
	}
	
	/**
	 * Returns null for unknown names and for any name before entryMap is filled.
	 */
	public ClassMetadata findEntry(String name){
		return (ClassMetadata)entryMap.get(name);
	}
	
	public String toString(){
		XmlWriter xmlWriter = new XmlWriter();
		writeXml(xmlWriter);
		return xmlWriter.toString();
	}

	/**
	 * The cached ordered list is not written, so after readExternal it is recomputed from the
	 * stored packages.
	 */
	public void writeExternal(ObjectOutput objectoutput) throws IOException {
		objectoutput.writeLong(1L);
		objectoutput.writeObject(entryMap);
		objectoutput.writeObject(classes);
		super.writeExternal(objectoutput);
	}

	public void readExternal(ObjectInput objectinput) throws IOException,
			ClassNotFoundException {
		objectinput.readLong();
		entryMap = (Map) objectinput.readObject();
		classes = (List) objectinput.readObject();
		super.readExternal(objectinput);
	}
	
	/**
	 * Resolves an abstract class to a concrete class, searching the
	 * subclasses recursively and caching the result in the class metadata.
	 */
	public Class resolveConcreteClass(Class clazz){
		if (!Modifier.isAbstract(clazz.getModifiers()))
			return clazz;
		ClassMetadata meta = findEntry(clazz.getName());
		if(meta.isDatastoreIdentity())
			return clazz;
		Class cap = meta.getCapableClass();
		if(cap != null)
			return cap;
		for(Iterator j = meta.getSubclasses().iterator(); j.hasNext();){
			ClassMetadata childMeta = (ClassMetadata) j.next();
			Class derivedClass = resolveConcreteClass(
				childMeta.getJavaClass());
			if(derivedClass != null){
				meta.setCapableClass(derivedClass);
				return derivedClass;
			}
		}
		return null;
	}	
	
	

}
