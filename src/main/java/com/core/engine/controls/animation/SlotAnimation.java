/*
 * Animated sprite that keeps its own frame durations, frame indices and replay settings. Calling
 * animate() replays it with these stored values, and copy() builds a new sprite from them. On a
 * touch release it also calls an optional click listener.
 */
package com.core.engine.controls.animation;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SlotAnimation extends AnimatedSprite {
    // ===========================================================
    // Fields
    // ===========================================================
    private long[] mDurations;
    /**
     * These indices and the durations array are passed on as given to AnimatedSprite.animate each
     * time it plays.
     */
    private int[] mFrames;
    private boolean mLoop;
    /**
     * Optional listener; while it is null, touches go straight to the superclass.
     */
    private ButtonSprite.OnClickListener mListener;
    private ITiledTextureRegion mTiledTextureRegion;
    private int mReplayCount;

    // ===========================================================
    // Constructors
    // ===========================================================


    public SlotAnimation(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, long[] durations, int[] frames, int replayCount, boolean loop, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
        mTiledTextureRegion = pTiledTextureRegion;
        mDurations = durations;
        mFrames = frames;
        mReplayCount = replayCount;
        mLoop = loop;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public SlotAnimation copy(VertexBufferObjectManager vertexBufferObjectManager) {
        // The copy starts at position 0,0 and has no click listener. It shares this sprite's
        // arrays and texture region instead of duplicating them.
        SlotAnimation copy = new SlotAnimation(0, 0, mTiledTextureRegion, mDurations, mFrames, mReplayCount, mLoop, vertexBufferObjectManager);
        return copy;
    }

    public void animate() {
        // When looping, the largest int value is passed as the loop count so playback keeps
        // repeating; otherwise mReplayCount sets the count.
        animate(mDurations, mFrames, mLoop ? Integer.MAX_VALUE : mReplayCount);
    }

    public void animate(IAnimationListener animationListener) {
        animate(mDurations, mFrames, mLoop ? Integer.MAX_VALUE : mReplayCount, animationListener);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (pSceneTouchEvent.isActionUp() && (mListener != null)) {
            // The listener gets null instead of a ButtonSprite because this class is not one.
            this.mListener.onClick(null, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        // The superclass result still decides the return value, whether or not the listener ran.
        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

    public void setListener(ButtonSprite.OnClickListener listener) {
        mListener = listener;
    }
}
