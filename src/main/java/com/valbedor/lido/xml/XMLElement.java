package com.valbedor.lido.xml;

/**
 * This interfaces is the base of all elements used to parse the xml descriptor.
 * @see net.n3.nanoxml.IXMLBuilder
 */
interface XMLElement {
	/**
	 * Called once per attribute, before attributesProcessed.
	 */
	public void setAttribute(String key, String value);

	/** this  method is called once all the attributes are set for the current element */
	public void attributesProcessed();

	/** 
	 * retrieve the value of one of the attributes parsed.
	 * Note: the value is always trimmed.
	 * */
	public abstract String getAttribute(String key);
	
	
	/** Retrieve the result of the parsing. */
	public Object getResult();
	/**
	 * Returns the handler for a nested element; unsupported names throw.
	 */
	public XMLElement createChild(String elementType, int lineNumber);
	/**
	 * Called on the element just closed, with its parent as the argument. The returned element
	 * becomes the builder's current one.
	 */
	public XMLElement attachChild(XMLElement child);

}
