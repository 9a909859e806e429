/*
 * Holds four positions for a card's nominal, small suit, suit and image, each read from a pair of
 * x and y attributes of one XML element.
 */
package com.core.engine.loader.entities;

import com.core.engine.utils.primitives.Coordinate;

import org.xml.sax.Attributes;

public class CardStructure {

	private final Coordinate mNominalCoordinate;
	private final Coordinate mSmallSuitCoordinate;
	private final Coordinate mSuitCoordinate;
	private final Coordinate mImageCoordinate;

	/**
	 * Each Coordinate reads its own attribute pair, such as nominalX and nominalY.
	 */
	public CardStructure(final Attributes pAtts) {
		mNominalCoordinate = new Coordinate(pAtts, "nominalX", "nominalY");
		mSmallSuitCoordinate = new Coordinate(pAtts, "smallSuitX", "smallSuitY");
		mSuitCoordinate = new Coordinate(pAtts, "suitX", "suitY");
		mImageCoordinate = new Coordinate(pAtts, "imageX", "imageY");		
	}

	public Coordinate getNominalCoordinate() {
		return mNominalCoordinate;
	}

	public Coordinate getSmallSuitCoordinate() {
		return mSmallSuitCoordinate;
	}

	public Coordinate getSuitCoordinate() {
		return mSuitCoordinate;
	}

	public Coordinate getImageCoordinate() {
		return mImageCoordinate;
	}
	
}
