/*
 * Handles a childless extension element; when it ends it passes its required vendor-name, key and
 * value attributes to the enclosing element's addExtension.
 */
package com.valbedor.lido.xml;

class ExtensionElement extends AbstractElement {

	public XMLElement createChild(String qName, int lineNumber) {
		return unknownElement(qName,lineNumber);
	}

	public XMLElement attachChild(XMLElement rawChild) {
		ExtensibleElement child = (ExtensibleElement) rawChild;
		child.addExtension(
				getRequiredAttribute(VENDOR_NAME_ATTRIBUTE),
				getRequiredAttribute(KEY_ATTRIBUTE_VALUE),
				getRequiredAttribute(VALUE_ATTRIBUTE));
		return child;
	}

}
