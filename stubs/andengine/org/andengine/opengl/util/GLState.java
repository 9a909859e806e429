// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.util;

// There is no GL context: these calls do nothing.
public class GLState {
	public void pushProjectionGLMatrix() {
	}

	public void popProjectionGLMatrix() {
	}

	public void enableScissorTest() {
	}

	public void disableScissorTest() {
	}
}
