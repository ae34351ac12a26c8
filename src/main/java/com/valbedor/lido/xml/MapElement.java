/*
 * Handles a map element inside a field: key-type, value-type, embedded-key and embedded-value
 * configure a MapMetadata, which is set on the enclosing FieldElement when the element ends.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.MapMetadata;

class MapElement extends ExtensibleElement {
	private MapMetadata mapPolicy=new MapMetadata();


	public MapElement() {
		mapPolicy.setModified(true);
	}
	public XMLElement createChild(String qName, int lineNumber) {
		return super.createChild(qName,lineNumber);
	}
	
	public void attributesProcessed() {
		String keyType=getAttribute(KEY_TYPE_ATTRIBUTE);
		if (keyType!=null) {
			mapPolicy.setKeyType(keyType);
		}
		String valueType=getAttribute(VALUE_TYPE_ATTRIBUTE);
		if (valueType!=null) {
			mapPolicy.setValueType(valueType);
		}
		String embeddedKey=getAttribute(EMBEDDED_KEY_ATTRIBUTE);
		// embedded-key drives setEnabled, while embedded-value drives setEmbedded.
		if (embeddedKey!=null) {
			 boolean on=Boolean.valueOf(embeddedKey).booleanValue();
			 mapPolicy.setEnabled(on);
		}

		String embeddedValue=getAttribute(EMBEDDED_VALUE_ATTRIBUTE);
		if (embeddedValue!=null) {
			 boolean on=Boolean.valueOf(embeddedValue).booleanValue();
			 mapPolicy.setEmbedded(on);
		}

	}

	public XMLElement attachChild(XMLElement rawChild){
		FieldElement child=(FieldElement)rawChild;
		child.setMapPolicy(mapPolicy);
		return child;
	}
	
	public Object getResult() {
		return mapPolicy;
	}


}
