package com.core.engine.utils.holders;

import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Builds count file names from a format pattern and packs them side by side in one atlas. For
 * example, format "f%02d.png", startIndex 3 and count 2 give path/f03.png and path/f04.png.
 */
public class TextureListHolder {
	
	protected final List<ITextureRegion> mList;
	private BitmapTextureAtlas mAtlas;
	protected Dimensions mDimensions;
	protected List<String> mNames;
	
	/**
	 * Create a list of textures from one file per texture
	 * 
	 * @param pAtts Attributes
	 * @param pPath Textures path
	 * @param pFormatDefault Default format
	 */
	public TextureListHolder(Attributes pAtts, String pPath, String pFormatDefault) {
		// Dimensions
		Dimensions mDimensions = new Dimensions(pAtts);
		// Count
		int mCount = SAXUtils.getIntAttribute(pAtts, "count", 0);
		// Missing attributes default to 0, so no count means an empty name list.
		int mStartIndex = SAXUtils.getIntAttribute(pAtts, "startIndex", 0);
		String mFormat = SAXUtils.getAttribute(pAtts, "format", pFormatDefault);
		init(pPath, mFormat, mStartIndex, mCount, mDimensions);
		// Init list
		mList = new ArrayList<ITextureRegion>();
	}
	
	private void init(String pPath, String pFormat, int pStartIndex, int pCount, Dimensions pDimensions) {
		// Dimensions
		mDimensions = pDimensions;
		mNames = new ArrayList<String>();
		for(int mIndex = 0; mIndex < pCount; mIndex++) {
			// The format receives the shifted index, so it must contain a single integer
			// conversion.
			String mFileName = String.format(pFormat, mIndex + pStartIndex);
			String mFormatText = "{0}/{1}";
			mNames.add(MessageFormat.format(mFormatText, pPath, mFileName));
		}
	}
	
	/**
	 * The atlas width is texture width times the number of names. For example, 64 px by 10 names
	 * gives 640 px, and with no names the width is 0. Unload clears mList only if an atlas
	 * existed, but the list is already empty at that point.
	 */
	public void reload(TextureManager pTextureManager) {
		// Unload
		unload();
		
		// Create Atlas
		mAtlas = new BitmapTextureAtlas(pTextureManager, (int) mDimensions.getWidth() * mNames.size(), (int) mDimensions.getHeight(), TextureOptions.BILINEAR);
		
		int mIndex = 0;
		for(String mName : mNames) {
			File mFile = new File(mName);
			LogUtil.d(this, MessageFormat.format("Reloading TextureListHolder: {0}...", mFile.getAbsolutePath()));
			FileBitmapTextureAtlasSource fbtas = FileBitmapTextureAtlasSource.create(mFile, 0, 0);
			// Each region is placed one texture width to the right of the previous one.
			ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(mAtlas, fbtas, ((int) mDimensions.getWidth()) * mIndex, 0);
			mList.add(region);
			mIndex++;
		}
		
		// Load Atlas
		mAtlas.load();
	}
	
	public void unload() {
		if(mAtlas != null) {
			// mList is cleared only when this atlas exists. Subclasses that never set mAtlas must
			// clear mList themselves.
			mList.clear();
			
			mAtlas.unload();
			mAtlas.clearTextureAtlasSources();
			mAtlas = null;
		}
	}
	
	/**
	 * @return Number of loaded textures
	 */
	public int getCount() {
		return mList.size();
	}
	
	/**
	 * @return Texture Width
	 */
	public float getWidth() {
		return mDimensions.getWidth();
	}
	
	/**
	 * @return Texture Height
	 */
	public float getHeight() {
		return mDimensions.getHeight();
	}
	
	/**
	 * @return Dimensions
	 */
	public Dimensions getDimensions() {
		return mDimensions;
	}
	
	/**
	 * Get sprite from the texture
	 * 
	 * @param pIndex Texture Index
	 * @param pVertexBufferObjectManager VBOM
	 * @return Sprite
	 */
	public Sprite getSprite(int pIndex, VertexBufferObjectManager pVertexBufferObjectManager) {
		return getSprite(pIndex, new Coordinate(), pVertexBufferObjectManager);
	}
	
	/**
	 * Get sprite from the texture
	 * 
	 * @param pIndex Texture Index
	 * @param pCoordinate Coordinate
	 * @param pVertexBufferObjectManager VBOM
	 * @return Sprite
	 */
	public Sprite getSprite(int pIndex, Coordinate pCoordinate, VertexBufferObjectManager pVertexBufferObjectManager) {
		// The sprite takes the region's own size. The index must be below getCount(), so before
		// any reload every index fails.
		return new Sprite(pCoordinate.getX(), pCoordinate.getY(), mList.get(pIndex), pVertexBufferObjectManager);
	}
	
	/**
	 * Get sprite from the texture
	 * 
	 * @param pIndex Texture Index
	 * @param pX X
	 * @param pY Y
	 * @param pWidth Width
	 * @param pHeight Height
	 * @param pVertexBufferObjectManager VBOM
	 * @return Sprite
	 */
	public Sprite getSprite(int pIndex, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		return new Sprite(pX, pY, pWidth, pHeight, mList.get(pIndex), pVertexBufferObjectManager);
	}
	
	/**
	 * @return Animated Sprite built from the first two textures
	 */
	public AnimatedSprite getAnimatedSprite(Coordinate pCoordinate, VertexBufferObjectManager pVertexBufferObjectManager) {
		// Needs at least two loaded textures, or mList.get throws.
		ITextureRegion[] mTextures = new ITextureRegion[2];
		mTextures[0] = mList.get(0);
		mTextures[1] = mList.get(1);
		ITiledTextureRegion texture = new TiledTextureRegion(mAtlas, mTextures);
		return new AnimatedSprite(pCoordinate.getX(), pCoordinate.getY(), texture, pVertexBufferObjectManager);
	}
	
	public BitmapTextureAtlas getAtlas() {
		return mAtlas;
	}
	
	public ITextureRegion getTexure(int pIndex) {
		return mList.get(pIndex);
	}
	
}
