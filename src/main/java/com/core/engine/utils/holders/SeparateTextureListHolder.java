/*
 * Loads each listed image file into its own atlas sized to the shared dimensions, so the list of
 * regions is built from one atlas per texture instead of one wide strip. reload() discards the
 * previous atlases and regions first, and unload() releases every atlas this holder made.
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

public class SeparateTextureListHolder extends TextureListHolder {
	
	/**
	 * One atlas per file name, in the same order as the regions in mList; filled by reload() and
	 * emptied by unload().
	 */
	private final List<BitmapTextureAtlas> mAtlasList;
	
	public SeparateTextureListHolder(Attributes pAtts, String pPath, String pFormatDefault) {
		super(pAtts, pPath, pFormatDefault);
		mAtlasList = new ArrayList<BitmapTextureAtlas>();
	}
	
	@Override
	public void reload(TextureManager pTextureManager) {
		unload();
		// The overridden unload() leaves mList alone, so the old regions are cleared here to keep
		// exactly one region per name after each reload.
		mList.clear();
		
		BitmapTextureAtlas mAtlas;
		for(String mName : mNames) {
			mAtlas = new BitmapTextureAtlas(pTextureManager, (int) mDimensions.getWidth(), (int) mDimensions.getHeight(), TextureOptions.BILINEAR);
			
			File mFile = new File(mName);
			LogUtil.d(this, MessageFormat.format("Reloading SeparateTextureListHolder: {0}...", mFile.getAbsolutePath()));
			FileBitmapTextureAtlasSource fbtas = FileBitmapTextureAtlasSource.create(mFile, 0, 0);
			ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(mAtlas, fbtas, 0, 0);
			mList.add(region);
			
			mAtlas.load();
			mAtlasList.add(mAtlas);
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
