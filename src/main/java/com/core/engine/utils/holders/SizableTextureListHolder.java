/*
 * Packs the listed image files side by side into atlases that each hold up to mTextureSize
 * textures, starting a new atlas whenever one fills. reload() releases earlier atlases and
 * regions, then rebuilds them; unload() frees all atlases but leaves the regions list as it is.
 */
package com.core.engine.utils.holders;

import com.core.engine.utils.LogUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.xml.sax.Attributes;

public class SizableTextureListHolder extends TextureListHolder {
	
	private final List<BitmapTextureAtlas> mAtlasList;
	/**
	 * Textures per atlas, 20 unless given; each atlas is this many texture widths wide.
	 */
	private int mTextureSize;
	
	public SizableTextureListHolder(Attributes pAtts, String pPath, String pFormatDefault, int pTextureSize) {
		super(pAtts, pPath, pFormatDefault);
		mAtlasList = new ArrayList<BitmapTextureAtlas>();
		mTextureSize = pTextureSize;
	}
	
	public SizableTextureListHolder(Attributes pAtts, String pPath, String pFormatDefault) {
		this(pAtts, pPath, pFormatDefault, 20);
	}
	
	@Override
	public void reload(TextureManager pTextureManager) {
		unload();
		mList.clear();
		
		BitmapTextureAtlas mAtlas = null;
		int mIndex = 0;
		for(String mName : mNames) {
			// Start a new atlas every mTextureSize textures
			if(mIndex == 0) {
				// Every atlas is full width even if fewer names remain: with width 64, a size of
				// 20 and 45 names, three 1280-wide atlases are made holding 20, 20 and 5 regions.
				mAtlas = new BitmapTextureAtlas(pTextureManager, ((int) mDimensions.getWidth()) * mTextureSize, (int) mDimensions.getHeight(), TextureOptions.BILINEAR);
				mAtlasList.add(mAtlas);
				mAtlas.load();
			}
			
			File mFile = new File(mName);
			LogUtil.d(this, MessageFormat.format("Reloading SizableTextureListHolder: {0}...", mFile.getAbsolutePath()));
			FileBitmapTextureAtlasSource fbtas = FileBitmapTextureAtlasSource.create(mFile, 0, 0);
			
			// Regions sit at x = width × slot index within the current atlas, so slot 3 with width
			// 64 starts at x 192.
			ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(mAtlas, fbtas, ((int) mDimensions.getWidth()) * mIndex, 0);
			mList.add(region);
			
			mIndex++;
			if(mIndex == mTextureSize) {
				mIndex = 0;
			}
		}
	}
	
	@Override
	public void unload() {
		for(BitmapTextureAtlas mAtlas : mAtlasList) {
			if(mAtlas != null) {
				mAtlas.unload();
				mAtlas.clearTextureAtlasSources();
			}
		}
		mAtlasList.clear();
	}
	
}
