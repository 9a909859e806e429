// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	float getTextureX();

	float getTextureY();

	float getWidth();

	float getHeight();

	void setTextureWidth(float pTextureWidth);

	void setTextureHeight(float pTextureHeight);

	ITexture getTexture();
}
