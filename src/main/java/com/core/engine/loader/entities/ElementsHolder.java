/*
 * Loads a fixed number of ElementHolder objects from XML and packs their images into one
 * horizontal texture atlas. The constructor reserves count empty slots and one allowed-elements
 * list per roll. addElement fills a slot and records it under each roll it allows, and
 * addAnimation attaches animations to slots already filled. reload rebuilds the atlas, placing
 * each element one default width further right, so every slot must be filled first. getElementPart
 * cuts sub-regions from that same atlas.
 */
package com.core.engine.loader.entities;

import android.util.SparseArray;

import com.core.engine.utils.LogUtil;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Dimensions;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class ElementsHolder {
	/**
	 * Indexed by element index; a slot stays null until addElement fills it.
	 */
	private final List<ElementHolder> mElements = new ArrayList<ElementHolder>();
	private BitmapTextureAtlas mAtlas;

	private final TextureSequenceInfo mSequenceInfo;
	private final int mCount;
	private final String mBasePath;
	private TextureHolder mSpecialBorder;
	/**
	 * Roll index, counted from 0, to the indexes of elements allowed on that roll.
	 */
	private SparseArray<List<Integer>> mRollIdxToAllowedElements;
	
	public ElementsHolder(final String pBasePath, final Attributes atts, final int pRollsCount) {
		mBasePath = pBasePath;
		mSequenceInfo = new TextureSequenceInfo(atts);
		mCount = SAXUtils.getIntAttribute(atts, "count", 0);

		// Create list of empty elements
		for (int i = 0; i < mCount; i++) {
			mElements.add(null);
		}

		String specialBorder = SAXUtils.getAttribute(atts, "specialBorder", "");
		// The border is optional; without it getSpecialBorderSprite returns null.
		if (!specialBorder.isEmpty()) {
			mSpecialBorder = new TextureHolder(atts, pBasePath, specialBorder, false);
		}

		mRollIdxToAllowedElements = new SparseArray<List<Integer>>(pRollsCount);
		for (int i = 0; i < pRollsCount; i++) {
			mRollIdxToAllowedElements.append(i, new ArrayList<Integer>(mCount));
		}		
	}

	/**
	 * Used only by copy; it sets neither the special border nor the roll map, so both stay null.
	 */
	private ElementsHolder(final BitmapTextureAtlas pAtlas, final TextureSequenceInfo pInfo, final int pCount, final String pBasePath) {
		mAtlas = pAtlas;
		mSequenceInfo = pInfo;
		mCount = pCount;
		mBasePath = pBasePath;
	}

	public void addElement(final Attributes atts) {
		int index = SAXUtils.getIntAttribute(atts, "index", -1);
		// A missing index (-1) or one outside 0..count-1 is ignored.
		if (index >= 0 && index < mCount) {
			ElementHolder element = new ElementHolder(atts, mSequenceInfo.getDefaultDimensions());
			mElements.set(index, element);
			
			updateRollToElementsBindings(element, index);
		}
	}

	public void addAnimation(final Attributes pAtts) {
		int elementIndex = SAXUtils.getIntAttribute(pAtts, "index", -1);
		// The element must already be added, or get returns null and the call throws a
		// NullPointerException.
		if (elementIndex >= 0 && elementIndex < mCount) {
			mElements.get(elementIndex).addAnimation(pAtts);
		}
	}

	public void reload(final TextureManager pTextureManager) {
		unload();

		int elementWidth = (int) mSequenceInfo.getDefaultDimensions().getWidth();
		int elementHeight = (int) mSequenceInfo.getDefaultDimensions().getHeight();

		// One row of cells of the default size: with a default of 100x150 and 5 elements, the
		// atlas is 500x150 and element 3 starts at x=300.
		mAtlas = new BitmapTextureAtlas(pTextureManager, elementWidth * mElements.size(), elementHeight, TextureOptions.BILINEAR);

		String assetFileName;
		File asset;
		ITextureRegion region;
		for (int i = 0; i < mCount; i++) {
			assetFileName = MessageFormat.format("{0}/{1}", mBasePath, mSequenceInfo.getFileName(i));
			asset = new File(assetFileName);
			LogUtil.d(this, MessageFormat.format("Reloading ElementsHolder: {0}", asset.getAbsolutePath()));

			FileBitmapTextureAtlasSource source = FileBitmapTextureAtlasSource.create(asset, 0, 0);
			region = BitmapTextureAtlasTextureRegionFactory.createFromSource(mAtlas, source, elementWidth * i, 0);

			// setTextureRegion then resizes the region to the element's own dimensions.
			mElements.get(i).setTextureRegion(region);
		}

		// Loaded only after every source has been placed.
		mAtlas.load();

		if (mSpecialBorder != null) {
			mSpecialBorder.reload(pTextureManager);
		}
	}

	public void unload() {
		// Once the atlas is null, repeated calls leave it alone; the border is unloaded on every
		// call.
		if (mAtlas != null) {
			mAtlas.unload();
			mAtlas.clearTextureAtlasSources();
			mAtlas = null;
		}

		if (mSpecialBorder != null) {
			mSpecialBorder.unload();
		}
	}

	public int getCount() {
		return mCount;
	}

	public ITexture getAtlas() {
		return mAtlas;
	}

	public ElementHolder getElement(final int pIndex) {
		return mElements.get(pIndex);
	}

	public void replaceElement(final int pIndex, final ElementHolder pElement) {
		mElements.set(pIndex, pElement);
	}

	public Sprite getSprite(final int pIndex, final VertexBufferObjectManager pVertexBufferObjectManager) {
		return getSprite(pIndex, 0, 0, pVertexBufferObjectManager);
	}

	public Sprite getSprite(final int pIndex, final float pX, final float pY, final VertexBufferObjectManager pVertexBufferObjectManager) {
		ElementHolder element = getElement(pIndex);
		return element.getSprite(pX, pY, pVertexBufferObjectManager);
	}
	
	public Sprite getSprite(final int pIndex, final float pX, final float pY, final float pWidth, final float pHeight, 
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		ElementHolder element = getElement(pIndex);
		return element.getSprite(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
	}	

	public Sprite getSpecialBorderSprite(final VertexBufferObjectManager pVertexBufferObjectManager) {
		return mSpecialBorder != null ? mSpecialBorder.getSprite(pVertexBufferObjectManager) : null;
	}

	public ITextureRegion getElementPart(final int pIndex, final float pHeightPercent, final float pYStartPercent,
			final float pYCorrection) {
		// x comes from the default width, while y and height come from the element's own height.
		// With height 200, start 0.25, percent 0.5 and correction 2, y is 50 and h is 98. Needs
		// the atlas built by reload.
		Dimensions imageDim = getElement(pIndex).getDimensions();

		float x = mSequenceInfo.getDefaultDimensions().getWidth() * pIndex;
		float y = imageDim.getHeight() * pYStartPercent;
		float h = imageDim.getHeight() * pHeightPercent - pYCorrection;

		return new TextureRegion(mAtlas, x, y, imageDim.getWidth(), h);
	}

	public ElementsHolder copy() {
		// The copy gets its own list but shares the atlas and the ElementHolder objects.
		// replaceElement on one holder leaves the other alone, while changes to an element show in
		// both. The copy has no special border and a null roll map.
		ElementsHolder elementsHolder = new ElementsHolder(mAtlas, mSequenceInfo, mCount, mBasePath);
		elementsHolder.mElements.addAll(this.mElements);
		return elementsHolder;
	}
	
	public SparseArray<List<Integer>> getRollIdxToAllowedElements() {
		return mRollIdxToAllowedElements;
	}
	
	private void updateRollToElementsBindings(final ElementHolder pElementHolder, final int pElementIdx){
		// A null element is rejected with a RuntimeException.
		if(pElementHolder == null){
			throw new RuntimeException("Element holder is null.");
		}
		
		// Roll indexes here start at 0, matching what isRollAllowed checks.
		for (int rollIdx = 0; rollIdx < mRollIdxToAllowedElements.size(); rollIdx++) {
			if(pElementHolder.isRollAllowed(rollIdx)){
				List<Integer> elementsAllowedForRoll = mRollIdxToAllowedElements.get(rollIdx);
				elementsAllowedForRoll.add(pElementIdx);
				mRollIdxToAllowedElements.put(rollIdx, elementsAllowedForRoll);
			}
		}
	}
}
