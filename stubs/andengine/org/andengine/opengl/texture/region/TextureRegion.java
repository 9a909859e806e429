// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	private final ITexture mTexture;
	private final float mTextureX;
	private final float mTextureY;
	private float mTextureWidth;
	private float mTextureHeight;
	private IBitmapTextureAtlasSource mSource;

	public TextureRegion(ITexture pTexture, float pTextureX, float pTextureY, float pTextureWidth, float pTextureHeight) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}

	@Override
	public float getTextureX() { return mTextureX; }
	@Override
	public float getTextureY() { return mTextureY; }
	@Override
	public float getWidth() { return mTextureWidth; }
	@Override
	public float getHeight() { return mTextureHeight; }
	@Override
	public void setTextureWidth(float pTextureWidth) { mTextureWidth = pTextureWidth; }
	@Override
	public void setTextureHeight(float pTextureHeight) { mTextureHeight = pTextureHeight; }
	@Override
	public ITexture getTexture() { return mTexture; }

	// Harness: the image this region was cut from, so a test can tell sprites apart by their picture.
	public IBitmapTextureAtlasSource getSource() { return mSource; }
	public void setSource(IBitmapTextureAtlasSource pSource) { mSource = pSource; }
}
