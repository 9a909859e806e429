/*
 * Places a looping arrow animation at the position read from its XML attributes and keeps an index
 * for callers. Construction loads the "arrow" sprite animation through the shared BonusGame,
 * attaches it as the only child and starts it at once. If loading fails, the error is logged and
 * the animation stays null, so startAnimation and stopAnimation then do nothing.
 */
package com.core.games.island.bonus.entity;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.entities.SpriteAnimation;

import java.io.IOException;
import java.text.MessageFormat;

import org.andengine.entity.Entity;
import org.xml.sax.Attributes;

public class Arrow extends Entity{

	private static final String ARROW_ANIMATION = "arrow";

	private final Area mArea;
	private SlotAnimation mArrowAnimation;
	private BonusGame mBonusGame;
	/**
	 * Index given by the creator and returned unchanged by getIndex, so callers can tell arrows
	 * apart.
	 */
	private int mIndex;

	public Arrow(BonusGame bonusGame, Attributes attributes, int index) {
		mBonusGame = bonusGame;
		mArea = new Area(attributes);
		mIndex = index;
		initArrow();
	}
	
	public int getIndex() {
		return mIndex;
	}

	private void initArrow() {
		setPosition(mArea.getX(), mArea.getY());

		SpriteAnimation spriteAnimation = mBonusGame.getSpriteAnimation(ARROW_ANIMATION);

		try {
			// Created at the origin, so it draws at the arrow's own position set just above.
			mArrowAnimation = mBonusGame.createAnimation(spriteAnimation, new Coordinate());
			attachChild(mArrowAnimation);
		} catch (AnimationNotFoundException e) {
			LogUtil.e(this, MessageFormat.format("Animation \"{0}\" not found", spriteAnimation.getName()));
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.e(this, MessageFormat.format("Error load animation [{0}]", spriteAnimation.getName()));
			e.printStackTrace();
		}
		startAnimation();
	}

	public void startAnimation() {
		if (mArrowAnimation != null) {
			mArrowAnimation.animate();
		}
	}

	public void stopAnimation() {
		if (mArrowAnimation != null) {
			mArrowAnimation.stopAnimation();
		}
	}

	public SlotAnimation getAnimation() {
		return mArrowAnimation;
	}

}
