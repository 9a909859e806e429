// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// Positioned at its first point.
public class Line extends Shape {
	private final float mX2;
	private final float mY2;
	private final float mLineWidth;

	public Line(float pX1, float pY1, float pX2, float pY2, float pLineWidth, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1, pVertexBufferObjectManager);
		mX2 = pX2;
		mY2 = pY2;
		mLineWidth = pLineWidth;
	}

	public float getX2() { return mX2; }
	public float getY2() { return mY2; }
	public float getLineWidth() { return mLineWidth; }
}
