// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

// Keeps the set of loaded textures; there is no GPU.
public class TextureManager {
	private final Set<ITexture> mTexturesLoaded = new HashSet<ITexture>();

	public synchronized boolean loadTexture(ITexture pTexture) {
		return mTexturesLoaded.add(pTexture);
	}

	public synchronized boolean unloadTexture(ITexture pTexture) {
		return mTexturesLoaded.remove(pTexture);
	}

	public synchronized boolean hasLoadedTexture(ITexture pTexture) {
		return mTexturesLoaded.contains(pTexture);
	}
}
