/*
 * Turns an index into a file name from a format pattern, and keeps the default size and position
 * shared by a numbered texture sequence.
 */
package com.core.engine.loader.entities;

import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class TextureSequenceInfo
{
	private final String      mFormat;
	private final int         mStartIndex;
	private final Dimensions  mDefaultDimensions;
	private final Coordinate  mDefaultCoordinate;
	
	public TextureSequenceInfo(Attributes attributes)
	{
		mFormat = SAXUtils.getAttribute(attributes, "format", null);
		mStartIndex = SAXUtils.getIntAttribute(attributes, "startIndex", 0);
		mDefaultDimensions = new Dimensions(attributes);
		mDefaultCoordinate = new Coordinate(attributes);
	}
	
	/**
	 * Adds mStartIndex before formatting, so with startIndex 1 an index of 2 passes 3 to the
	 * pattern. Returns null when no format attribute was given.
	 */
	public String getFileName(int index)
	{
		return mFormat != null ? String.format(mFormat, mStartIndex + index) : null;
	}
	
	public Dimensions getDefaultDimensions()
	{
		return mDefaultDimensions;
	}
	
	public Coordinate getDefaultCoordinate()
	{
		return mDefaultCoordinate;
	}
}
