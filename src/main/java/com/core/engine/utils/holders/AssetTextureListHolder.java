/*
 * Holds a row of same-sized textures loaded from assets into one atlas, and builds sprites from
 * them. The constructors only record an asset path, a tile size and a list of file names. Those
 * names come either from a printf-style format applied to a run of indices, or from an explicit
 * list. No texture exists until reload is called. reload lays the images side by side in one atlas
 * and keeps one region per name, in name order, and the getters index into that list. unload
 * releases the atlas but leaves the old regions in the list until the next reload.
 */
package com.core.engine.utils.holders;

import android.content.res.Resources;

import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class AssetTextureListHolder {
    
    /**
     * Holds one region per name, filled by reload, and is empty before the first reload.
     */
    private List<ITextureRegion> mList; 
    private BitmapTextureAtlas mAtlas;
    private List<String> mNames;
    private String mAssetPath;
    
    private Dimensions mDimensions;

    /**
     * Names are formatted for indices from startIndex up to startIndex + count - 1.
     */
    public AssetTextureListHolder(String assetPath, String nameFormat, int startIndex, int count, Dimensions dimensions) {
        mList = new ArrayList<ITextureRegion>();

        init(assetPath, nameFormat, startIndex, count, dimensions);
    }
    
    /**
     * The given list is stored by reference, so later changes to it affect what reload loads.
     */
    public AssetTextureListHolder(String assetPath, List<String> names, int width, int height) {
        mList = new ArrayList<ITextureRegion>();

        mAssetPath = assetPath;
        mDimensions = new Dimensions(width, height);
        mNames = names;
    }
    
    public AssetTextureListHolder(Attributes attributes, String assetPath, String nameFormatAttribute) {
        mList = new ArrayList<ITextureRegion>();
        
        Dimensions dimensions = new Dimensions(attributes);
        // A missing count gives zero names, and reload then builds a zero-width atlas.
        int count = SAXUtils.getIntAttribute(attributes, "count", 0);
        int startIndex = SAXUtils.getIntAttribute(attributes, "startIndex", 0);
        // The format attribute wins over the fallback passed in; CardsTextureHolder passes "" as
        // that fallback.
        String nameFormat = SAXUtils.getAttribute(attributes, "format", nameFormatAttribute);

        init(assetPath, nameFormat, startIndex, count, dimensions);
    }
    
    public AssetTextureListHolder(Attributes attributes, String assetPath, List<String> namesAttributes) {
        mList = new ArrayList<ITextureRegion>();
        mAssetPath = assetPath;
        mDimensions = new Dimensions(attributes);
        mNames = new ArrayList<String>();
        // Each listed attribute supplies one file name, and a missing attribute becomes an empty
        // name.
        for (String attributeName : namesAttributes) {
            mNames.add(SAXUtils.getAttribute(attributes, attributeName, ""));
        }
    }
    
    private void init(String assetPath, String nameFormat, int startIndex, int count, Dimensions dimensions) {
        mAssetPath = assetPath;
        mDimensions = dimensions;
        mNames = new ArrayList<String>();
        for (int index = 0; index < count; index++) {
            // Example: format "card_%d.png" with startIndex 1 and count 3 gives card_1.png,
            // card_2.png and card_3.png.
            mNames.add(String.format(nameFormat, index + startIndex));
        }
    }
    
    public void reload(TextureManager textureManager, Resources resources) {
        // Drops the previous atlas and regions first, so calling reload again does not stack
        // duplicate regions.
        unload();
        mList.clear();

        // The factory's asset base path is static state shared by all callers, so it is set right
        // before this holder's names are resolved.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath(mAssetPath);
        // The atlas is one tile high and as wide as all tiles together. For example, 4 names of
        // 50x70 give a 200x70 atlas.
        mAtlas = new BitmapTextureAtlas(textureManager, (int) mDimensions.getWidth() * mNames.size(),
                             (int) mDimensions.getHeight(), TextureOptions.BILINEAR);
        int index = 0;
        for (String name : mNames) {
            // Each image goes at x = index * tile width and y = 0, so each region keeps the same
            // index as its name.
            ITextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAtlas,
                                                      resources.getAssets(), name, index * (int) mDimensions.getWidth(), 0);
            mList.add(textureRegion);
            index++;
        }
        mAtlas.load();
    }
    
    public void unload() {
        if (mAtlas != null) {
            mAtlas.unload();
            mAtlas.clearTextureAtlasSources();
            // Nulling the field makes a second unload call do nothing.
            mAtlas = null;
        }
    }

    public float getWidth() {
        return mDimensions.getWidth();
    }
    
    public float getHeight() {
        return mDimensions.getHeight();
    }
    
    public Dimensions getDimensions() {
        return mDimensions;
    }
    
    public Sprite getSprite(int index, VertexBufferObjectManager vboManager) {
        // Places the sprite at the origin.
        return getSprite(index, 0, 0, vboManager);
    }

    /**
     * Метод для получения спрайта из списка по индексу со смещением по X и Y для композиции спрайтов
     * @param index - индекс спрайта
     * @param x - смещение спрайта по X
     * @param y - смещение спрайта по Y
     * @param vboManager - менеджер VertexBufferObject
     * @return спрайт
     */
    public Sprite getSprite(int index, float x, float y, VertexBufferObjectManager vboManager) {
        // The index must be within the regions loaded by the last reload, or List.get throws.
        return new Sprite(x, y, mList.get(index), vboManager);
    }
    
    /**
     * Метод для получения спрайта с заданным размером из списка по индексу со смещением по X и Y 
     * для композиции спрайтов
     * @param index - индекс спрайта
     * @param x - смещение спрайта по X
     * @param y - смещение спрайта по Y
     * @param width - ширина спрайта
     * @param height - высота спрайта
     * @param vboManager - менеджер VertexBufferObject
     * @return спрайт
     */
    public Sprite getSprite(int index, float x, float y, float width, float height, VertexBufferObjectManager vboManager) {
        return new Sprite(x, y, width, height, mList.get(index), vboManager);
    }
    
    public AnimatedSprite getAnimatedSprite(Coordinate coordinate, VertexBufferObjectManager vboManager) {
        // Uses the first two regions as two animation frames, so at least two names must have been
        // loaded.
        ITiledTextureRegion tiledTextureRegion = new TiledTextureRegion(mAtlas, new ITextureRegion[]{mList.get(0), mList.get(1)});
        return new AnimatedSprite(coordinate.getX(), coordinate.getY(), tiledTextureRegion, vboManager);
    }
}
