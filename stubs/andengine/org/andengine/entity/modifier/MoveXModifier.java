// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends DurationEntityModifier {
	private final float mFromX;
	private final float mToX;

	public MoveXModifier(float pDuration, float pFromX, float pToX) {
		this(pDuration, pFromX, pToX, null, null);
	}

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pModifierListener, pEaseFunction);
		mFromX = pFromX;
		mToX = pToX;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setX(between(mFromX, mToX, pPercentage));
	}
}
