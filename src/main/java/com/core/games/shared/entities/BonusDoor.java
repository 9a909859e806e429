/*
 * Holds one bonus door read from XML attributes: its area, the names of its locked and opening
 * animations (empty when absent), and an index assigned afterwards through setIndex. The accessors
 * pass the area's position and size through.
 */
package com.core.games.shared.entities;

import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import java.io.Serializable;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class BonusDoor implements Serializable {

	private static final long serialVersionUID = 4523273231816961747L;
	private final Area mArea;
	/**
	 * Not read from the attributes; stays 0 until setIndex is called.
	 */
	private int mIndex;
	private final String mLockAnimation;
	private final String mOpenAnimation;
	
	public BonusDoor(Attributes attributes) {
		mArea = new Area(attributes);
		mLockAnimation = SAXUtils.getAttribute(attributes, "defaultAnimation", "");
		mOpenAnimation = SAXUtils.getAttribute(attributes, "openAnimation", "");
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

	public String getLockAnimation() {
		return mLockAnimation;
	}

	public String getOpenAnimation() {
		return mOpenAnimation;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}
}
