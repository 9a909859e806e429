/*
 * Keeps a game's sound effects and music for one Android context, on top of AndEngine audio.
 * Sounds are loaded under a key and reached through an event name, so playing an event takes two
 * lookups: event to key, then key to sound. One main music track and a map of per-event music
 * tracks sit beside them. Two static switches, shared by every instance, gate playback and are
 * written to SharedPreferences each time a setter runs. onPause and onResume pause and resume
 * playback, onStop stops it, and onDestroy clears the maps and releases all music.
 */
package com.core.engine.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;

import com.core.engine.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;

public class SoundHolder {
	/**
	 * Used for loading sound assets and the main music asset.
	 */
	private final Context mContext;
	
	/**
	 * Event name to sound key; several events may point at one key.
	 */
	private final Map<String, String> mSoundEvents = new HashMap<String, String>();
	/**
	 * Sound key to loaded sound; an entry is only added when loading succeeded.
	 */
	private final Map<String, Sound> mSounds = new HashMap<String, Sound>();
	/**
	 * The single main track; null until loadMusic from assets succeeds, and again after
	 * unloadMusic.
	 */
	private Music mMusic;
	// Music Events implementation
	private final Map<String, Music> mMusicEvents = new HashMap<String, Music>();
	
	/**
	 * Static, so both switches are process-wide and shared by every SoundHolder; they start on
	 * until a setter changes them.
	 */
	private static boolean sSoundEnabled = true;
	private static boolean sMusicEnabled = true;
	
	// *******************************************
	// Get section
	// *******************************************
	
	public static boolean isSoundEnabled() {
		return sSoundEnabled;
	}
	
	public static boolean isMusicEnabled() {
		return sMusicEnabled;
	}
	
	// *******************************************
	// Constructors
	// *******************************************
	public SoundHolder(final Context pContext) {
		mContext = pContext;
	}
	
	// *******************************************
	// Setup section
	// *******************************************
	
	public void setSoundEnabled(final boolean pEnabled, SharedPreferences settings) {
		// Side effects run only on a real change, but the value is persisted on every call.
		// Turning sound off stops all sounds and also the music events, which this same switch
		// gates.
		if(sSoundEnabled != pEnabled) {
			sSoundEnabled = pEnabled;
			if(!sSoundEnabled) {
				stopSound();
				stopOrPauseMusicEvents();
			}
		}
		Editor editor = settings.edit();
		editor.putBoolean("soundEnabled", isSoundEnabled());
		editor.apply();
	}

	/**
	 * The event is bound to the key even if loading failed; playing it then logs "No sound
	 * associated with name".
	 */
	public void registerSoundForEvent(final SoundManager soundManager, final String pEvent, final String soundKey, 
			final String pAssetBasePath, final String pAssetFilePath) {
		registerSound(soundManager, soundKey, pAssetBasePath, pAssetFilePath);
		registerSoundEvent(pEvent, soundKey);
	}

	/**
	 * Same as the asset variant, but the sound is loaded from a file path.
	 */
	public void registerSoundForEvent(final SoundManager soundManager, final String pEvent, final String pKey, final String pAssetFilePath) {
		registerSound(soundManager, pKey, pAssetFilePath);
		registerSoundEvent(pEvent, pKey);
	}

	/**
	 * A failed load returns null and leaves any earlier sound under the key in place.
	 */
	public void registerSound(final SoundManager soundManager, final String pKey, final String pAssetBasePath, final String pAssetFilePath) {
		Sound sound = loadSound(soundManager, mContext, pAssetBasePath, pAssetFilePath);
		if (sound != null) {
			mSounds.put(pKey, sound);
		}
	}

	public void registerSound(final SoundManager soundManager, final String pKey, final String pFilePath) {
		Sound sound = loadSound(soundManager, pFilePath);
		if (sound != null) {
			mSounds.put(pKey, sound);
		}
	}

	/**
	 * The map is keyed by sound key, so the argument is looked up as a key. Event bindings to it
	 * stay, and playing them then logs a warning.
	 */
	public void unregisterSound(final String pEvent) {
		Sound sound = mSounds.remove(pEvent);
		if (sound != null) {
			sound.stop();
			sound.release();
		}
	}

	/**
	 * Replaces any key already bound to the event.
	 */
	public void registerSoundEvent(final String pEvent, final String soundKey) {
		mSoundEvents.put(pEvent, soundKey);
	}

	public void unregisterSoundEvent(final String pEvent) {
		mSoundEvents.remove(pEvent);
	}
	
	// *******************************************
	// Events playing/stopping section
	// *******************************************

	public void playEvent(final String pEvent) {
		playEvent(pEvent, false);
	}

