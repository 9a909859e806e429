// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.vbo.attribute;

// The vertex layout a buffer hands to a shader program; there is no buffer to describe here.
public class VertexBufferObjectAttributes {
}
