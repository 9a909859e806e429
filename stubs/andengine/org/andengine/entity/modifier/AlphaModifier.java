// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends DurationEntityModifier {
	private final float mFromAlpha;
	private final float mToAlpha;

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		super(pDuration, null, null);
		mFromAlpha = pFromAlpha;
		mToAlpha = pToAlpha;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setAlpha(between(mFromAlpha, mToAlpha, pPercentage));
	}
}