	public void playEvent(final String pEvent, final boolean pLooping) {
		// The lookups come before the enabled check, so unknown events are logged even with sound
		// off. A found sound is skipped silently when off. Looping is reset on every play.
		String key = mSoundEvents.get(pEvent);
		if (key != null) {
			Sound sound = mSounds.get(key);
			if (sound != null) {
				if(sSoundEnabled) {
					sound.setLooping(pLooping);
					sound.play();
				}
			} else {
				LogUtil.w(this, MessageFormat.format("No sound associated with name [{0}]!", key));
			}
		} else {
			LogUtil.w(this, MessageFormat.format("No sound associated with event [{0}]", pEvent));
		}
	}

	public void playSingleEvent(final String pEvent) {
		playSingleEvent(pEvent, false);
	}
	
	public void playSingleEvent(final String pEvent, final boolean pLooping) {
		// Stops every registered sound first, so only this event's sound is heard.
		stopSound();
		playEvent(pEvent, pLooping);
	}

	public void stopEvent(final String pEvent) {
		String key = mSoundEvents.get(pEvent);
		if (key != null) {
			Sound sound = mSounds.get(key);
			if (sound != null) {
				sound.stop();
			}
		}
	}

	public void stopSound() {
		Collection<Sound> sounds = mSounds.values();
		Iterator<Sound> iter = sounds.iterator();
		while (iter.hasNext()) {
			Sound sound = iter.next();
			// unregisterSound removes a sound from mSounds when it releases it. Released
			// entries are still skipped.
			if (!sound.isReleased()) {
				sound.stop();
			}
		}
	}	
	
	// *******************************************
	// Low level sound loading
	// *******************************************

	private Sound loadSound(final SoundManager soundManager, final String pAssetFilePath) {
		Sound result = null;
		try {
			result = SoundFactory.createSoundFromFile(soundManager, new File(pAssetFilePath));
		} catch (IOException e) {
			LogUtil.e(this, MessageFormat.format("Cannot load sound file {0}", pAssetFilePath), e);
		}
		return result;
	}

	private Sound loadSound(final SoundManager soundManager, final Context context, final String pAssetBasePath,
			final String pAssetFilePath) {
		Sound result = null;
		try {
			// The asset base path is static factory state, so it is set again before each load.
			SoundFactory.setAssetBasePath(pAssetBasePath);
			result = SoundFactory.createSoundFromAsset(soundManager, context, pAssetFilePath);
		} catch (IOException e) {
			LogUtil.e(this, MessageFormat.format("Cannot load sound asset [{0}/{1}]", pAssetBasePath, pAssetFilePath), e);
		}
		return result;
	}

	// *******************************************
	// Music event implementation
	// *******************************************
	
	public void loadMusic(final MusicManager musicManager, final String pAssetBasePath, final String pAssetFilePath, 
			final boolean pLooping) {
		try {
			// Unloading first releases the old track even if the new load fails, which then leaves
			// mMusic null.
			unloadMusic();
			MusicFactory.setAssetBasePath(pAssetBasePath);
			mMusic = MusicFactory.createMusicFromAsset(musicManager, mContext, pAssetFilePath);
			// Looping is fixed at load time; playMusic does not change it.
			mMusic.setLooping(pLooping);
			
		} catch (IOException e) {
			LogUtil.e(this, MessageFormat.format("Cannot load music [{0}] from assets path [{1}]", pAssetFilePath, pAssetBasePath), e);
		}
	}
	
	public void loadMusic(final MusicManager pMusicManager, final String pEvent, final File pFile) {
		try {
			Music music = MusicFactory.createMusicFromFile(pMusicManager, pFile);
			// A second load for the same event swaps the new track in and then stops and releases
			// the old one. On failure the old track stays.
			Music previous = mMusicEvents.put(pEvent, music);
			if (previous != null) {
				previous.stop();
				previous.release();
			}
			
		} catch (IOException e) {
			LogUtil.e(this, MessageFormat.format("Cannot load music for event [{0}] from file [{1}]", pEvent, pFile.getName()), e);
		}
	}	
	
	// *******************************************
	// Music event play section
	// *******************************************
	
	public void playSingleMusicEvent(final String pEvent) {
		playMusicEvent(pEvent, false);
	}
	
	public void playMusicEventInLoop(final String pEvent) {
		playMusicEvent(pEvent, true);
	}	
	
	/**
	 * Gated by the sound switch, not the music one. A track already playing is left alone,
	 * including its looping flag.
	 */
	private void playMusicEvent(final String pEvent, final boolean isLooping) {
		Music music = mMusicEvents.get(pEvent);
		if (music != null) {
			if(sSoundEnabled && !music.isPlaying()) {
				music.setLooping(isLooping);
				music.play();	
			}
		} else {
			LogUtil.d(this, MessageFormat.format("Music for event [{0}] was not found", pEvent));
		}
	}
	
