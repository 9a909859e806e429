// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.font;

public interface IFont {
	void load();

	void unload();

	float getLineHeight();

	// Width of one line of text.
	float measureText(CharSequence pText);
}
