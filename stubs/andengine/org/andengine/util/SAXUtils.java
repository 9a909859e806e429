// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util;

import org.xml.sax.Attributes;

public final class SAXUtils {
	private SAXUtils() {}

	// Looked up by qualified name, then by local name, so namespace-aware parsers work too.
	public static String getAttribute(Attributes pAttributes, String pName, String pDefault) {
		String value = pAttributes.getValue(pName);
		if (value == null) {
			value = pAttributes.getValue("", pName);
		}
		return value != null ? value : pDefault;
	}

	public static int getIntAttribute(Attributes pAttributes, String pName, int pDefault) {
		String value = getAttribute(pAttributes, pName, null);
		return value != null ? Integer.parseInt(value) : pDefault;
	}

	public static long getLongAttribute(Attributes pAttributes, String pName, long pDefault) {
		String value = getAttribute(pAttributes, pName, null);
		return value != null ? Long.parseLong(value) : pDefault;
	}

	public static float getFloatAttribute(Attributes pAttributes, String pName, float pDefault) {
		String value = getAttribute(pAttributes, pName, null);
		return value != null ? Float.parseFloat(value) : pDefault;
	}

	public static boolean getBooleanAttribute(Attributes pAttributes, String pName, boolean pDefault) {
		String value = getAttribute(pAttributes, pName, null);
		return value != null ? Boolean.parseBoolean(value) : pDefault;
	}
}
