package com.valbedor.lido.xml;

/**This class is the starting point of the parsing, it only accepts the jdo element*/
class RootElement extends AbstractElement {
	public XMLElement createChild(String qName, int lineNumber) {
		if(JDO_ELEMENT.equals(qName)){
			return new JdoElement();
		}else return unknownElement(qName, lineNumber);
		
	}
	
	/**
	 * Not reached while parsing: the root handler is only ever a parent, never the element being
	 * closed.
	 */
	public XMLElement attachChild(XMLElement child){
		return null;
	}

	
}
