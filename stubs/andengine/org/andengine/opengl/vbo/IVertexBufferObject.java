// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.vbo;

public interface IVertexBufferObject {
	void dispose();

	boolean isDisposed();
}
