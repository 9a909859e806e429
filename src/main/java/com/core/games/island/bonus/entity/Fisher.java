/*
 * Animates a fisher figure and moves it between arrows and toward an island. At construction it
 * preloads four action animations (row, fear, exult, row to island) from the shared BonusGame and
 * starts one of five start animations, chosen at random. move places the figure by an arrow and
 * records that spot, and repeated moveToIsland calls then step it toward the island in equal
 * parts. Each action method replaces what is attached with its own animation. An animation that
 * failed to load is logged and left out, so its method shows nothing and never calls its listener.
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
import java.util.Random;

import org.andengine.entity.Entity;
import org.xml.sax.Attributes;

public class Fisher extends Entity {
	public static final String FISHER_TYPE4 = "fisher_type4";
	public static final String FISHER_TYPE3 = "fisher_type3";
	public static final String FISHER_TYPE2 = "fisher_type2";
	public static final String FISHER_TYPE1 = "fisher_type1";
	public static final String FISHER_TYPE5 = "fisher_type5";
	private static final String FEAR = "fisher_fear";
	private static final String ROW = "fisher_row";
	private static final String ROW_TO_ISLAND = "fisher_to_island";
	private static final String EXULT = "fisher_exult";
	private static final String[] ANIMATIONS = {
		ROW, FEAR, EXULT, ROW_TO_ISLAND
	};
	private static final String[] START_ANIMATIONS = {
		FISHER_TYPE1, FISHER_TYPE2, FISHER_TYPE3, FISHER_TYPE4, FISHER_TYPE5
	};
	private SlotAnimation mStartAnimation;
	private final Area mArea;
	private final BonusGame mBonusGame;
	private Map<String, SlotAnimation> mAnimations;
	private Random mRandom;
	/**
	 * Position set by the last move. moveToIsland measures its steps from this fixed point, not
	 * from the current position.
	 */
	private Coordinate currentCoordinate;

	public Fisher(BonusGame bonusGame, Attributes attributes) {
		mAnimations = new HashMap<String, SlotAnimation>();

		mBonusGame = bonusGame;
		mArea = new Area(attributes);
		mRandom = new Random();
		currentCoordinate = new Coordinate();
		initFisher();
	}

	private void initFisher() {
		setPosition(mArea.getX(), mArea.getY());
		for (String animation : ANIMATIONS) {
			addAnimation(animation);
		}
		setFisherStartAnimation(getRandomStartAnimationName());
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

	public void setFisherStartAnimation() {
		setFisherStartAnimation(getRandomStartAnimationName());
	}

	/**
	 * Unlike the action animations, the start animation is created anew on each call instead of
	 * being cached.
	 */
	private void setFisherStartAnimation(String animationName) {
		detachChildren();
		SpriteAnimation animation = mBonusGame.getSpriteAnimation(animationName);
		try {
			mStartAnimation = mBonusGame.createAnimation(animation, new Coordinate());
			attachChild(mStartAnimation);
			mStartAnimation.animate();
		} catch (AnimationNotFoundException e) {
			LogUtil.e(Fish.class, MessageFormat.format("Animation [{0}] not found", animationName), e);
		} catch (IOException e) {
			LogUtil.e(Fish.class, MessageFormat.format("Error load animation [{0}]", animationName), e);
		}
	}
	
	public void move(Arrow arrow) {
		// Placed 85 to the left of the arrow's x. The height always comes from the XML area, so
		// only x follows the arrow.
		float x = arrow.getX() - 85.0f;
		float y = mArea.getY();
		currentCoordinate.setX(x);
		currentCoordinate.setY(y);
		setPosition(x, y);
	}
	
	public void moveToIsland(Island island) {
		// Each call moves one eleventh of the gap between the recorded point and a spot 30 to the
		// right of the island at y 0. For a recorded point (500, 220) and island x 100, xLen is
		// 370, partX about 33.6 and partY 20, so eleven calls from that point end at (130, 0).
		float xLen = currentCoordinate.getX() - island.getX() - 30.0f;
		float yLen = currentCoordinate.getY();
		float partX = xLen / 11.0f;
		float partY = yLen / 11.0f;
		setPosition(getX() - partX, getY() - partY);
	}

	public void row() {
		SlotAnimation rowAnimation = mAnimations.get(ROW);
		if (rowAnimation != null) {
			detachChildren();
			attachChild(rowAnimation);
			rowAnimation.animate();
		}
	}
	
	public void rowToIsland(final AnimationAdapter listener) {
		final SlotAnimation rowAnimation = mAnimations.get(ROW_TO_ISLAND);
		if (rowAnimation != null) {
			detachChildren();
			attachChild(rowAnimation);
			rowAnimation.animate(listener);
		}
	}
	
	/**
	 * Children are detached before the lookup, so a missing fear or exult animation leaves the
	 * figure blank.
	 */
	public void fear(AnimationAdapter listener) {
		detachChildren();
		SlotAnimation fearAnimation = mAnimations.get(FEAR);
		if (fearAnimation != null) {
			attachChild(fearAnimation);
			fearAnimation.animate(listener);
		}
	}
	
	public void exult(AnimationAdapter listener) {
		detachChildren();
		SlotAnimation exultAnimation = mAnimations.get(EXULT);
		if (exultAnimation != null) {
			attachChild(exultAnimation);
			exultAnimation.animate(listener);
		}
	}
	
	private String getRandomStartAnimationName() {
		int index = mRandom.nextInt(START_ANIMATIONS.length);
		String name = START_ANIMATIONS[index];
		return name;
	}
}
