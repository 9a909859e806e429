// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.audio.sound;

// Records what was asked of it, so tests can read the state.
public class Sound {
	private final SoundManager mSoundManager;
	private final String mSource;
	private boolean mPlaying;
	private boolean mPaused;
	private boolean mLooping;
	private boolean mReleased;
	private float mVolume = 1;
	private int mPlayCount;

	Sound(SoundManager pSoundManager, String pSource) {
		mSoundManager = pSoundManager;
		mSource = pSource;
	}

	public void play() {
		if (!mReleased) {
			mPlaying = true;
			mPaused = false;
			mPlayCount++;
		}
	}

	public void pause() {
		if (mPlaying) {
			mPlaying = false;
			mPaused = true;
		}
	}

	public void resume() {
		if (mPaused && !mReleased) {
			mPlaying = true;
			mPaused = false;
		}
	}

	public void stop() {
		mPlaying = false;
		mPaused = false;
	}

	public void release() {
		stop();
		mReleased = true;
		mSoundManager.remove(this);
	}

	public void setLooping(boolean pLooping) { mLooping = pLooping; }
	public void setVolume(float pVolume) { mVolume = pVolume; }
	public boolean isReleased() { return mReleased; }
	public boolean isPlaying() { return mPlaying; }
	public boolean isPaused() { return mPaused; }
	public boolean isLooping() { return mLooping; }
	public float getVolume() { return mVolume; }
	public int getPlayCount() { return mPlayCount; }
	public String getSource() { return mSource; }
}
