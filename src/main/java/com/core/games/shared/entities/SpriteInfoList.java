/*
 * Expands the fileNames attribute into SpriteInfo entries. Each name is prefixed with the current
 * bonus path. All entries share one shift and one Dimensions object read from the same element.
 * One entry is returned at random on request.
 */
package com.core.games.shared.entities;

import com.core.engine.loader.GameManager;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class SpriteInfoList {

	private final List<SpriteInfo> mFiles = new ArrayList<>();
	
	public SpriteInfoList(Attributes attributes) throws Exception {
		Coordinate shiftCoordinate = new Coordinate(attributes, "shiftX", "shiftY");
		Dimensions dimensions = new Dimensions(attributes);
		String bonusPath = GameManager.getInstance().getCurrentPath("bonus");
		int size = SAXUtils.getIntAttribute(attributes, "size", 0);
		
		List<String> fileNames = StringUtil.getStringArrayAttribute(attributes, "fileNames", size);
		
		for (String file : fileNames) {
			// The full path is built here, so the constructor taking a ready name is used rather
			// than the attribute one, which would prefix the path again.
			mFiles.add(new SpriteInfo(MessageFormat.format("{0}/{1}", bonusPath, file), shiftCoordinate, dimensions));
		}
	}
	
	public List<SpriteInfo> getFiles() {
		return mFiles;
	}
	
	/**
	 * Throws IllegalArgumentException from Random.nextInt when no file names were loaded.
	 */
	public SpriteInfo getRandomInfo(Random random) {
		return mFiles.get(random.nextInt(mFiles.size()));
	}
}
