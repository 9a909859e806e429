/*
 * Builds one SpriteAnimation per entry of the animations attribute, all sharing one shift read
 * from shiftX and shiftY, and hands one back at random on request.
 */
package com.core.games.shared.entities;

import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Coordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class SpriteAnimationList {

	private final List<SpriteAnimation> mNames = new ArrayList<>();
	
	public SpriteAnimationList(Attributes attributes) throws Exception {
		int size = SAXUtils.getIntAttribute(attributes, "size", 0);
		
		Coordinate shiftCoordinate = new Coordinate(attributes, "shiftX", "shiftY");
		List<String> animations = StringUtil.getStringArrayAttribute(attributes, "animations", size);
		
		for (String animation : animations) {
			mNames.add(new SpriteAnimation(animation, shiftCoordinate));
		}
	}
	
	public List<SpriteAnimation> getNames() {
		return mNames;
	}
	
	/**
	 * Each entry has an equal chance; the list must be non-empty, since Random.nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public SpriteAnimation getRandomAnimation(Random random) {
		return mNames.get(random.nextInt(mNames.size()));
	}
}
