// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.BitmapFactory;

public abstract class BaseBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private int mTextureX;
	private int mTextureY;
	private final int mTextureWidth;
	private final int mTextureHeight;

	protected BaseBitmapTextureAtlasSource(int pTextureX, int pTextureY, int pTextureWidth, int pTextureHeight) {
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}

	// Options for reading an image's size only.
	protected static BitmapFactory.Options boundsOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		return options;
	}

	@Override
	public int getTextureX() { return mTextureX; }
	@Override
	public int getTextureY() { return mTextureY; }
	@Override
	public void setTextureX(int pTextureX) { mTextureX = pTextureX; }
	@Override
	public void setTextureY(int pTextureY) { mTextureY = pTextureY; }
	@Override
	public int getTextureWidth() { return mTextureWidth; }
	@Override
	public int getTextureHeight() { return mTextureHeight; }
}
