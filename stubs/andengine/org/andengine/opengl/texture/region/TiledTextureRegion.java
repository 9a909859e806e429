// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.ITexture;

// Tiles may come from other textures when the sanity check is off; the check is not enforced here.
public class TiledTextureRegion implements ITiledTextureRegion {
	private final ITexture mTexture;
	private final ITextureRegion[] mTextureRegions;
	private int mCurrentTileIndex;

	public TiledTextureRegion(ITexture pTexture, ITextureRegion... pTextureRegions) {
		this(pTexture, true, pTextureRegions);
	}

	public TiledTextureRegion(ITexture pTexture, boolean pPerformSameTextureSanityCheck, ITextureRegion... pTextureRegions) {
		mTexture = pTexture;
		mTextureRegions = pTextureRegions;
	}

	@Override
	public int getTileCount() { return mTextureRegions.length; }
	@Override
	public int getCurrentTileIndex() { return mCurrentTileIndex; }
	@Override
	public void setCurrentTileIndex(int pCurrentTileIndex) { mCurrentTileIndex = pCurrentTileIndex; }
	@Override
	public ITextureRegion getTextureRegion(int pTileIndex) { return mTextureRegions[pTileIndex]; }

	private ITextureRegion current() {
		return mTextureRegions[mCurrentTileIndex];
	}

	@Override
	public float getTextureX() { return current().getTextureX(); }
	@Override
	public float getTextureY() { return current().getTextureY(); }
	@Override
	public float getWidth() { return current().getWidth(); }
	@Override
	public float getHeight() { return current().getHeight(); }
	@Override
	public void setTextureWidth(float pTextureWidth) { current().setTextureWidth(pTextureWidth); }
	@Override
	public void setTextureHeight(float pTextureHeight) { current().setTextureHeight(pTextureHeight); }
	@Override
	public ITexture getTexture() { return mTexture; }

	// Harness: the image of the first tile (see TextureRegion.getSource).
	public IBitmapTextureAtlasSource getSource() {
		return mTextureRegions.length > 0 && mTextureRegions[0] instanceof TextureRegion ? ((TextureRegion) mTextureRegions[0]).getSource() : null;
	}
}
