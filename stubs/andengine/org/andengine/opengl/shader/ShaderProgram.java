// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.shader;

// Keeps the shader sources; nothing is compiled.
public class ShaderProgram {
	private final String mVertexShaderSource;
	private final String mFragmentShaderSource;

	public ShaderProgram(String pVertexShaderSource, String pFragmentShaderSource) {
		mVertexShaderSource = pVertexShaderSource;
		mFragmentShaderSource = pFragmentShaderSource;
	}

	public String getVertexShaderSource() { return mVertexShaderSource; }
	public String getFragmentShaderSource() { return mFragmentShaderSource; }
}
