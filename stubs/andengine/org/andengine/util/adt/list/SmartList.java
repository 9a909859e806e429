// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.adt.list;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
