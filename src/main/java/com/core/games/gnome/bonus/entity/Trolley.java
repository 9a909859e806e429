/*
 * Describes a trolley with an area and four animation names, all taken from one XML element's
 * attributes, plus an index assigned after parsing. The geometry getters delegate to the Area, and
 * the animation getters return the stored names unchanged, with "" for any missing attribute.
 */
package com.core.games.gnome.bonus.entity;

import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import java.io.Serializable;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class Trolley implements Serializable {

	private static final long serialVersionUID = -4529384667021040576L;

	private final Area mArea;
	private final String mDefaultAnimation;
	private final String mCrystalAnimation;
	private final String mSwillAnimation;
	private final String mTurnedAnimation;
	/**
	 * Not part of the XML, so it stays 0 until setIndex is called.
	 */
	private int mIndex;

	public Trolley(final Attributes aAttributes) {
		// Area reads its position and size from these attributes, and the animation lookups below
		// read other keys from the same element.
		mArea = new Area(aAttributes);
		mDefaultAnimation = SAXUtils.getAttribute(aAttributes, "defaultAnimation", "");
		mCrystalAnimation = SAXUtils.getAttribute(aAttributes, "crystalAnimation", "");
		mSwillAnimation = SAXUtils.getAttribute(aAttributes, "swillAnimation", "");
		mTurnedAnimation = SAXUtils.getAttribute(aAttributes, "turnedAnimation", "");
	}

	public float getX() {
		return mArea.getX();
	}

	public float getY() {
		return mArea.getY();
	}

	public Coordinate getCoordinate() {
		return mArea.getCoordinate();
	}

	public float getWidth() {
		return mArea.getWidth();
	}

	public float getHeight() {
		return mArea.getHeight();
	}

	public String getDefaultAnimation() {
		return mDefaultAnimation;
	}

	public String getCrystalAnimation() {
		return mCrystalAnimation;
	}

	public String getSwillAnimation() {
		return mSwillAnimation;
	}

	public String getTurnedAnimation() {
		return mTurnedAnimation;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int aIndex) {
		mIndex = aIndex;
	}
}
