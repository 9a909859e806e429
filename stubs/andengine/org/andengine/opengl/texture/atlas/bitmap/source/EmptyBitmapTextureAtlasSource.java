// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

public class EmptyBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	public EmptyBitmapTextureAtlasSource(int pTextureWidth, int pTextureHeight) {
		super(0, 0, pTextureWidth, pTextureHeight);
	}
}
