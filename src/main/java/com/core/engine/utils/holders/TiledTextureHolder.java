/*
 * Loads one image as a grid of equal tiles and hands out animated sprites over it. The inherited
 * dimensions are the size of one tile, and the atlas is sized to the whole grid of columns by
 * rows. reload() must run before getTexture() or getSprite() yield a usable region, and each
 * reload frees the previous atlas first. The sprite overloads funnel into the three-argument
 * version, filling a missing coordinate or dimensions from the holder's own fields.
 */
package com.core.engine.utils.holders;

import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.io.File;
import java.text.MessageFormat;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class TiledTextureHolder extends TextureHolder {
	
	protected final int mColumns;
	protected final int mRows;
	protected ITiledTextureRegion mTiledTexture;
	protected final long mDelay;
	
	/**
	 * Tiled Texture Holder Constructor
	 * 
	 * @param pAtts Attributes
	 * @param pPath path
	 * @param pName file name, or attribute key holding the file name
	 * @param pNameExists true if pName is an attribute key
	 */
	public TiledTextureHolder(Attributes pAtts, String pPath, String pName, boolean pNameExists) {
		// The parent reads the file name, the "width" and "height" attributes as one tile's size,
		// and the coordinate; the grid defaults to 1 × 1 and the delay to 100.
		super(pAtts, pPath, pName, pNameExists);
		// Init
		mColumns = SAXUtils.getIntAttribute(pAtts, "columns", 1);
		mRows = SAXUtils.getIntAttribute(pAtts, "rows", 1);
		mDelay = SAXUtils.getLongAttribute(pAtts, "delay", 100L);
	}
	
	/**
	 * Tiled texture constructor
	 * 
	 * @param pFileName File path
	 * @param pDimensions Tile dimensions
	 * @param pRows Rows
	 * @param pColumns Columns
	 */
	public TiledTextureHolder(String pFileName, Dimensions pDimensions, int pRows, int pColumns) {
		super(pFileName, pDimensions);
		mRows = pRows;
		mColumns = pColumns;
		mDelay = 100L;
	}
	
	/**
	 * Builds a fresh, unloaded holder for the same file and grid that shares this holder's
	 * Dimensions object; the delay falls back to 100 and reload() is needed before use.
	 */
	public TiledTextureHolder copy() {
		return new TiledTextureHolder(mFileName, mDimensions, mRows, mColumns);
	}
	
	@Override
	public boolean reload(TextureManager pTextureManager) {
		// Get File Loaded
		File mFile = new File(mFileName);
		boolean mExists = mFile.exists();
		if(mExists) {
			// Unload Atlas
			unload();
			
			LogUtil.d(this, MessageFormat.format("Reloading TiledTextureHolder: {0} ({1}, {2})", mFile.getAbsolutePath(), mRows, mColumns));
			
			// Create Atlas
			mAtlas = new BitmapTextureAtlas(pTextureManager, ((int) mDimensions.getWidth()) * mColumns, (int) (mDimensions.getHeight() * mRows), TextureOptions.BILINEAR);
			// Create Source
			FileBitmapTextureAtlasSource fbtas = FileBitmapTextureAtlasSource.create(mFile, 0, 0);
			// Create Texture
			mTiledTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mAtlas, fbtas, 0, 0, mColumns, mRows);
			
			// Load Atlas
			mAtlas.load();
		} else {
			LogUtil.w(this, MessageFormat.format("Texture file [{0}] does not exist!", mFile));
		}
		return mExists;
	}
	
	/**
	 * Returns the tiled region set by reload(); this class never assigns the inherited single
	 * region field, so that field stays null here.
	 */
	@Override
	public ITiledTextureRegion getTexture() {
		return mTiledTexture;
	}
	
	@Override
	public AnimatedSprite getSprite(Coordinate pCoordinate, Dimensions pDimensions, VertexBufferObjectManager pVertexBufferObjectManager) {
		Dimensions mDimensions = (pDimensions == null ? this.mDimensions : pDimensions);
		Coordinate mCoordinate = (pCoordinate == null ? this.mCoordinate : pCoordinate);
		return new AnimatedSprite(mCoordinate.getX(), mCoordinate.getY(), mDimensions.getWidth(), mDimensions.getHeight(), mTiledTexture, pVertexBufferObjectManager);
	}
	
	@Override
	public AnimatedSprite getSprite(Dimensions pDimensions, VertexBufferObjectManager pVertexBufferObjectManager) {
		return getSprite(mCoordinate, pDimensions, pVertexBufferObjectManager);
	}
	
	@Override
	public AnimatedSprite getSprite(Coordinate pCoordinate, VertexBufferObjectManager pVertexBufferObjectManager) {
		return getSprite(pCoordinate, mDimensions, pVertexBufferObjectManager);
	}
	
	@Override
	public AnimatedSprite getSprite(VertexBufferObjectManager pVertexBufferObjectManager) {
		return getSprite(mCoordinate, pVertexBufferObjectManager);
	}
	
	/**
	 * @return Delay (100 default)
	 */
	public long getDelay() {
		return mDelay;
	}
	
}
