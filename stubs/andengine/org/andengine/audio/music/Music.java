// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.audio.music;

import android.media.MediaPlayer;

// Records what was asked of it; the MediaPlayer (made on first use) only carries the looping flag.
public class Music {
	private final MusicManager mMusicManager;
	private final String mSource;
	private MediaPlayer mMediaPlayer;
	private boolean mPlaying;
	private boolean mLooping;
	private boolean mReleased;
	private float mVolume = 1;

	Music(MusicManager pMusicManager, String pSource) {
		mMusicManager = pMusicManager;
		mSource = pSource;
	}

	public void play() {
		if (!mReleased) {
			mPlaying = true;
		}
	}

	public void pause() {
		mPlaying = false;
	}

	public void resume() {
		play();
	}

	public void stop() {
		mPlaying = false;
	}

	public void release() {
		mPlaying = false;
		mReleased = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMusicManager.remove(this);
	}

	public void setLooping(boolean pLooping) {
		mLooping = pLooping;
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(pLooping);
		}
	}

	public MediaPlayer getMediaPlayer() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setLooping(mLooping);
		}
		return mMediaPlayer;
	}

	public void setVolume(float pVolume) { mVolume = pVolume; }
	public boolean isPlaying() { return mPlaying; }
	public boolean isLooping() { return mLooping; }
	public boolean isReleased() { return mReleased; }
	public float getVolume() { return mVolume; }
	public String getSource() { return mSource; }
}
