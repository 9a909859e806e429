// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground extends EntityBackground {
	public SpriteBackground(Sprite pSprite) {
		super(pSprite);
	}
}