	public void pauseMusicEvent(final String pEvent) {
		Music music = mMusicEvents.get(pEvent);
		if (music != null && music.isPlaying()) {
			music.pause();	
		} else {
			LogUtil.d(this, MessageFormat.format("Music for event [{0}] was not found", pEvent));
		}
	}
	
	public void releaseMusicEvent(final String pEvent) {
		Music music = mMusicEvents.remove(pEvent);
		if (music != null) {
			music.stop();
			music.release();
		} else {
			LogUtil.d(this, MessageFormat.format("Music for event [{0}] was not found", pEvent));
		}
	}
	
	public void releaseAllMusicEvents() {
		// Copies the keys, because releaseMusicEvent removes entries and the live key set cannot
		// be iterated while it shrinks.
		Set<String> events = new HashSet<String>(mMusicEvents.keySet());
		for (String event : events) {
			releaseMusicEvent(event);
		}
		mMusicEvents.clear();
	}
	
	/**
	 * Looping tracks are paused so they can continue later; one-shot tracks are stopped.
	 */
	public void stopOrPauseMusicEvents() {
		Set<String> events = mMusicEvents.keySet();
		for (String event : events) {
			Music music = mMusicEvents.get(event);
			if(music != null && music.isPlaying()) {
				if(music.getMediaPlayer().isLooping()) {
					music.pause();
				} else {
					music.stop();
				}
			} else {
				LogUtil.d(this, MessageFormat.format("Music for event [{0}] was not found", event));
			}
		}
	}	
	
	// *******************************************
	// Music play section
	// *******************************************
	
	public void playMusic() {
		// Covers only the main track and is gated by the music switch.
		if (mMusic != null && sMusicEnabled && !mMusic.isPlaying()) {
			mMusic.play();
		}
	}
	
	public void pauseMusic() {
		if (mMusic != null && mMusic.isPlaying()) {
			mMusic.pause();
		}
	}
	
	/**
	 * Works like setSoundEnabled for the main track: persisted as "musicEnabled" on every call,
	 * and turning it off pauses the track.
	 */
	public void setMusicEnabled(final boolean pEnabled, SharedPreferences settings) {
		if(sMusicEnabled != pEnabled) {
			sMusicEnabled = pEnabled;
			if(!sMusicEnabled) {
				pauseMusic();
			}
		}
		
		Editor editor = settings.edit();
		editor.putBoolean("musicEnabled", isMusicEnabled());
		editor.apply();
	}

	private void unloadMusic() {
		// After stop and release, setting mMusic to null turns later play and pause calls into
		// no-ops.
		pauseMusic();
		if (mMusic != null) {
			mMusic.stop();
			mMusic.release();
			mMusic = null;
		}
	}	
	
	// *******************************************
	// Cycle methods
	// *******************************************
	
	public void onPause() {
		// Pauses all sounds, the main track and the music events, whatever the switches say.
		Collection<Sound> sounds = mSounds.values();
		Iterator<Sound> iter = sounds.iterator();
		while (iter.hasNext()) {
			Sound sound = iter.next();
			sound.pause();
		}
		pauseMusic();
		stopOrPauseMusicEvents();
	}

	public void onResume() {
		// Every sound is resumed, but the main track only when music is enabled; music events are
		// not resumed here.
		Collection<Sound> sounds = mSounds.values();
		Iterator<Sound> iter = sounds.iterator();
		while (iter.hasNext()) {
			Sound sound = iter.next();
			sound.resume();
		}

		if (mMusic != null && sMusicEnabled && !mMusic.isPlaying()) {
			mMusic.resume();
		}

	}

	public void onStop() {
		// Music events are not touched here.
		stopSound();
		if (mMusic != null && mMusic.isPlaying()) {
			mMusic.stop();
		}
	}	
	
	public void onDestroy() {
		// The sound maps are cleared without stopping or releasing their sounds. The main track
		// and every music event are stopped and released.
		mSounds.clear();
		mSoundEvents.clear();
		unloadMusic();
		releaseAllMusicEvents();
	}
	
	public static void turnOnSound(AudioManager audioManager, boolean turnOnMusic, boolean turnOnSilent) {
		// Turn on sound if turned down
		if (turnOnMusic) {
			// Sets the music stream to 30% of its maximum, truncated, whatever the current level
			// is: a max of 15 gives 4.5, so 4, and a max of 3 gives 0.
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int minVolume = (int) (max * 30f / 100f);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 0);
		}

		// Turn on sound if turned down
		if (turnOnSilent) {
			// Normal mode leaves silent or vibrate mode.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}	
}
