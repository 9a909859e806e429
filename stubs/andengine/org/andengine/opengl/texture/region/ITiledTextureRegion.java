// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.region;

// getWidth()/getHeight() are those of the current tile.
public interface ITiledTextureRegion extends ITextureRegion {
	int getTileCount();

	int getCurrentTileIndex();

	void setCurrentTileIndex(int pCurrentTileIndex);

	ITextureRegion getTextureRegion(int pTileIndex);
}
