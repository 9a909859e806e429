// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

// An image's place and size in an atlas; the pixels are never read.
public interface IBitmapTextureAtlasSource {
	int getTextureX();

	int getTextureY();

	void setTextureX(int pTextureX);

	void setTextureY(int pTextureY);

	int getTextureWidth();

	int getTextureHeight();
}
