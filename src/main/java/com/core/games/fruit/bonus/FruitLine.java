/*
 * Describes one straight run of ring fruits read from a line tag: its start point, its direction,
 * whether its elements are numbered backward, and the fruit texture indices it holds.
 * FruitBonusGame lays these runs out in order to form the ring.
 */
package com.core.games.fruit.bonus;

import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class FruitLine {

	/**
	 * Maximum number of elements per line for each direction; 2 x 8 + 2 x 5 equals
	 * FruitBonusGame's ring length of 26.
	 */
	public static final int HORIZONTAL_MAX = 8;
	public static final int VERTICAL_MAX = 5;

	private final List<Integer> mIndices = new ArrayList<Integer>();
	private final Coordinate mStartCoordinate;
	private final boolean mReverse;
	private final boolean mVertical;
	
	public FruitLine(Attributes attributes) throws Exception {
		mStartCoordinate = new Coordinate(attributes, "startX", "startY");
		mReverse = SAXUtils.getBooleanAttribute(attributes, "reverse", false);
		// vertical must be read before getMax is called below, because the maximum depends on it.
		mVertical = SAXUtils.getBooleanAttribute(attributes, "vertical", true);

		List<Integer> list = StringUtil.getIntArrayAttribute(attributes, "fruits", getMax());
		mIndices.addAll(list);
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes alter the line.
	 */
	public List<Integer> getIndices() {
		return mIndices;
	}
	
	public Coordinate getStartCoordinate() {
		return mStartCoordinate;
	}
	
	public boolean isVertical() {
		return mVertical;
	}
	
	public boolean isReverse() {
		return mReverse;
	}

	public int getMax() {
		return mVertical ? VERTICAL_MAX : HORIZONTAL_MAX;
	}
}
