/*
 * Describes a lever: its area and two animation names, all read from one XML element's attributes,
 * plus an index that other code assigns after parsing. The geometry getters delegate to the Area.
 */
package com.core.games.gnome.bonus.entity;

import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import java.io.Serializable;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class Lever implements Serializable {

	private static final long serialVersionUID = -3743366227090664140L;

	private final Area mArea;
	private final String mDefaultAnimation;
	private final String mTurnedAnimation;
	/**
	 * Not read from the attributes and 0 until setIndex is called, so levers that were never
	 * assigned all report 0.
	 */
	private int mIndex;

	public Lever(final Attributes aAttributes) {
		mArea = new Area(aAttributes);
		mDefaultAnimation = SAXUtils.getAttribute(aAttributes, "defaultAnimation", "");
		// An absent attribute gives "" rather than null.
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

	public String getTurnedAnimation() {
		return mTurnedAnimation;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(final int aIndex) {
		mIndex = aIndex;
	}
}
