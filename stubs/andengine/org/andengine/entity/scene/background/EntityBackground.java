// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.scene.background;

import org.andengine.entity.IEntity;

public class EntityBackground implements IBackground {
	private final IEntity mEntity;

	public EntityBackground(IEntity pEntity) {
		mEntity = pEntity;
	}

	public IEntity getEntity() {
		return mEntity;
	}
}
