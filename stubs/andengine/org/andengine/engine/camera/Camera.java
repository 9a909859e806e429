// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.engine.camera;

public class Camera {
	private final float mWidth;
	private final float mHeight;

	public Camera(float pX, float pY, float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }

	// No real surface: it has the camera's size.
	public int getSurfaceWidth() { return (int) mWidth; }
	public int getSurfaceHeight() { return (int) mHeight; }
}
