// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// The engine's view in the activity's layout; it shows nothing.
public class RenderSurfaceView extends View {
	private boolean mPreserveEGLContextOnPause;

	public RenderSurfaceView(Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setPreserveEGLContextOnPause(boolean pPreserveOnPause) {
		mPreserveEGLContextOnPause = pPreserveOnPause;
	}

	public boolean getPreserveEGLContextOnPause() {
		return mPreserveEGLContextOnPause;
	}
}
