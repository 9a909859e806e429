/*
 * Shows an island as a sequence of pictures that are stepped through to zoom in. The file names
 * come from the comma-separated "files" XML attribute, and each is loaded through a TextureHolder
 * from the bonus asset path. reload refreshes their textures, prepare shows the first picture, and
 * each zoomIn moves to the next. Width and height come from the XML area, not from the picture on
 * screen.
 */
package com.core.games.island.bonus.entity;

import com.core.engine.loader.GameManager;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class Island extends Entity implements Serializable {

	private Attributes mAttributes;
	private final Area mArea;
	private VertexBufferObjectManager mVertexManager;
	private ArrayList<TextureHolder> mPictureHolders;
	/**
	 * Index of the picture on screen; it is -1 until prepare sets it to 0.
	 */
	private int mCurrentIndex;
	private final String mPath;

	public Island(Attributes attributes,
			VertexBufferObjectManager vertexBufferObjectManager) {

		mAttributes = attributes;
		mVertexManager = vertexBufferObjectManager;
		mArea = new Area(attributes);
		mCurrentIndex = -1;
		mPictureHolders = new ArrayList<TextureHolder>();
		mPath = GameManager.getInstance().getCurrentPath("bonus");

		initIsland();

		String namesStr = SAXUtils.getAttribute(attributes, "files", "");
		initHolders(namesStr);
	}

	private void initIsland() {
		setPosition(mArea.getX(), mArea.getY());
	}

	public float getWidth() {
		return mArea.getWidth();
	}

	public float getHeight() {
		return mArea.getHeight();
	}

	private void initHolders(String namesStr) {
		ArrayList<String> names = new ArrayList<String>(Arrays.asList(
				namesStr.split(",")));
		for (String name : names) {
			TextureHolder imageHolder = new TextureHolder(mAttributes, mPath, name, false);
			mPictureHolders.add(imageHolder);
		}
	}

	private void showImageByIndex(int index) {
		detachChildren();
		if (mPictureHolders != null
				&& mPictureHolders.size() > index) {
			// The sprite is placed at the origin, so it draws at the island's own position.
			attachChild(mPictureHolders.get(index).getSprite(new Coordinate(), mVertexManager));
		}
	}

	public void reload(TextureManager textureManager) {
		for (TextureHolder holder : mPictureHolders) {
			if (holder != null) {
				holder.reload(textureManager);
			}
		}
	}

	public void prepare() {
		mCurrentIndex = 0;
		showImageByIndex(mCurrentIndex);
	}

	public void zoomIn() {
		// Past the last picture the index keeps growing but nothing is redrawn, so the last
		// picture stays on screen.
		mCurrentIndex++;
		if (mCurrentIndex < mPictureHolders.size()) {
			showImageByIndex(mCurrentIndex);
		}
	}
}
