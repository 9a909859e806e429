// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.font;

import java.util.HashSet;
import java.util.Set;

public class FontManager {
	private final Set<IFont> mFontsLoaded = new HashSet<IFont>();

	public synchronized void loadFont(IFont pFont) {
		mFontsLoaded.add(pFont);
	}

	public synchronized void unloadFont(IFont pFont) {
		mFontsLoaded.remove(pFont);
	}

	public synchronized boolean isLoaded(IFont pFont) {
		return mFontsLoaded.contains(pFont);
	}
}
