// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// Keeps its own tile index, starting at the region's current tile.
public class TiledSprite extends Sprite {
	int mCurrentTileIndex;

	public TiledSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		mCurrentTileIndex = pTiledTextureRegion == null ? 0 : pTiledTextureRegion.getCurrentTileIndex();
	}

	public TiledSprite(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
		mCurrentTileIndex = pTiledTextureRegion == null ? 0 : pTiledTextureRegion.getCurrentTileIndex();
	}

	@Override
	public ITiledTextureRegion getTextureRegion() {
		// This stub only stores the index; AndEngine's TiledSprite also updates its texture
		// coordinates so the new tile is drawn.
		return (ITiledTextureRegion) super.getTextureRegion();
	}

	public int getCurrentTileIndex() { return mCurrentTileIndex; }
	public void setCurrentTileIndex(int pCurrentTileIndex) { mCurrentTileIndex = pCurrentTileIndex; }

	public int getTileCount() {
		return getTextureRegion() == null ? 0 : getTextureRegion().getTileCount();
	}
}
