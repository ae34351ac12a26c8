/*
 * Drives the element classes from nanoxml callbacks. startElement pushes the current element and
 * makes the result of its createChild current; endElement pops the enclosing element and calls
 * attachChild on the finished one, whose return value becomes current. Attributes go to the
 * current element, and attributesProcessed runs before any of its children start.
 */
package com.valbedor.lido.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import net.n3.nanoxml.IXMLBuilder;

/**
 * Builds the hierarchy of elements to create a JDOMetadata object
 *
 *@see net.n3.nanoxml.IXMLBuilder
 */
class ElementBuilder implements IXMLBuilder{
	private Stack stack;
	private XMLElement root;
	private XMLElement current;
	
	public void startBuilding(String rootName, int lineNumber) {
		stack=new Stack();
		root = null;
		current=new RootElement();

	}

	public void newProcessingInstruction(String target, Reader reader) {
	}

	public void startElement(
			String name,
			String nsPrefix,
			String nsSystemId,
			String systemId,
			int lineNumber) {
		stack.push(current);
		current=current.createChild(name,lineNumber);	
	}

	public void endElement(String name, String namespace, String sysId) {
		// The popped value is the enclosing element; the finished element links itself to it and
		// returns the element to continue with.
		XMLElement child=(XMLElement)stack.pop();
		current=current.attachChild(child);
		
	}

	public void addAttribute(String name,String nsPrefix,
			String nsSystemId, String value, String type) {
		current.setAttribute(name,value);
		
	}

	public void elementAttributesProcessed(String name,
			String nsPrefix, String nsSystemId) {
		current.attributesProcessed();
	}
	
	
	/**
	 * Reads the whole text content and stores it as a #PCDATA attribute of the current element.
	 */
	public void addPCData(Reader reader, String systemId, int lineNr) throws IOException {
		StringBuffer buf = new StringBuffer(1024);
		char buffer[] = new char[1024];
		while(true) {
		  int len = reader.read(buffer);
		  if(len >= 0) {
			buf.append(buffer,0,len);
		  } else {
			break;
		  }
		}
		addAttribute("#PCDATA",null,null,buf.toString(),"CDATA");
	  }
	
	
	/**
	 * After the jdo element closes, its attachChild returns itself, so current is the JdoElement
	 * and this yields its PackageMetadata2.
	 */
	public Object getResult() {
		return current.getResult();
	}
}
