// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.sprite.batch;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// Counts the regions drawn into it; submit() makes the pending ones the batch's content.
public class SpriteBatch extends Shape {
	private final ITexture mTexture;
	private int mPendingCount;
	private int mSubmittedCount;

	public SpriteBatch(ITexture pTexture, int pCapacity, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0, pVertexBufferObjectManager);
		mTexture = pTexture;
	}

	public void draw(ITextureRegion pTextureRegion, float pX, float pY, float pWidth, float pHeight, float pRed, float pGreen, float pBlue, float pAlpha) {
		mPendingCount++;
	}

	public void drawWithoutChecks(ITextureRegion pTextureRegion, float pX, float pY, float pWidth, float pHeight, float pRed, float pGreen, float pBlue, float pAlpha) {
		mPendingCount++;
	}

	public void submit() {
		mSubmittedCount = mPendingCount;
		mPendingCount = 0;
	}

	public ITexture getTexture() { return mTexture; }
	public int getSubmittedCount() { return mSubmittedCount; }
}
