// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.content.res.AssetManager;

import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.ResourceBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

// Regions take their size from the source's image; tiled ones cut it into columns x rows.
public final class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	private BitmapTextureAtlasTextureRegionFactory() {}

	/**
	 * Any path is taken and prefixed as it stands; AndEngine's factory throws
	 * IllegalArgumentException unless the path is empty or ends with '/'.
	 */
	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, AssetManager pAssetManager, String pAssetPath, int pTextureX, int pTextureY) {
		return createFromSource(pAtlas, AssetBitmapTextureAtlasSource.create(pAssetManager, sAssetBasePath + pAssetPath, pTextureX, pTextureY), pTextureX, pTextureY);
	}

	public static TextureRegion createFromResource(BitmapTextureAtlas pAtlas, Context pContext, int pDrawableResourceID, int pTextureX, int pTextureY) {
		return createFromSource(pAtlas, ResourceBitmapTextureAtlasSource.create(pContext.getResources(), pDrawableResourceID, pTextureX, pTextureY), pTextureX, pTextureY);
	}

	public static TiledTextureRegion createTiledFromResource(BitmapTextureAtlas pAtlas, Context pContext, int pDrawableResourceID, int pTextureX, int pTextureY, int pTileColumns, int pTileRows) {
		return createTiledFromSource(pAtlas, ResourceBitmapTextureAtlasSource.create(pContext.getResources(), pDrawableResourceID, pTextureX, pTextureY), pTextureX, pTextureY, pTileColumns, pTileRows);
	}

	public static TextureRegion createFromSource(BitmapTextureAtlas pAtlas, IBitmapTextureAtlasSource pSource, int pTextureX, int pTextureY) {
		pAtlas.addTextureAtlasSource(pSource, pTextureX, pTextureY);
		TextureRegion region = new TextureRegion(pAtlas, pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight());
		region.setSource(pSource);
		return region;
	}

	// Tiles row by row: index = row * columns + column.
	public static TiledTextureRegion createTiledFromSource(BitmapTextureAtlas pAtlas, IBitmapTextureAtlasSource pSource, int pTextureX, int pTextureY, int pTileColumns, int pTileRows) {
		pAtlas.addTextureAtlasSource(pSource, pTextureX, pTextureY);
		int tileWidth = pSource.getTextureWidth() / pTileColumns;
		int tileHeight = pSource.getTextureHeight() / pTileRows;
		ITextureRegion[] tiles = new ITextureRegion[pTileColumns * pTileRows];
		for (int row = 0; row < pTileRows; row++) {
			for (int column = 0; column < pTileColumns; column++) {
				TextureRegion tile = new TextureRegion(pAtlas, pTextureX + column * tileWidth, pTextureY + row * tileHeight, tileWidth, tileHeight);
				tile.setSource(pSource);
				tiles[row * pTileColumns + column] = tile;
			}
		}
		return new TiledTextureRegion(pAtlas, tiles);
	}
}
