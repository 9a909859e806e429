// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(float pDuration) {
		super(pDuration, null, null);
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
	}
}
