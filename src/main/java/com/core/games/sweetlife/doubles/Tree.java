/*
 * Draws a tree backdrop that scrolls down and wraps around, built from one texture, with four hive
 * animations that move down with it. `prepare` must run first, because it creates the sprite batch
 * and hives that `moveTreeDown` and `moveHiveDown` use. `init` sets the starting scroll offset and
 * draws one frame. `moveDown` registers a repeating timer that shifts the tree and every hive by
 * one pixel per tick. The tree fills a 366-pixel-high window, and hives that pass its bottom
 * reappear above the top.
 */
package com.core.games.sweetlife.doubles;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.holders.TextureHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class Tree extends Entity {
	private TextureHolder mTreeHolder;
	private SpriteBatch mTree;
	private float mDelta;
	/**
	 * Starting x,y pixel positions of the hives, one animation per entry.
	 */
	private int[][] mHiveCoordinates = { { 170, 128 }, { 390, 128 },
			{ 170, 317 }, { 390, 317 } };
	private List<SlotAnimation> mHives = new ArrayList<SlotAnimation>(4);
	private ComponentFactory mFactory;
	private TimerHandler treeTimeHandler;

	public Tree(Attributes attributes, String textureKey,
			ComponentFactory factory) {
		mFactory = factory;
		mTreeHolder = new TextureHolder(attributes, textureKey, "fileName",
				true);
	}

	public void reload(TextureManager textureManager) {
		mTreeHolder.reload(textureManager);
	}

	public void prepare(VertexBufferObjectManager vertexBufferObjectManager) {
		// Clears any previous batch, hives and unfinished move so that a repeated prepare does not
		// stack a second set on top or move the new hives away from the hive buttons.
		detachChildren();
		mHives.clear();
		stopMove();
		mTree = new SpriteBatch(mTreeHolder.getAtlas(), 3,
				vertexBufferObjectManager);
		attachChild(mTree);
		try {
			for (int[] coordinate : mHiveCoordinates) {
				addHiveAnimation(createHiveAnimation("tree_hive", coordinate));
			}
		} catch (AnimationNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private SlotAnimation createHiveAnimation(String textureKey,
			int[] coordinate) throws IOException, AnimationNotFoundException {
		return mFactory.createAnimation(coordinate[0], coordinate[1],
				GameManager.getInstance().getCurrentHolder().getId(),
				textureKey);
	}

	private void addHiveAnimation(SlotAnimation hiveAnimation) {
		attachChild(hiveAnimation);
		mHives.add(hiveAnimation);
		hiveAnimation.animate();
	}

	/**
	 * The timer fires every duration/ticks and moves one pixel each time, so the shift is ticks
	 * pixels in total; e.g. duration 2 and ticks 40 fire every 0.05 s for 40 pixels.
	 */
	public void moveDown(float duration, final float ticks) {
		treeTimeHandler = new TimerHandler(duration / ticks, true,
				new ITimerCallback() {
					private float mTotal;

					@Override
					public void onTimePassed(TimerHandler timerHandler) {
						final float len = 1f;
						moveTreeDown(len);
						for (SlotAnimation hive : mHives) {
							moveHiveDown(hive, len);
						}
						// Counts fired ticks; the handler unregisters itself once the count
						// reaches ticks.
						mTotal += 1f;
						if (mTotal >= ticks) {
							unregisterUpdateHandler(timerHandler);
						}
					}
				});
		registerUpdateHandler(treeTimeHandler);
	}
	
	private void stopMove(){
		unregisterUpdateHandler(treeTimeHandler);
	}

	public void init() {
		init(0f);
	}

	public void init(float delta) {
		mDelta = delta;
		moveTreeDown(0f);
	}

	/**
	 * mDelta is the scroll offset and wraps to 0 at the texture height. The bottom mDelta rows of
	 * the texture (at most 366) are drawn at the top, and the top rows fill the rest below. E.g.
	 * texture height 500 and mDelta 100: rows 400–500 go to y 0–100, rows 0–266 to y 100–366.
	 */
	private void moveTreeDown(float length) {
		mDelta += length;
		final int w = (int) mTreeHolder.getWidth();
		final int h = 366;
		if (mDelta >= mTreeHolder.getHeight()) {
			mDelta = 0f;
		}
		final float x = mTreeHolder.getCoordinate().getX();
		float height = mDelta < h ? mDelta : h;
		TextureRegion region = new TextureRegion(mTreeHolder.getAtlas(), 0f,
				mTreeHolder.getHeight() - mDelta, w, height);
		mTree.drawWithoutChecks(region, x, 0f, w, height, 1f, 1f, 1f, 1f);
		// Past 366 the first slice alone fills the window, so the second is skipped.
		if (mDelta <= h) {
			region = new TextureRegion(mTreeHolder.getAtlas(), 0f, 0f, w, h
					- mDelta);
			mTree.drawWithoutChecks(region, x, mDelta, w, h - mDelta, 1f, 1f,
					1f, 1f);
		}
		mTree.submit();
	}

	private void moveHiveDown(SlotAnimation hive, float length) {
		float y = hive.getY() + length;
		final float h = 366f;
		// Wraps by 378 (366 plus 12) so a hive leaving the bottom re-enters above the top; e.g. y
		// 367 becomes -11.
		if (y > h) {
			hive.setY(y - (h + 12f));
		} else {
			hive.setY(y);
		}
	}
}
