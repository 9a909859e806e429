// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.LoopModifier;

public class LoopEntityModifier extends LoopModifier<IEntity> implements IEntityModifier {
	public LoopEntityModifier(IEntityModifier pEntityModifier) {
		this(pEntityModifier, LOOP_CONTINUOUS, null);
	}

	public LoopEntityModifier(IEntityModifier pEntityModifier, int pLoopCount, ILoopEntityModifierListener pLoopModifierListener) {
		super(pEntityModifier, pLoopCount, pLoopModifierListener);
	}

	// Loop indices are 0-based.
	public interface ILoopEntityModifierListener extends LoopModifier.ILoopModifierListener<IEntity> {
	}
}
