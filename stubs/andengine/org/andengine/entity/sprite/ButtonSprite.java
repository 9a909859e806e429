// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Tiles: 0 normal, 1 pressed, 2 disabled (a missing tile shows 0). Enabled, DOWN presses it,
 * CANCEL or a move off it releases it, UP while pressed releases it and clicks. Disabled, it only
 * shows the disabled state. It takes every touch it is given.
 */
public class ButtonSprite extends TiledSprite {
	private boolean mEnabled = true;
	private State mState = State.NORMAL;
	private OnClickListener mOnClickListener;

	public ButtonSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		mCurrentTileIndex = 0;
	}

	public ButtonSprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, new TiledTextureRegion(pTextureRegion.getTexture(), pTextureRegion), pVertexBufferObjectManager);
	}

	public boolean isEnabled() { return mEnabled; }
	public State getState() { return mState; }
	public void setOnClickListener(OnClickListener pOnClickListener) { mOnClickListener = pOnClickListener; }

	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
		if (!pEnabled) {
			changeState(State.DISABLED);
		} else if (mState == State.DISABLED) {
			changeState(State.NORMAL);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (!mEnabled) {
			changeState(State.DISABLED);
		} else if (pSceneTouchEvent.isActionDown()) {
			changeState(State.PRESSED);
		} else if (pSceneTouchEvent.isActionCancel() || !contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			changeState(State.NORMAL);
		} else if (pSceneTouchEvent.isActionUp() && mState == State.PRESSED) {
			changeState(State.NORMAL);
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	private void changeState(State pState) {
		mState = pState;
		setCurrentTileIndex(pState.mTileIndex < getTileCount() ? pState.mTileIndex : 0);
	}

	public enum State {
		NORMAL(0), PRESSED(1), DISABLED(2);

		private final int mTileIndex;

		State(int pTileIndex) {
			mTileIndex = pTileIndex;
		}
	}

	public interface OnClickListener {
		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
