/*
 * Turns a class element into a ClassMetadata built from its attributes, creates FieldElements
 * bound to that metadata for field children, and on close adds it to the enclosing package's
 * PackageMetadata. The metadata is created in attributesProcessed, which the builder runs before
 * any child starts, so each FieldElement receives a non-null ClassMetadata.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.PackageMetadata;

class ClassElement extends ExtensibleElement{
	protected ClassMetadata classMetadata;

	public XMLElement createChild(String qName,
			int lineNumber) {

		if(FIELD_ELEMENT.equals(qName)){
			return new FieldElement(classMetadata);
		}else return super.createChild(qName,lineNumber);
	}

	public void attributesProcessed() {
		String name=getRequiredAttribute(NAME_ATTRIBUTE);
		String identityType=getAttribute(IDENTITY_TYPE_ATTRIBUTE);
		String objectIdClass=getAttribute(OBJECTID_CLASS_ATTRIBUTE);
		String requiresExtent=getAttribute(REQUIRES_EXTENT_ATTRIBUTE);
		String superClass=getAttribute(PERSISTENCE_CAPABLE_SUPERCLASS);
		// 1: datastore identity, 0: application identity, 2: nondurable identity
		int identity = 1;
		// Only the exact values application and nondurable change the code; a missing or other
		// value keeps 1.
		if (identityType!=null){
			if(identityType.equals(APPLICATION_VALUE))identity=0;
			if(identityType.equals(NONDURABLE_VALUE))identity=2;
		}
		classMetadata=new ClassMetadata(	name,
												superClass,
												identity,
												objectIdClass,
												requiresExtent
												);
		classMetadata.setModified(true);
		
	}

	/**
	 * The argument is the enclosing package element, which becomes current again.
	 */
	public XMLElement attachChild(XMLElement rawChild) {
		PackageElement child=(PackageElement)rawChild;
		PackageMetadata packageMetadata=(PackageMetadata)child.getResult();
		packageMetadata.addClass(classMetadata);
		return child;
	}

	public Object getResult() {
		return classMetadata;	
		}

}
