// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.debug;

import android.util.Log;

public final class Debug {
	private Debug() {}

	public static void w(String pMessage) {
		Log.w("AndEngine", pMessage);
	}
}
