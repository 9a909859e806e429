/*
 * Shows one fish animation at a time at the position read from its XML attributes: swimming,
 * diving, a shark or a dolphin. The constructor preloads all four animations from the shared
 * BonusGame into a map keyed by name. An animation that fails to load is logged and left out, and
 * any method that needs it then does nothing, including never calling the listener it was given.
 * Each show method detaches all current children before attaching its animation, so calls replace
 * one another rather than stack.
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
import org.andengine.entity.sprite.AnimatedSprite;
import org.xml.sax.Attributes;

public class Fish extends Entity {

	private static final String DOLPHIN = "dolphin";
	private static final String SHARK = "shark";
	private static final String DIVE = "fish_dive";
	private static final String SWIM = "fish_swim";

	private static final String[] ANIMATIONS = {
		SWIM, DIVE, SHARK, DOLPHIN
	};

	private final Area mArea;
	private final BonusGame mBonusGame;
	/**
	 * Preloaded animations by name, filled once in the constructor and reused on every call.
	 */
	private Map<String, SlotAnimation> mAnimations;

	public Fish(BonusGame bonusGame, Attributes attributes) {
		mAnimations = new HashMap<String, SlotAnimation>();

		mBonusGame = bonusGame;
		mArea = new Area(attributes);
		initFish();
	}

	private void initFish() {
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

	public void swim() {
		SlotAnimation swimAnimation = mAnimations.get(SWIM);
		if (swimAnimation != null) {
			detachChildren();
			attachChild(swimAnimation);
			swimAnimation.animate();
		}
	}

	/**
	 * The listener goes to the dive animation, so the caller learns when the dive ends.
	 */
	public void dive(final AnimationAdapter listener) {
		final SlotAnimation diveAnimation = mAnimations.get(DIVE);	
		if (diveAnimation != null) {
			detachChildren();
			attachChild(diveAnimation);
			diveAnimation.animate(listener);
		}
	}

	public void showDolphin() {
		final SlotAnimation dolphinAnimation = mAnimations.get(DOLPHIN);	
		if (dolphinAnimation != null) {
			detachChildren();
			attachChild(dolphinAnimation);
			AnimationAdapter listener = new AnimationAdapter() {

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					// The dolphin removes itself when finished and leaves the fish empty. The
					// shark in showShark stays on screen until another call replaces it.
					dolphinAnimation.detachSelf();
				}
			};
			dolphinAnimation.animate(listener);
		}
	}

	public void showShark() {
		final SlotAnimation sharkAnimation = mAnimations.get(SHARK);	
		if (sharkAnimation != null) {
			detachChildren();
			attachChild(sharkAnimation);
			sharkAnimation.animate();
		}
	}

	/**
	 * Picks the dolphin on a win and the shark on a loss and forwards the caller's listener.
	 * showDolphin instead supplies its own listener, which detaches the animation.
	 */
	public void showResultAnimation(boolean isWin, AnimationAdapter listener) {
		SlotAnimation resultAnimation;
		if (isWin) {
			resultAnimation = mAnimations.get(DOLPHIN);
		} else {
			resultAnimation = mAnimations.get(SHARK);
		}
		if (resultAnimation != null) {
			detachChildren();
			attachChild(resultAnimation);
			resultAnimation.animate(listener);
		}
	}
}
