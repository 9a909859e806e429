// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.shape;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

// getWidth() returns exactly what was last set; the setters do not call one another.
public abstract class RectangularShape extends Shape {
	protected float mWidth;
	protected float mHeight;

	protected RectangularShape(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pVertexBufferObjectManager);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	public float getWidthScaled() { return mWidth * getScaleX(); }
	public float getHeightScaled() { return mHeight * getScaleY(); }
	public void setWidth(float pWidth) { mWidth = pWidth; }
	public void setHeight(float pHeight) { mHeight = pHeight; }

	public void setSize(float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	// Inside when the point, in local coordinates, lies in [0, width] x [0, height].
	@Override
	public boolean contains(float pX, float pY) {
		float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}
}
