// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.shader;

import java.util.ArrayList;
import java.util.List;

public class ShaderProgramManager {
	private final List<ShaderProgram> mShaderPrograms = new ArrayList<ShaderProgram>();

	public void loadShaderProgram(ShaderProgram pShaderProgram) {
		if (!mShaderPrograms.contains(pShaderProgram)) {
			mShaderPrograms.add(pShaderProgram);
		}
	}

	public boolean isLoaded(ShaderProgram pShaderProgram) {
		return mShaderPrograms.contains(pShaderProgram);
	}
}
