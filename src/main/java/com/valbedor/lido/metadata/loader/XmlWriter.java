/*
 * Builds an in-memory XML element tree through start, attribute and end calls, then prints it as
 * indented text. startElement and endElement must be paired: the stack keeps the enclosing node so
 * endElement can restore it, and addAttribute and commentCurrent act on the innermost open
 * element. The first element started becomes the root, and toString writes only that root and its
 * descendants.
 */
package com.valbedor.lido.metadata.loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class XmlWriter { 
	private Stack stack = new Stack();
	private ElementNode current;
	private ElementNode root;

	public void startElement(String name){
		ElementNode node = new ElementNode(name);
		if (root == null) root = node;
		if (current != null) current.addChild(node);
		// The root pushes null, so closing it leaves no current element; a later startElement
		// makes a node attached to nothing, which is never written.
		stack.push(current);
		current = node;
	}
	
	public  void commentCurrent(){
		current.markCommented();
	}
	
	public void addAttribute(String name, String value){
		current.addAttribute(name,value);
	}
	
	public void endElement(){
		current = (ElementNode) stack.pop();
	}
	
	/**
	 * Needs at least one startElement call, since without a root the write call fails.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer(500);
		root.write(sb,0);
		return sb.toString();
	}
	
	class ElementNode {
		String name;
		
		public ElementNode(String name) {
			this.name = name;
		}

		Map attributes = new HashMap();
		List children = new ArrayList(); 
		ElementNode parent;
		boolean commented = false;
		
		public void markCommented(){
			commented = true;
		}
		
		void addChild(ElementNode child){
			children.add(child);
		}
	
		void addAttribute(String name, String value){
			attributes.put(name,value);
		}		
		
		void indent(StringBuffer sb, int level){
			for(int i=0; i < level; i++ ) sb.append("  ");
		}
		
		/**
		 * Escapes ampersand, angle brackets and double quotes, so a<b&"c" becomes
		 * a&lt;b&amp;&quot;c&quot;; a null value prints as null.
		 */
		private String escape(Object value){
			String s = String.valueOf(value);
			StringBuffer out = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++){
				char c = s.charAt(i);
				switch (c){
					case '&': out.append("&amp;"); break;
					case '<': out.append("&lt;"); break;
					case '>': out.append("&gt;"); break;
					case '"': out.append("&quot;"); break;
					default: out.append(c);
				}
			}
			return out.toString();
		}
		
		/**
		 * Indents two spaces per level. A commented node wraps its own tag text: a leaf prints as
		 * <!--name a="1"/-->, a node with children as <!--name> then its children then </name-->,
		 * so the children fall inside the comment.
		 */
		void write(StringBuffer sb,int level){			
			indent(sb,level);
			sb.append('<');
			if (commented) sb.append("!--");
			sb.append(name);
			// Values are written XML-escaped, in HashMap order rather than insertion order.
			for( Iterator i = attributes.entrySet().iterator(); i.hasNext(); ){
				sb.append(' ');
				Map.Entry entry = (Map.Entry) i.next();
				sb.append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
			}
			if ( !children.isEmpty()){
				sb.append(">\n");
				for( Iterator i=children.iterator(); i.hasNext();){
					ElementNode child = (ElementNode) i.next();
					child.write(sb,level+1);
				}
				indent(sb,level);
				sb.append("</").append(name);
			} else {
				sb.append("/");
			}
			if (commented) sb.append("--");
			sb.append(">\n");
		}
		
	}
}
