// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.shader.constants;

// The names and locations a shader program binds its inputs to.
public interface ShaderProgramConstants {
	String ATTRIBUTE_POSITION = "a_position";
	int ATTRIBUTE_POSITION_LOCATION = 0;
	String ATTRIBUTE_COLOR = "a_color";
	int ATTRIBUTE_COLOR_LOCATION = 1;
	String ATTRIBUTE_TEXTURECOORDINATES = "a_textureCoordinates";
	int ATTRIBUTE_TEXTURECOORDINATES_LOCATION = 3;

	String UNIFORM_MODELVIEWPROJECTIONMATRIX = "u_modelViewProjectionMatrix";
	String UNIFORM_TEXTURE_0 = "u_texture_0";
}
