/*
 * Animates one slot roll. While it spins, each element cell is covered by a looping spin
 * animation. On stop, the final element sprites are laid out and then revealed from top to bottom:
 * a short closing animation plays over each cell, with a 0.1 s pause before the next one. mStarted
 * links start to stop, and a stop without a prior start only redraws the elements. Listeners hear
 * onRollFinishing when revealing begins and onRollFinished after the last cell.
 */
package com.core.games.luckylady.data;

import android.content.Context;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.rolls.AbstractRollAnimation;
import com.core.engine.controls.field.rolls.IRollAnimation;
import com.core.engine.controls.field.rolls.Roll;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LuckyLadyRollAnimation extends AbstractRollAnimation {

	/**
	 * Holds one spin-animation copy per element row, or stays empty when no spin animation was
	 * supplied.
	 */
	private final List<SlotAnimation> mAnimations = new ArrayList<SlotAnimation>();
	/**
	 * Holds the currently shown sprite for each row. It is pre-sized with nulls so showElement can
	 * set by index.
	 */
	private final List<Sprite> mElements = new ArrayList<Sprite>();
	/**
	 * True from start until the reveal sequence finishes.
	 */
	private boolean mStarted = false;

	/**
	 * Frame timings are in milliseconds. The spin loop plays frames 0–5 at 80 ms each (480 ms per
	 * cycle), and the closing animation plays frames 6–9 once (320 ms).
	 */
	private static long[] fduration1 = { 80, 80, 80, 80, 80, 80 };
	private static long[] fduration2 = { 80, 80, 80, 80 };

	private static int[] fframes1 = { 0, 1, 2, 3, 4, 5 };
	private static int[] fframes2 = { 6, 7, 8, 9 };

	public LuckyLadyRollAnimation(Context context, GameHolder gameHolder,
			RollsAreaHolder rollsAreaHolder, Roll roll,
			VertexBufferObjectManager vertexBufferObjectManager,
			SlotAnimation rollSpin) {
		super(context, gameHolder, rollsAreaHolder, roll,
				vertexBufferObjectManager);
		if (rollSpin != null) {
			for (int i = 0; i < mRollsAreaHolder.getElementsPerRoll(); i++) {
				SlotAnimation slotAnimation = rollSpin
						.copy(mVertexManager);
				// Each copy sits one element height lower than the previous one. For example, with
				// a height of 100, row 2 sits at y 200.
				slotAnimation.setY(mRollsAreaHolder.getElementDimensions()
						.getHeight() * i);
				mAnimations.add(slotAnimation);
			}
		}

		for (int i = 0; i < mRollsAreaHolder.getElementsPerRoll(); i++) {
			mElements.add(null);
		}
	}

	@Override
	public void start() {
		for (SlotAnimation animation : mAnimations) {
			// Animations are reused across spins, so they are attached only on the first start.
			if (!animation.hasParent()) {
				mRoll.attachChild(animation);
			}

			animation.setVisible(true);
			animation.animate(fduration1, fframes1, true);
		}

		// Disposes of the previous result's sprites so that only the spin animations show.
		for (Sprite element : mElements) {
			ComponentFactory.detachAndDisposeEntity(element);
		}
		mStarted = true;
	}

	@Override
	public void stop(int duration) {
		// Takes the final indices from the roll, so refresh builds one fresh sprite per row from
		// them.
		mIndices.clear();
		mIndices.addAll(mRoll.getSpriteIndices());
		refresh();

		if (mStarted) {
			for (Sprite sprite : mElements){
				// New sprites stay hidden until each row's closing animation ends.
				sprite.setVisible(false);
			}
			
			if (duration != 0) {
				// The duration in milliseconds becomes seconds for the timer, so 500 waits 0.5 s.
				// The handler unregisters itself so it fires only once.
				mRoll.registerUpdateHandler(new TimerHandler(duration / 1000f,
						false, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								mRoll.unregisterUpdateHandler(pTimerHandler);
								startStopping();
							}
						}));

			} else {
				startStopping();
			}
		}
	}

	@Override
	public void refresh() {
		for (int i = 0; i < mRollsAreaHolder.getElementsPerRoll(); i++) {
			showElement(i);
		}
	}

	private void startStopping() {
		if (mListener != null) {
			mListener.onRollFinishing();
		}
		stopAnimation(0);
	}

	// Stops the spin animations one by one, revealing each element in turn
	private void stopAnimation(final int index) {
		// With no spin animations, every element is shown at once and the roll reports that it has
		// finished.
		if (mAnimations.isEmpty()) {
			for (Sprite sprite : mElements) {
				sprite.setVisible(true);
			}
			if (mListener != null) {
				mListener.onRollFinished();
			}
			mStarted = false;
			return;
		}
		SlotAnimation aSprite = mAnimations.get(index);
		aSprite.stopAnimation();
		// When row index finishes, its sprite is revealed and its animation hidden. After 0.1 s
		// the next row follows. For 3 rows, the sequence runs 0, 1, 2, and after row 2 the finish
		// is reported.
		aSprite.animate(fduration2, fframes2, false, new AnimationAdapter() {
			@Override
			public void onAnimationFinished(AnimatedSprite animatedSprite) {
				mElements.get(index).setVisible(true);
				animatedSprite.setVisible(false);
				mRoll.registerUpdateHandler(new TimerHandler(0.1f, false,
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								mRoll.unregisterUpdateHandler(pTimerHandler);
								if (index == mRollsAreaHolder
										.getElementsPerRoll() - 1) {
									if (mListener != null) {
										mListener.onRollFinished();
									}
									mStarted = false;
								} else {
									stopAnimation(index + 1);
								}
							}
						}));

			}
		});
	}

	private void showElement(int index) {
		ElementsHolder elementsHolder = mGameHolder.getElementsHolder();
		// Each call attaches a newly created sprite built from mIndices.
		int sprite = mIndices.get(index).intValue();
		Dimensions dimensions = mRollsAreaHolder.getElementDimensions();
		float widht = dimensions.getWidth();
		float height = dimensions.getHeight();

		Sprite element = elementsHolder.getSprite(sprite, 0, 0, widht,
				height, mVertexManager);
		element.setY(mRollsAreaHolder.getElementDimensions().getHeight() * index);

		mRoll.attachChild(element);
		mElements.set(index, element);
	}

	/**
	 * Gives every roll it creates the same spin animation, which each roll then copies per row.
	 */
	public static class Factory implements IRollAnimation.IRollAnimationFactory {

		private final SlotAnimation mRollSpin;

		public Factory(SlotAnimation rollSpin) {
			mRollSpin = rollSpin;
		}

		@Override
		public IRollAnimation create(Context context, GameHolder gameHolder,
				RollsAreaHolder rollsAreaHolder, Roll roll,
				VertexBufferObjectManager vertexBufferObjectManager) {
			return new LuckyLadyRollAnimation(context, gameHolder,
					rollsAreaHolder, roll, vertexBufferObjectManager, mRollSpin);
		}

	}
}
