// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

// Places sources at their positions; a source that does not fit throws IllegalArgumentException.
public class BitmapTextureAtlas implements ITexture {
	private final TextureManager mTextureManager;
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private final List<IBitmapTextureAtlasSource> mTextureAtlasSources = new ArrayList<IBitmapTextureAtlasSource>();

	public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight, TextureOptions pTextureOptions) {
		mTextureManager = pTextureManager;
		mWidth = pWidth;
		mHeight = pHeight;
		mTextureOptions = pTextureOptions;
	}

	public void addTextureAtlasSource(IBitmapTextureAtlasSource pSource, int pTextureX, int pTextureY) {
		if (pTextureX < 0 || pTextureY < 0 || pTextureX + pSource.getTextureWidth() > mWidth || pTextureY + pSource.getTextureHeight() > mHeight) {
			throw new IllegalArgumentException("Supplied source " + pSource.getTextureWidth() + "x" + pSource.getTextureHeight()
					+ " at " + pTextureX + "," + pTextureY + " exceeds the bounds of the atlas " + mWidth + "x" + mHeight);
		}
		pSource.setTextureX(pTextureX);
		pSource.setTextureY(pTextureY);
		mTextureAtlasSources.add(pSource);
	}

	public List<IBitmapTextureAtlasSource> getTextureAtlasSources() {
		return mTextureAtlasSources;
	}

	public void clearTextureAtlasSources() {
		mTextureAtlasSources.clear();
	}

	public TextureOptions getTextureOptions() { return mTextureOptions; }
	@Override
	public int getWidth() { return mWidth; }
	@Override
	public int getHeight() { return mHeight; }

	@Override
	public void load() {
		mTextureManager.loadTexture(this);
	}

	@Override
	public void unload() {
		mTextureManager.unloadTexture(this);
	}

	@Override
	public boolean isLoadedToHardware() {
		// This is true as soon as load() has run; in AndEngine a texture counts as loaded only
		// after the GL thread has uploaded it on a later frame.
		return mTextureManager.hasLoadedTexture(this);
	}
}
