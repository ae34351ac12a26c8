package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.PackageMetadata2;

/**This class represents the jdo element, the root element of the xml document*/
class JdoElement extends ExtensibleElement{
	private PackageMetadata2 jdoMetadata = new PackageMetadata2();	
	public JdoElement (){
		
	
		jdoMetadata.setModified(true);
	}
	
	public XMLElement createChild(String qName, int lineNumber) {
		if(PACKAGE_ELEMENT.equals(qName)){
			return new PackageElement();
		}else return super.createChild(qName, lineNumber);
		
	}
	
	/**
	 * Returns itself instead of its parent. After </jdo> closes, the builder's current element is
	 * still this one, so getResult yields the JDOMetadata.
	 */
	public XMLElement attachChild(XMLElement child){
		return this;
	}

	public Object getResult() {
		return jdoMetadata;
	}
	
}
