/*
 * Tiled-texture holder whose source image is read from the app's assets. copy makes a holder with
 * the same file, size and grid but without the asset manager, so setAssetManager must be called on
 * the copy before reload. reload first opens the asset to confirm it exists, and only then
 * replaces the previous atlas. A missing file therefore keeps the old texture and returns false.
 */
package com.core.engine.utils.holders;

import android.content.res.AssetManager;

import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Dimensions;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

public class AssetTiledTextureHolder extends TiledTextureHolder {
    
    /**
     * Must be set before reload, which throws IllegalStateException otherwise.
     */
    protected AssetManager mAssetManager;
    
    public AssetTiledTextureHolder(String fileName, Dimensions imageDimensions, int rows, int columns) {
        super(fileName, imageDimensions, rows, columns);
    }
    
    public void setAssetManager(AssetManager assetManager) {
        mAssetManager = assetManager;
    }
    
    @Override
    public AssetTiledTextureHolder copy() {
        // The asset manager is not carried over to the copy.
        return new AssetTiledTextureHolder(mFileName, mDimensions, mRows, mColumns);
    }
    
    @Override
    public boolean reload(TextureManager textureManager) {
        if (mAssetManager == null) {
            throw new IllegalStateException("Asset manager is null for " + mFileName);
        }
        boolean result = false;
        InputStream is = null;
        try {
            // проверяем, что файл существует
            is = mAssetManager.open(mFileName);
            // The stream is opened only to check that the file exists and is closed at once; the
            // atlas source reads the file on its own.
            is.close();
            is = null;
            unload();
            
            LogUtil.d(this, MessageFormat.format("Reloading AssetTiledTextureHolder: {0} ({1}, {2})",
                      mFileName, mRows, mColumns));

            // The atlas size is the tile size times the grid. For example, 100x80 tiles in 3
            // columns and 2 rows give a 300x160 atlas.
            mAtlas = new BitmapTextureAtlas(textureManager, (int)mDimensions.getWidth() * mColumns,
                                (int)mDimensions.getHeight() * mRows, TextureOptions.BILINEAR);
            AssetBitmapTextureAtlasSource atlasSource = AssetBitmapTextureAtlasSource.create(mAssetManager, mFileName, 0, 0);
            // Both offsets are multiplied by zero, so the tiled region always starts at the atlas
            // origin.
            mTiledTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mAtlas, atlasSource,
                                (int)mDimensions.getWidth() * 0, (int)mDimensions.getHeight() * 0, mColumns, mRows);
            mAtlas.load();
            result = true;
        } catch (IOException e) {
            // Logs and returns false, leaving the previously loaded atlas in place.
            LogUtil.w(this, MessageFormat.format("Asset file [{0}] does not exist!", mFileName), e);
        }
        return result;
    }

}
