/*
 * Holds the textures and touch areas of a paged information screen, built from SAX attributes one
 * element at a time. The constructor loads the background, and loadPages, loadNumbers, loadLabel
 * and loadTouchArea each take one element's attributes and resolve textures against the shared
 * mPath. reload and unload walk every texture holder, skipping pages and numbers when their loader
 * never ran. showPage attaches the sprites for one page index to a caller-supplied entity.
 */
package com.core.engine.loader.entities;

import android.util.SparseArray;

import com.core.engine.utils.holders.SeparateTextureListHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.holders.TextureListHolder;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class InfoSceneHolder
{
	private final String         mPath;
	private TextureHolder        mBackground;
	private SeparateTextureListHolder mPages;
	private TextureListHolder    mNumbers;
	/**
	 * Labels keyed by page slot, read as index minus one in showPage; a repeated index replaces
	 * the earlier label.
	 */
	private final SparseArray<TextureHolder> mLabels    = new SparseArray<TextureHolder>();
	/**
	 * Entries without a name attribute are skipped; a repeated name replaces the earlier area.
	 */
	private final Map<String, Area> mTouchAreas = new HashMap<String, Area>();
	
	private Coordinate mNumberCoordinate, mPageCoordinate;
	/**
	 * Page index that maps to number sprite 0; defaults to 0 when the attribute is absent.
	 */
	private int        mNumberStartIndex;
	
	public InfoSceneHolder(Attributes attributes, String path)
	{
		mPath = path;
		mBackground = new TextureHolder(attributes, path, "texture", true);
	}
	
	public void loadPages(Attributes attributes)
	{
		mPageCoordinate = new Coordinate(attributes);
		mPages = new SeparateTextureListHolder(attributes, mPath, "");
	}
	
	public void loadNumbers(Attributes attributes)
	{
		mNumberCoordinate = new Coordinate(attributes);
		mNumberStartIndex = SAXUtils.getIntAttribute(attributes, "startIndex", 0);
		mNumbers = new TextureListHolder(attributes, mPath, "");
	}
	
	public void loadLabel(Attributes attributes)
	{
		int index = SAXUtils.getIntAttribute(attributes, "index", 0);
		TextureHolder label = new TextureHolder(attributes, mPath, "texture", true);
		mLabels.put(index, label);
	}

	public void loadTouchArea(Attributes attributes)
	{
		String name = SAXUtils.getAttribute(attributes, "name", null);
		if (name != null)
			mTouchAreas.put(name, new Area(attributes));
	}

	public void reload(TextureManager manager)
	{
		mBackground.reload(manager);
		if (mPages != null)
			mPages.reload(manager);
		if (mNumbers != null)
			mNumbers.reload(manager);
		for (int i = 0; i < mLabels.size(); i++)
			mLabels.valueAt(i).reload(manager);
	}

	public void unload()
	{
		mBackground.unload();
		if (mPages != null)
			mPages.unload();
		if (mNumbers != null)
			mNumbers.unload();
		for (int i = 0; i < mLabels.size(); i++)
			mLabels.valueAt(i).unload();
	}

	/**
	 * mPages is only set in loadPages, so that must have run before this is called.
	 */
	public int getCount()
	{
		return mPages.getCount();
	}

	public Sprite getBackground(VertexBufferObjectManager vbo)
	{
		return mBackground.getSprite(vbo);
	}

	/**
	 * Returns null for a name that no loaded element declared.
	 */
	public Area getTouchArea(String name)
	{
		return mTouchAreas.get(name);
	}
	
	/**
	 * With mNumberStartIndex 1 and index 3, this attaches number sprite 2, page sprite 2 and the
	 * label stored under key 2. Index 0 attaches no page or label, and a number only when
	 * mNumberStartIndex is 0.
	 */
	public void showPage(int index, IEntity entity, VertexBufferObjectManager bufferObjectManager)
	{
		// Numbers are optional, so both the load and a non-empty list are checked before
		// subtracting the offset.
		if (index >= mNumberStartIndex && mNumbers != null && mNumbers.getCount() > 0)
			entity.attachChild(mNumbers.getSprite(index - mNumberStartIndex, mNumberCoordinate, bufferObjectManager));
		if (index != 0)
		{
			entity.attachChild(mPages.getSprite(index - 1, mPageCoordinate, bufferObjectManager));
			TextureHolder label = mLabels.get(index - 1);
			if (label != null)
				entity.attachChild(label.getSprite(bufferObjectManager));
		}
	}	
}
