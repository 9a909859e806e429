/*
 * Describes one game element read from XML attributes: its size, win sound, whether it may repeat,
 * the rolls it may appear on, its wild, scatter, trigger and special flags, and its per-roll
 * prizes. The constructor reads the base attributes, and loadAdditionalInfo adds the rules from a
 * second element. Once the atlas is built, setTextureRegion attaches the image so that getSprite
 * can make sprites at the element's size.
 */
package com.core.engine.loader.entities;

import com.core.engine.utils.LogUtil;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class ElementHolder {
	private final Map<String, String> mAnimations = new HashMap<String, String>();
	/**
	 * Roll indexes the element may appear on; an empty set means every roll.
	 */
	private final Set<Integer> mAllowedRolls = new HashSet<Integer>();
	private final Dimensions mDimensions;
	private final String mWinSound;
	private final boolean mCanRepeat;
	private String mHandlerClassName;
	private boolean mIsTrigger;
	private boolean mIsWild;
	private boolean mIsScatter;
	private String mSpecialName;
	/**
	 * One prize per roll number; index 0 holds roll 1 (see getPrize).
	 */
	private List<Integer> mPrizes = new ArrayList<Integer>();
	private ITextureRegion mTextureRegion;

	public ElementHolder(final Attributes atts, final Dimensions pDefaultDimensions) {
		// Default dimensions are geometry info about images in atlas. Can be overridden for
		// particular element
		mDimensions = new Dimensions(atts, pDefaultDimensions);
		mWinSound = SAXUtils.getAttribute(atts, "winSound", "");
		mCanRepeat = SAXUtils.getBooleanAttribute(atts, "canRepeat", false);
		mIsTrigger = SAXUtils.getBooleanAttribute(atts, "trigger", false);
		try {
			 // A parse failure is only logged and leaves the set empty, which isRollAllowed treats
			 // as allowed on all rolls.
			 mAllowedRolls.addAll(StringUtil.getIntArrayAttribute(atts, "allowedRolls", -1));
		} catch (Exception e) {
			LogUtil.w(this, e);
		}
	}

	/**
	 * Absent attributes reset the flags to their defaults, including the trigger read by the
	 * constructor. Prizes are appended, so a second call lengthens the list.
	 */
	public void loadAdditionalInfo(final int pRollNumber, final Attributes pAtts) throws Exception {
		mIsWild = SAXUtils.getBooleanAttribute(pAtts, "wild", false);
		mIsScatter = SAXUtils.getBooleanAttribute(pAtts, "scatter", false);
		mIsTrigger = SAXUtils.getBooleanAttribute(pAtts, "trigger", false);
		mSpecialName = SAXUtils.getAttribute(pAtts, "special", null);
		mHandlerClassName = SAXUtils.getAttribute(pAtts, "handler", null);
		mPrizes.addAll(StringUtil.getIntArrayAttribute(pAtts, "prize", pRollNumber));
	}
	
	public void addAnimation(final Attributes pAtts) {
		String event = SAXUtils.getAttribute(pAtts, "event", null);
		String name = SAXUtils.getAttribute(pAtts, "name", null);
		// Entries missing either event or name are dropped; a repeated event replaces the earlier
		// name.
		if (event != null && name != null) {
			mAnimations.put(event, name);
		}
	}

	public void setTextureRegion(final ITextureRegion pTextureRegion) {
		// The region must not be null; it is resized to this element's own dimensions, which may
		// differ from the atlas default.
		mTextureRegion = pTextureRegion;
		mTextureRegion.setTextureWidth(mDimensions.getWidth());
		mTextureRegion.setTextureHeight(mDimensions.getHeight());
	}

	public Dimensions getDimensions() {
		return mDimensions;
	}

	public Sprite getSprite(final float pX, final float pY, final VertexBufferObjectManager pVertexBufferObjectManager) {
		return new Sprite(pX, pY, mDimensions.getWidth(), mDimensions.getHeight(), mTextureRegion, pVertexBufferObjectManager);
	}
	
	public Sprite getSprite(final float pX, final float pY, final float pWidth, final float pHeight, 
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		return new Sprite(pX, pY, pWidth, pHeight, mTextureRegion, pVertexBufferObjectManager);
	}	
	
	public boolean isWild() {
		return mIsWild;
	}

	public boolean isScatter() {
		return mIsScatter;
	}

	public boolean isTrigger() {
		return mIsTrigger;
	}

	public void setSpecial(final String pSpecialName, final String pHandler) {
		mSpecialName = pSpecialName;
		mHandlerClassName = pHandler;
	}

	public boolean isSpecial() {
		return mSpecialName != null;
	}

	public String getSpecialName() {
		return mSpecialName;
	}

	public String getHandlerClassName() {
		return mHandlerClassName;
	}

	public String getAnimationName(final String pEvent) {
		return mAnimations.get(pEvent);
	}

	public void setPrizes(final List<Integer> pPrizes) {
		// Keeps the given list itself, replacing any prizes read from XML.
		mPrizes = pPrizes;
	}

	public List<Integer> getPrizes() {
		return mPrizes;
	}

	public int getPrize(final int pRollNumber) {
		// Roll numbers are 1-based: with prizes [0, 5, 20], roll 2 gives 5, while roll 0 or roll 4
		// gives 0.
		return (pRollNumber > 0 && pRollNumber <= mPrizes.size()) ? mPrizes.get(pRollNumber - 1) : 0;
	}
	
	public String getWinSound() {
		return mWinSound;
	}
	
	public boolean canRepeat() {
		return mCanRepeat;
	}
	
	public boolean isRollAllowed(final int pRollIndex) {
		// If allowed rolls indexes do not have numbers, the element is allowed for all rolls
		return mAllowedRolls.isEmpty() || mAllowedRolls.contains(pRollIndex);
	}
}
