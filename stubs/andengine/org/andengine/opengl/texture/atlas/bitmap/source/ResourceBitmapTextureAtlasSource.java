// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

// Sized like the drawable (density-scaled); a missing resource gives 0 x 0.
public class ResourceBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	private final int mDrawableResourceID;

	private ResourceBitmapTextureAtlasSource(int pDrawableResourceID, int pTextureX, int pTextureY, BitmapFactory.Options pBounds) {
		super(pTextureX, pTextureY, Math.max(0, pBounds.outWidth), Math.max(0, pBounds.outHeight));
		mDrawableResourceID = pDrawableResourceID;
	}

	public static ResourceBitmapTextureAtlasSource create(Resources pResources, int pDrawableResourceID, int pTextureX, int pTextureY) {
		BitmapFactory.Options bounds = boundsOptions();
		BitmapFactory.decodeResource(pResources, pDrawableResourceID, bounds);
		return new ResourceBitmapTextureAtlasSource(pDrawableResourceID, pTextureX, pTextureY, bounds);
	}

	public int getDrawableResourceID() {
		return mDrawableResourceID;
	}
}
