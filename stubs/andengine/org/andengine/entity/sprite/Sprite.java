// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// Sized from its region (a tiled region: its current tile) unless a size is given.
public class Sprite extends RectangularShape {
	private final ITextureRegion mTextureRegion;
	private boolean mFlippedHorizontal;

	public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion == null ? 0 : pTextureRegion.getWidth(), pTextureRegion == null ? 0 : pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
		mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() { return mTextureRegion; }
	public boolean isFlippedHorizontal() { return mFlippedHorizontal; }
	public void setFlippedHorizontal(boolean pFlippedHorizontal) { mFlippedHorizontal = pFlippedHorizontal; }
}
