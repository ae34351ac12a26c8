/*
 * Lets an element accept extension children and add each resulting ExtensionMetadata, marked
 * modified, to its own metadata.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.ExtensionMetadata;

/**This class represents an element that can hold extensions*/
abstract class ExtensibleElement extends AbstractElement  {
	public XMLElement createChild(String qName, int lineNumber) {
		if(EXTENSION_ELEMENT.equals(qName)){
			return new ExtensionElement();
		}else return unknownElement(qName,lineNumber);
	}
	
	void addExtension(
			String vendor,
			String key,
			String value){
		// getResult must already be non-null here, so subclasses create their metadata in the
		// constructor or in attributesProcessed.
		ExtensibleMetadata metadata=(ExtensibleMetadata)this.getResult();
		ExtensionMetadata extension=new ExtensionMetadata(vendor,key,value);
		extension.setModified(true);
		metadata.addExtension(extension);
	}
}
