// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.shader.exception;

public class ShaderProgramLinkException extends RuntimeException {
	public ShaderProgramLinkException(String pMessage) {
		super(pMessage);
	}
}
