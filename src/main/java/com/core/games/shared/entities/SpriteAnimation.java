/*
 * Pairs an animation name with an x/y shift, either read from the animation, shiftX and shiftY
 * attributes (the name is empty when absent) or given directly, as SpriteAnimationList does for
 * each of its names.
 */
package com.core.games.shared.entities;

import com.core.engine.utils.primitives.Coordinate;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class SpriteAnimation {

	private final String mName;
	private final Coordinate mShiftCoordinate;

	public SpriteAnimation(Attributes attributes) {
		mName = SAXUtils.getAttribute(attributes, "animation", "");
		mShiftCoordinate = new Coordinate(attributes, "shiftX", "shiftY");
	}
	
	public SpriteAnimation(String name, Coordinate shiftCoordinate) {
		mName = name;
		mShiftCoordinate = shiftCoordinate;
	}
	
	public String getName() {
		return mName;
	}

	public float getShiftX() {
		return mShiftCoordinate.getX();
	}
	
	public float getShiftY() {
		return mShiftCoordinate.getY();
	}
}
