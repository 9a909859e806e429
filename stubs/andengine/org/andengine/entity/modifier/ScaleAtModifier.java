// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Each step sets the scale center again, then the scale eased between from and to.
 */
public class ScaleAtModifier extends DurationEntityModifier {
	private final float mFromScale;
	private final float mToScale;
	private final float mScaleCenterX;
	private final float mScaleCenterY;

	public ScaleAtModifier(float pDuration, float pFromScale, float pToScale, float pScaleCenterX, float pScaleCenterY, IEaseFunction pEaseFunction) {
		super(pDuration, null, pEaseFunction);
		mFromScale = pFromScale;
		mToScale = pToScale;
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setScaleCenter(mScaleCenterX, mScaleCenterY);
		pItem.setScale(between(mFromScale, mToScale, pPercentage));
	}
}
