// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

// A font asset that cannot be read falls back to the default typeface.
public final class FontFactory {
	private static String sAssetBasePath = "";

	private FontFactory() {}

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Font create(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth, int pTextureHeight, TextureOptions pTextureOptions, Typeface pTypeface, float pSize, int pColor) {
		return new Font(pFontManager, new BitmapTextureAtlas(pTextureManager, pTextureWidth, pTextureHeight, pTextureOptions), pTypeface, pSize, pColor);
	}

	/**
	 * pAntiAlias is ignored here; AndEngine's Font passes it to the paint it draws glyphs with.
	 */
	public static Font createFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias, int pColor) {
		return new Font(pFontManager, pTexture, typeface(pAssetManager, pAssetPath), pSize, pColor);
	}

	public static StrokeFont createStrokeFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias, int pColor, float pStrokeWidth, int pStrokeColor) {
		return new StrokeFont(pFontManager, pTexture, typeface(pAssetManager, pAssetPath), pSize, pColor, pStrokeWidth, pStrokeColor);
	}

	private static Typeface typeface(AssetManager pAssetManager, String pAssetPath) {
		try {
			return Typeface.createFromAsset(pAssetManager, sAssetBasePath + pAssetPath);
		} catch (RuntimeException e) {
			// A font file that cannot be read gives the default typeface in this stub; AndEngine's
			// FontFactory lets the error from Typeface.createFromAsset through.
			return Typeface.DEFAULT;
		}
	}
}
