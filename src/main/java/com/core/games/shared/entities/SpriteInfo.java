/*
 * Describes one bonus sprite file: a path under the current bonus directory, an x/y shift and its
 * dimensions, read from XML attributes or supplied ready-made by SpriteInfoList.
 */
package com.core.games.shared.entities;

import com.core.engine.loader.GameManager;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.text.MessageFormat;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class SpriteInfo {

	private final String mName;
	private final Coordinate mShiftCoordinate;
	private final Dimensions mDimensions;

	public SpriteInfo(Attributes attributes) {
		mShiftCoordinate = new Coordinate(attributes, "shiftX", "shiftY");
		mDimensions = new Dimensions(attributes);

		String bonusPath = GameManager.getInstance().getCurrentPath("bonus");
		// Joins the directory and the file with a slash, e.g. bonus path b and fileName door.png
		// give b/door.png; a missing fileName leaves only the directory and a trailing slash.
		mName = MessageFormat.format("{0}/{1}", bonusPath, SAXUtils.getAttribute(attributes, "fileName", ""));
	}

	/**
	 * Takes name as the full path; no bonus directory is prepended here.
	 */
	public SpriteInfo(String name, Coordinate shiftCoordinate, Dimensions dimensions) {
		mName = name;
		mShiftCoordinate = shiftCoordinate;
		mDimensions = dimensions;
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

	public float getWidth() {
		return mDimensions.getWidth();
	}

	public float getHeight() {
		return mDimensions.getHeight();
	}
}
