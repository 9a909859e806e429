/*
 * Reads names, text and attributes from DOM nodes, returning null for missing text or attributes
 * and 0 from the numeric readers.
 */
package com.core.engine.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {
	public static String getNodeName (NodeList child, int index) {
		return child.item(index).getNodeName();
	}
	
	public static String getNodeValue(NodeList child, int index){
		// For an element holding only text, its first child's value is that text; an element with
		// no children gives null.
		Node node = child.item(index).getChildNodes().item(0);
		
		if (node != null)
			return node.getNodeValue();
		else
			return null;
	}
	
	public static String getAttributeValue(Node child, String name){
		// DOM returns null attributes for non-element nodes, so child must be an element.
		Node node = child.getAttributes().getNamedItem(name);
		
		if (node != null)
			return node.getNodeValue();
		else
			return null;
	}
	
	public static int getAttributeIntValue(Node child, String name){
		String strVal = getAttributeValue(child, name);
		
		// A missing attribute gives 0, and a present but non-numeric one throws
		// NumberFormatException; the long and float readers below follow the same rule.
		if (strVal != null)
			return Integer.parseInt(strVal);
		else
			return 0;
	}
	
	public static long getAttributeLongValue(Node child, String name){
		String strVal = getAttributeValue(child, name);
		
		if (strVal != null)
			return Long.parseLong(strVal);
		else
			return 0;
	}
	
	public static float getAttributeFloatValue(Node child, String name){
		String strVal = getAttributeValue(child, name);
		
		if (strVal != null)
			return Float.parseFloat(strVal);
		else
			return 0;
	}
}
