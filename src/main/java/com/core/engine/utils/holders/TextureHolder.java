package com.core.engine.utils.holders;

import com.core.engine.loader.entities.TextureSequenceInfo;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.io.File;
import java.text.MessageFormat;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Holds one texture file loaded into its own atlas, sized to mDimensions, with the region at 0,0.
 */
public class TextureHolder {
	
	// File name
	protected final String mFileName;
	// Atlas
	protected BitmapTextureAtlas mAtlas;
	// Texture
	protected ITextureRegion mTexture;
	// Dimensions
	protected final Dimensions mDimensions;
	// Coordinate
	protected final Coordinate mCoordinate;
	
	/**
	 * Texture Holder from TextureSequenceInfo
	 * 
	 * @param pIndex Texture index
	 * @param pPath Textures path
	 * @param pAtts Attributes
	 * @param pSequenceInfo Texture Sequence Info
	 */
	public TextureHolder(int pIndex, String pPath, Attributes pAtts, TextureSequenceInfo pSequenceInfo) {
		// Init
		mCoordinate = new Coordinate(pAtts, pSequenceInfo.getDefaultCoordinate());
		mDimensions = new Dimensions(pAtts, pSequenceInfo.getDefaultDimensions());
		// File name
		String mFormatText = "{0}/{1}";
		// Joins the path and the sequence file name with "/", unlike the attribute constructor,
		// which uses File.separator.
		mFileName = MessageFormat.format(mFormatText, pPath, pSequenceInfo.getFileName(pIndex));
	}
	
	/**
	 * Texture Holder from a file path and dimensions
	 * 
	 * @param pFileName File path
	 * @param pDimensions Texture Dimensions
	 */
	public TextureHolder(String pFileName, Dimensions pDimensions) {
		mFileName = pFileName;
		mDimensions = pDimensions;
		// The coordinate falls back to the default Coordinate.
		mCoordinate = new Coordinate();
	}
	
	/**
	 * Texture Holder Constructor using "width" and "height" attributes
	 * 
	 * @param pAtts Attributes
	 * @param pPath path
	 * @param pName file name, or attribute key holding the file name
	 * @param pNameExists true if pName is an attribute key
	 */
	public TextureHolder(Attributes pAtts, String pPath, String pName, boolean pNameExists) {
		this(pAtts, pPath, pName, pNameExists, "width", "height");
	}
	
	/**
	 * Texture Holder Constructor
	 * 
	 * @param pAtts Attributes
	 * @param pPath path
	 * @param pName file name, or attribute key holding the file name
	 * @param pNameExists true if pName is an attribute key
	 * @param pWidthIdent Width Identifier
	 * @param pHeightIdent Height Identifier
	 */
	public TextureHolder(Attributes pAtts, String pPath, String pName, boolean pNameExists, String pWidthIdent, String pHeightIdent) {
		// Name
		String mName = pName;
		// When pNameExists is true, pName is an attribute key. A missing attribute gives an empty
		// name, so the file name ends at the separator.
		if(pNameExists) {
			mName = SAXUtils.getAttribute(pAtts, pName, "");
		}
		mFileName = MessageFormat.format("{0}{1}{2}", pPath, File.separator, mName);
		// Init
		mDimensions = new Dimensions(pAtts, pWidthIdent, pHeightIdent);
		mCoordinate = new Coordinate(pAtts);
	}
	
	/**
	 * The old atlas is unloaded only when the new file exists. A missing file leaves the current
	 * atlas and texture untouched and returns false.
	 */
	public boolean reload(TextureManager pTextureManager) {
		// Get File Loaded
		File mFile = new File(mFileName);
		boolean mExists = mFile.exists();
		if(mExists) {
			// Unload Atlas
			unload();
			
			LogUtil.d(this, MessageFormat.format("Reloading TextureHolder: {0}...", mFile.getAbsolutePath()));
			
			// Create Atlas
			mAtlas = new BitmapTextureAtlas(pTextureManager, (int) mDimensions.getWidth(), (int) mDimensions.getHeight(), TextureOptions.BILINEAR);
			// Create Source
			FileBitmapTextureAtlasSource fbtas = FileBitmapTextureAtlasSource.create(mFile, 0, 0);
			// Create Texture
			mTexture = BitmapTextureAtlasTextureRegionFactory.createFromSource(mAtlas, fbtas, 0, 0);
			
			// Load Atlas
			mAtlas.load();
		} else {
			LogUtil.w(this, MessageFormat.format("Texture file [{0}] does not exist!", mFile));
		}
		return mExists;
	}
	
	/**
	 * Unload the texture and texture atlas associated
	 */
	public void unload() {
		// The null check lets unload be called repeatedly. mTexture is not cleared and still
		// refers to the released atlas.
		if(mAtlas != null) {
			mAtlas.unload();
			mAtlas.clearTextureAtlasSources();
			mAtlas = null;
		}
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
	 * Get sprite from the texture
	 * 
	 * @param pCoordinate Sprite coordinate
	 * @param pDimensions Sprite dimensions
	 * @param pVertexBufferObjectManager VBOM
	 * @return Sprite
	 */
	public Sprite getSprite(Coordinate pCoordinate, Dimensions pDimensions, VertexBufferObjectManager pVertexBufferObjectManager) {
		// A null argument falls back to the holder's own dimensions or coordinate.
		Dimensions mDimensions = (pDimensions == null ? this.mDimensions : pDimensions);
		Coordinate mCoordinate = (pCoordinate == null ? this.mCoordinate : pCoordinate);
		// mTexture is null until the first successful reload.
		return new Sprite(mCoordinate.getX(), mCoordinate.getY(), mDimensions.getWidth(), mDimensions.getHeight(), mTexture, pVertexBufferObjectManager);
	}
	
	/**
	 * Get sprite from the texture
	 * 
	 * @param pDimensions Sprite dimensions
	 * @param pVertexBufferObjectManager VBOM
	 * @return Sprite
	 */
	public Sprite getSprite(Dimensions pDimensions, VertexBufferObjectManager pVertexBufferObjectManager) {
		// All overloads end in the three-argument version, so a subclass overriding it changes all
		// of them.
		return getSprite(mCoordinate, pDimensions, pVertexBufferObjectManager);
	}
	
	/**
	 * Get sprite from the texture
	 * 
	 * @param pCoordinate Sprite coordinate
	 * @param pVertexBufferObjectManager VBOM
	 * @return Sprite
	 */
	public Sprite getSprite(Coordinate pCoordinate, VertexBufferObjectManager pVertexBufferObjectManager) {
		return getSprite(pCoordinate, mDimensions, pVertexBufferObjectManager);
	}
	
	/**
	 * Get sprite from the texture
	 * 
	 * @param pVertexBufferObjectManager VBOM
	 * @return Sprite
	 */
	public Sprite getSprite(VertexBufferObjectManager pVertexBufferObjectManager) {
		return getSprite(mCoordinate, pVertexBufferObjectManager);
	}
	
	/**
	 * @return Texture
	 */
	public ITextureRegion getTexture() {
		return mTexture;
	}
	
	/**
	 * @return Coordinate
	 */
	public Coordinate getCoordinate() {
		return mCoordinate;
	}
	
	/**
	 * @return File Name
	 */
	public String getFileName() {
		return mFileName;
	}
	
	public BitmapTextureAtlas getAtlas() {
		return mAtlas;
	}
	
}
