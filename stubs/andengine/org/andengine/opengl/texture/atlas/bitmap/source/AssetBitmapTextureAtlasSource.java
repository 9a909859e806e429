// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.util.StreamUtils;

// Sized from the asset's image header; a missing asset gives 0 x 0.
public class AssetBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	private final String mAssetPath;

	private AssetBitmapTextureAtlasSource(String pAssetPath, int pTextureX, int pTextureY, BitmapFactory.Options pBounds) {
		super(pTextureX, pTextureY, Math.max(0, pBounds.outWidth), Math.max(0, pBounds.outHeight));
		mAssetPath = pAssetPath;
	}

	public static AssetBitmapTextureAtlasSource create(AssetManager pAssetManager, String pAssetPath, int pTextureX, int pTextureY) {
		BitmapFactory.Options bounds = boundsOptions();
		InputStream in = null;
		try {
			in = pAssetManager.open(pAssetPath);
			BitmapFactory.decodeStream(in, null, bounds);
		} catch (IOException e) {
			bounds.outWidth = 0;
			bounds.outHeight = 0;
		} finally {
			StreamUtils.close(in);
		}
		return new AssetBitmapTextureAtlasSource(pAssetPath, pTextureX, pTextureY, bounds);
	}

	public String getAssetPath() {
		return mAssetPath;
	}
}
