/*
 * Turns a package element into a PackageMetadata named by its required name attribute, accepts
 * class children, and on close adds the package to the enclosing jdo element's PackageMetadata2.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.PackageMetadata;

class PackageElement extends ExtensibleElement{
	private JdoElement jdo;
	private PackageMetadata packageMetadata;
	
	public XMLElement createChild(String qName, int lineNumber) {

		if(CLASS_ELEMENT.equals(qName)){
			return new ClassElement();
		}else return super.createChild(qName,lineNumber);
	}

	public void attributesProcessed() {
		packageMetadata= new PackageMetadata(getRequiredAttribute(NAME_ATTRIBUTE));
		packageMetadata.setModified(true);
	}

	/**
	 * The argument is the enclosing jdo element; returning it makes it current again.
	 */
	public XMLElement attachChild(XMLElement child) {
		JdoElement jdo=(JdoElement)child;
		PackageMetadata2 jdoMetadata=(PackageMetadata2)jdo.getResult();
		jdoMetadata.addClass(packageMetadata);
		return child;
	}

	public Object getResult() {
		return packageMetadata;	
		}

	
}
