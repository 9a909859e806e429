/*
 * Describes the rows of a settings screen: each entry pairs an icon and a title resource with a
 * boolean preference key, its default value and an optional handler run when the row is toggled.
 * getItems builds a fixed list of three entries. The first two pass the new value, together with
 * the preferences, to the activity's sound holder. The third has no handler, so getHandler falls
 * back to one that just stores the boolean under its key.
 */
package com.core.engine.scenes;

import android.content.SharedPreferences;

import com.core.R;
import com.core.engine.controls.ComponentFactory;

public class SettingItemInfo {

	/**
	 * The preferences passed here are captured by the two anonymous handlers and are reused on
	 * every toggle.
	 */
	public static SettingItemInfo[] getItems(final SharedPreferences preferences) {
		return new SettingItemInfo[]{

				new SettingItemInfo(R.drawable.settings_icon_sound, R.string.settings_music, "musicEnabled", true, new Handler() {
					@Override
					public void handle(final ComponentFactory paramComponentUtil, final boolean paramChecked) {
						paramComponentUtil.getActivity().getSoundHolder().setMusicEnabled(paramChecked, preferences);
						}
				}),

				new SettingItemInfo(R.drawable.settings_icon_music, R.string.settings_sound, "soundEnabled", true, new Handler() {
					@Override
					public void handle(final ComponentFactory paramComponentUtil, final boolean paramChecked) {
						paramComponentUtil.getActivity().getSoundHolder().setSoundEnabled(paramChecked, preferences);
						}
				}),

				new SettingItemInfo(R.drawable.settings_icon_auto, R.string.settings_autoplay, "autoplay", true, null) };
		}

	private final int mIconId;
	private final int mTitleId;
	private final String mSettingKey;
	private final Handler mHandler;
	private final boolean mDefaultValue;

	public SettingItemInfo(final int paramLeftId, final int paramTitleId, final String paramSettingKey,
			final boolean paramDefaultValue, final Handler paramHandler) {
		mIconId = paramLeftId;
		mTitleId = paramTitleId;
		mSettingKey = paramSettingKey;
		mHandler = paramHandler;
		mDefaultValue = paramDefaultValue;
		}

	public int getIconId() {
		return mIconId;
		}

	public int getTitleId() {
		return mTitleId;
		}

	public String getSettingKey() {
		return mSettingKey;
		}

	public boolean getValue(final SharedPreferences paramPreferences) {
		// Returns mDefaultValue while the key has never been written.
		return paramPreferences.getBoolean(mSettingKey, mDefaultValue);
		}

	public Handler getHandler(final SharedPreferences paramPreferences) {
		// A null handler means the row needs no special behaviour. A fresh default handler is
		// built on each call, bound to the preferences given here.
		return (mHandler != null) ? mHandler : getDefaultHandler(paramPreferences);
		}

	public Handler getDefaultHandler(final SharedPreferences paramPreferences) {
		return new Handler() {
			@Override
			public void handle(final ComponentFactory paramComponentUtil, final boolean paramChecked) {
				final SharedPreferences.Editor e = paramPreferences.edit();
				e.putBoolean(mSettingKey, paramChecked);
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so a read right after sees the new value.
				e.apply();
				}
		};
		}

	/**
	 * Called with the component factory and the row's new checked state.
	 */
	public interface Handler {

		void handle(ComponentFactory paramComponentUtil, boolean paramChecked);
		}
	}
