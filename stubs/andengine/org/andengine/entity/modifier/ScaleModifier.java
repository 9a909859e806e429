// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends DurationEntityModifier {
	private final float mFromScale;
	private final float mToScale;

	public ScaleModifier(float pDuration, float pFromScale, float pToScale) {
		super(pDuration, null, null);
		mFromScale = pFromScale;
		mToScale = pToScale;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setScale(between(mFromScale, mToScale, pPercentage));
	}
}
