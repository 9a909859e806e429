// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

// Counts frames; there is no frame rate worth logging without a display.
public class FPSLogger implements IUpdateHandler {
	private int mFrames;

	@Override
	public void onUpdate(float pSecondsElapsed) {
		mFrames++;
	}

	@Override
	public void reset() {
		mFrames = 0;
	}

	public int getFrames() {
		return mFrames;
	}
}
