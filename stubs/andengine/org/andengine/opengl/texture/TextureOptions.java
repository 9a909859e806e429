// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions("BILINEAR");
	public static final TextureOptions REPEATING_BILINEAR_PREMULTIPLYALPHA = new TextureOptions("REPEATING_BILINEAR_PREMULTIPLYALPHA");

	private final String mName;

	private TextureOptions(String pName) {
		mName = pName;
	}

	@Override
	public String toString() {
		return mName;
	}
}
