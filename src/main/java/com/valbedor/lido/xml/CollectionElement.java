/*
 * Handles a collection element inside a field: element-type and embedded-element configure its
 * CollectionMetadata, which is set on the enclosing FieldElement when the element ends; that field
 * rejects a second policy.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.CollectionMetadata;

class CollectionElement extends ExtensibleElement {
	private CollectionMetadata collectionPolicy=new CollectionMetadata();


	public CollectionElement() {
		collectionPolicy.setModified(true);
	}
	/**
	 * Only extension children are accepted.
	 */
	public XMLElement createChild(String qName, int lineNumber) {
		return super.createChild(qName,lineNumber);
	}
	
	public XMLElement attachChild(XMLElement rawChild){
		FieldElement child=(FieldElement)rawChild;
		child.setCollectionPolicy(collectionPolicy);
		return child;
	}

	public void attributesProcessed() {
		String elementType=getAttribute(ELEMENT_TYPE_ATTRIBUTE);
		if (elementType!=null) {
			collectionPolicy.setTypeName(elementType);
		}
		String embedded=getAttribute(EMBEDDED_ELEMENT_ATTRIBUTE);
		if (embedded!=null) {
			 boolean on=Boolean.valueOf(embedded).booleanValue();
			 collectionPolicy.setEnabled(on);
		}
	}

	public Object getResult() {
		return collectionPolicy;
	}


}
