/*
 * Holds one chest's screen area and three animation names read from an XML element's attributes,
 * plus a SlotAnimation that other code assigns later. Position and size queries pass straight
 * through to the Area built from those same attributes.
 */
package com.core.games.gnome.bonus.entity;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import java.io.Serializable;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class Chest implements Serializable {

	private final Area mArea;
	private final String mDefaultAnimation;
	private final String mGoldOpenAnimation;
	private final String mEmptyOpenAnimation;
	/**
	 * Not set by the constructor, so it stays null until setAnimation is called and getAnimation
	 * returns null before then.
	 */
	private SlotAnimation mAnimation;

	public Chest(final Attributes aAttributes) {
		mArea = new Area(aAttributes);
		// A missing attribute yields an empty string rather than null, so an absent animation name
		// reaches callers as "".
		mDefaultAnimation = SAXUtils.getAttribute(aAttributes, "defaultAnimation", "");
		mGoldOpenAnimation = SAXUtils.getAttribute(aAttributes, "goldOpenAnimation", "");
		mEmptyOpenAnimation = SAXUtils.getAttribute(aAttributes, "emptyOpenAnimation", "");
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

	public String getGoldOpenAnimation() {
		return mGoldOpenAnimation;
	}

	public String getEmptyOpenAnimation() {
		return mEmptyOpenAnimation;
	}

	public SlotAnimation getAnimation() {
		return mAnimation;
	}

	public void setAnimation(SlotAnimation aAnimation) {
		mAnimation = aAnimation;
	}
}
