// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.vbo;

// Handed to every shape; there are no GPU buffers to manage.
public class VertexBufferObjectManager {
}
