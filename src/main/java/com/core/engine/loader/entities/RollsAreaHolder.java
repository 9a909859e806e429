/*
 * Describes the reel grid layout read from one element: roll count, elements per roll, origin,
 * element size, margins and a sound count. Without attributes the grid is 5 rolls of 3 elements.
 * The per-roll list starts with one null per roll, and addRoll fills a slot by its index, ignoring
 * a missing or out-of-range index.
 */
package com.core.engine.loader.entities;

import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class RollsAreaHolder
{ 
	private final int               mRollsCount;
	private final int               mElementsPerRoll;

	private final Coordinate        mCoordinate;
	private final Dimensions        mElementDimensions;
	private final float             mXMargin;
	private final float             mYMargin;
	
	private final int               mSoundCount;
	
	/**
	 * Sized once to mRollsCount; a slot that no addRoll call filled stays null.
	 */
	private final List<RollHolder>  mRolls = new ArrayList<RollHolder>();
	
	public RollsAreaHolder(Attributes attributes)
	{
		mRollsCount = SAXUtils.getIntAttribute(attributes, "rollsCount", 5);
		mElementsPerRoll = SAXUtils.getIntAttribute(attributes, "elementsPerRoll", 3);

		mCoordinate = new Coordinate(attributes);
		mElementDimensions = new Dimensions(attributes, "elementWidth", "elementHeight");
		mXMargin = SAXUtils.getFloatAttribute(attributes, "xMargin", 0f);
		mYMargin = SAXUtils.getFloatAttribute(attributes, "yMargin", 0f);
		
		mSoundCount = SAXUtils.getIntAttribute(attributes, "soundCount", 1);

		for (int i = 0; i < mRollsCount; i++)
			mRolls.add(null);
	}
	
	public void addRoll(Attributes attributes)
	{
		int rollIndex = SAXUtils.getIntAttribute(attributes, "index", -1);
		if (rollIndex >= 0 && rollIndex < mRollsCount)
			mRolls.set(rollIndex, new RollHolder(attributes));
	}
	
	public int getRollsCount()
	{
		return mRollsCount;
	}
	
	public int getElementsPerRoll()
	{
		return mElementsPerRoll;
	}
	
	public Coordinate getCoordinate()
	{
		return mCoordinate;
	}
	
	public float getXMargin()
	{
		return mXMargin;
	}

	public float getYMargin()
	{
		return mYMargin;
	}
	
	public Dimensions getElementDimensions()
	{
		return mElementDimensions;
	}
	
	/**
	 * Returns the live list, not a copy, and it may hold null entries.
	 */
	public List<RollHolder> getRolls()
	{
		return mRolls;
	}
	
	public int getSoundCount()
	{
		return mSoundCount;
	}
}
