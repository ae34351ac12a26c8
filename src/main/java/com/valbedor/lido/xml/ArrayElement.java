/*
 * Handles an array element inside a field: its ArrayMetadata policy takes the enabled flag from
 * embedded-element and is handed to the enclosing FieldElement when the element ends.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.ArrayMetadata;

class ArrayElement extends ExtensibleElement {
	private ArrayMetadata arrayPolicy=new ArrayMetadata();
	
	public XMLElement createChild(String qName, int lineNumber) {
		return super.createChild(qName,lineNumber);
	}
	public ArrayElement() {
		arrayPolicy.setModified(true);
	}

	public void attributesProcessed() {
		String embedded=getAttribute(EMBEDDED_ELEMENT_ATTRIBUTE);
		if (embedded!=null) {
			 // Boolean.valueOf is true only for "true" in any letter case, so any other value
			 // disables.
			 boolean on=Boolean.valueOf(embedded).booleanValue();
			 arrayPolicy.setEnabled(on);
		}
	}

	public XMLElement attachChild(XMLElement rawChild){
		FieldElement child=(FieldElement)rawChild;
		child.setArrayPolicy(arrayPolicy);
		return child;
	}

	
	public Object getResult() {
		return arrayPolicy;
	}
	
}
