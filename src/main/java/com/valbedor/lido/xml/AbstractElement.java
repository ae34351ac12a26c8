/*
 * Base of the XML parsing elements: defines the element and attribute names of the metadata
 * document and stores each element's raw attributes. Values are kept as given and trimmed only
 * when read, and getRequiredAttribute turns a missing one into a JDOFatalUserException. Subclasses
 * supply createChild, which decides which child tags are legal, and attachChild, which the builder
 * calls when the element ends, passing the enclosing element. The default getResult returns null
 * and the default attributesProcessed does nothing.
 */
package com.valbedor.lido.xml;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOFatalUserException;

/**The ancestor of all elements holds a map of attribute pairs*/
abstract class AbstractElement implements XMLElement {
	protected static final String MAP_ELEMENT = "map";
	protected static final String FIELD_ELEMENT = "field";
	protected static final String EXTENSION_ELEMENT = "extension";
	protected static final String COLLECTION_ELEMENT = "collection";
	protected static final String ARRAY_ELEMENT = "array";
	
	protected static final String NAME_ATTRIBUTE="name";
	protected static final String IDENTITY_TYPE_ATTRIBUTE ="identity-type";
	protected static final String OBJECTID_CLASS_ATTRIBUTE ="objectid-class";
	protected static final String REQUIRES_EXTENT_ATTRIBUTE ="requires-extent";
	protected static final String PERSISTENCE_CAPABLE_SUPERCLASS="persistence-capable-superclass";
	protected static final String EMBEDDED_ELEMENT_ATTRIBUTE="embedded-element";
	protected static final String ELEMENT_TYPE_ATTRIBUTE="element-type";
	protected static final String VENDOR_NAME_ATTRIBUTE="vendor-name";
	protected static final String KEY_ATTRIBUTE_VALUE="key";
	protected static final String VALUE_ATTRIBUTE="value";
	protected static final String KEY_TYPE_ATTRIBUTE="key-type";
	protected static final String VALUE_TYPE_ATTRIBUTE="value-type";
	protected static final String EMBEDDED_KEY_ATTRIBUTE="embedded-key";
	protected static final String EMBEDDED_VALUE_ATTRIBUTE="embedded-value";
	protected static final String EMBEDDED_ATTRIBUTE="embedded";
	protected static final String PRIMARY_KEY_ATTRIBUTE="primary-key";
	protected static final String DEFAULT_FETCH_GROUP_ATTRIBUTE="default-fetch-group";
	protected static final String PERSISTENCE_MODIFIER_ATTRIBUTE="persistence-modifier";
	protected static final String APPLICATION_VALUE="application";
	protected static final String NONDURABLE_VALUE="nondurable";
	
	protected static final String CLASS_ELEMENT="class";
	protected static final String PACKAGE_ELEMENT="package";
	protected static final String JDO_ELEMENT="jdo";
	
	/**
	 * A repeated attribute name replaces the earlier value.
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/* (non-Javadoc)
	 * @see com.valbedor.lido.xml.XMLElement#getAttribute(java.lang.String)
	 */
	public String getAttribute(String key) {
		String attribute = (String) attributes.get(key);
		if(attribute!=null) attribute=attribute.trim();

		return attribute;
	}
	
	/**
	 * Only absence fails; an attribute that trims to an empty string is returned as it is.
	 */
	public String getRequiredAttribute(String key) {
		String attribute = getAttribute(key);
		if(attribute == null) throw new JDOFatalUserException("Attribute "+key+" is missing");
		return attribute;
	}

	/**
	 * Always throws; the XMLElement return type lets createChild implementations write return
	 * unknownElement(...).
	 */
	protected XMLElement unknownElement(String qName, int lineNumber){
		throw new JDOFatalUserException("<" + qName + "> at line " + lineNumber + " is an invalid element.");
	}


	/* (non-Javadoc)
	 * @see com.valbedor.lido.xml.XMLElement#getResult()
	 */
	public Object getResult() {
		return null;
	}
	
	public void attributesProcessed(){}
	public abstract XMLElement attachChild(XMLElement child);
	public abstract XMLElement createChild(String qName, int lineNumber);

	/**
	 * Filled through setAttribute before attributesProcessed runs.
	 */
	public Map attributes = new HashMap();
	
}
