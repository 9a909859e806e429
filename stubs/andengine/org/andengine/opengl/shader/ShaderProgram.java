// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.shader;

import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

// Keeps the shader sources; nothing is compiled, linked or bound, and no uniform is set.
public class ShaderProgram {
	private final String mVertexShaderSource;
	private final String mFragmentShaderSource;
	protected int mProgramID = -1;

	public ShaderProgram(String pVertexShaderSource, String pFragmentShaderSource) {
		mVertexShaderSource = pVertexShaderSource;
		mFragmentShaderSource = pFragmentShaderSource;
	}

	public String getVertexShaderSource() { return mVertexShaderSource; }
	public String getFragmentShaderSource() { return mFragmentShaderSource; }

	protected void link(GLState pGLState) throws ShaderProgramLinkException {
	}

	public void bind(GLState pGLState, VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
	}

	public void setUniform(String pUniformName, float[] pGLMatrix) {
	}

	public void setTexture(String pUniformName, int pTexture) {
	}
}
