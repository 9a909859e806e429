/*
 * Shows a ham in one of three states at the position read from its XML attributes: hanging, won or
 * lost. The constructor preloads all three animations from the shared BonusGame into a map, and
 * one that fails to load is logged and left out. hang shows the hanging animation. setWin later
 * swaps it for the win or loss animation and passes on the caller's listener, so the caller learns
 * when the result finishes.
 */
package com.core.games.island.bonus.entity;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.entities.SpriteAnimation;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.Entity;
import org.xml.sax.Attributes;

public class Ham extends Entity {

	private static final String LOSS = "ham_loss";
	private static final String WIN = "ham_win";
	private static final String HANG = "ham";
	
	private static final String[] ANIMATIONS = {
		HANG, WIN, LOSS
	};

	private final Area mArea;
	private BonusGame mBonusGame;
	private Map<String, SlotAnimation> mAnimations;

	public Ham(Attributes attributes, BonusGame bonusGame) {
		mAnimations = new HashMap<String, SlotAnimation>();
		mBonusGame = bonusGame;
		mArea = new Area(attributes);		
		initHam();
	}
	
	private void initHam() {
		setPosition(mArea.getX(), mArea.getY());
		for (String animation : ANIMATIONS) {
			addAnimation(animation);
		}
	}
	
	private void addAnimation(String animationName) {
		SpriteAnimation animation = mBonusGame.getSpriteAnimation(animationName);
		try {
			mAnimations.put(animationName, mBonusGame.createAnimation(animation, new Coordinate()));
		} catch (AnimationNotFoundException e) {
			LogUtil.e(Fish.class, MessageFormat.format("Animation [{0}] not found", animationName), e);
		} catch (IOException e) {
			LogUtil.e(Fish.class, MessageFormat.format("Error load animation [{0}]", animationName), e);
		}
	}
	
	public void hang() {
		SlotAnimation hangAnimation = mAnimations.get(HANG);
		if (hangAnimation != null) {
			detachChildren();
			attachChild(hangAnimation);
			hangAnimation.animate();
		}
	}
	
	public void setWin(boolean win, AnimationAdapter listener) {
		// Calls detachSelf on the hanging animation directly, so this expects that animation to
		// have loaded.
		getAnimation().detachSelf();
		if (win) {
			showWin(listener);
		} else {
			showLoss(listener);
		}
	}
	
	private void showLoss(AnimationAdapter listener) {
		SlotAnimation LossAnimation = mAnimations.get(LOSS);
		if (LossAnimation != null) {
			detachChildren();
			attachChild(LossAnimation);
			LossAnimation.animate(listener);
		}
	}

	/**
	 * Unlike showLoss, this does not detach other children; it relies on setWin having already
	 * removed the hanging animation.
	 */
	private void showWin(AnimationAdapter listener) {
		SlotAnimation winAnimation = mAnimations.get(WIN);
		if (winAnimation != null) {
			attachChild(winAnimation);
			winAnimation.animate(listener);
		}
	}
	
	/**
	 * Returns the hanging animation, or null if it failed to load.
	 */
	public SlotAnimation getAnimation() {
		return mAnimations.get(HANG);
	}
}
