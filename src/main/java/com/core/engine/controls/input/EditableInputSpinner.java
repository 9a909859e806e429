/*
 * Extends the list spinner so users can add new entries, and so the list and the chosen entry
 * persist in the activity's SharedPreferences. The list is stored as a count key plus one key per
 * index, all prefixed by the preferences key. The selection is stored under the preferences key
 * joined with the save key. Reloading reads these keys back through the validator, then restores
 * the saved selection or falls back to the first entry. In auto-save mode every selection and
 * every added entry is written at once; otherwise saveNewValue merges a value into the stored list
 * and writes it.
 */
package com.core.engine.controls.input;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.core.R;
import com.core.engine.activities.BaseActivity;
import com.core.engine.utils.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class EditableInputSpinner extends InputSpinner {

	private static final String KEY_SUFFIX_SIZE = "size";
	private static final String KEY_SUFFIX_ITEM = "item";

	private final SharedPreferences mPreferences;
	/**
	 * Prefix of every preference key this spinner reads or writes, so spinners built with the same
	 * prefix read and write one stored list.
	 */
	private final String mPreferencesKey;
	/**
	 * Suffix of the key holding the selected entry; for example prefix "cities" and save key
	 * "last" give "cities_last".
	 */
	private final String mSaveKey;
	/**
	 * The true default applies only once this class's field initializers run, which is after the
	 * super constructor returns.
	 */
	private boolean mIsAutoSave = true;
	private ListChangeListener mListChangeListener;
	private boolean mIsNumber = false;

	public EditableInputSpinner(BaseActivity context, String title,
			String preferencesKey, String saveKey, String[] values,
			ITiledTextureRegion textureInput, ITextureRegion arrowTexture,
			float arrowOffsetX, IFont font, float textVerticalOffset) {
		// While the super constructor runs, mIsAutoSave is still false and mPreferences still
		// null, so the overridden setSelectedIndex it reaches through setValue stores nothing.
		super(context, title, values, textureInput, arrowTexture, arrowOffsetX,
				font, textVerticalOffset);
		mPreferences = context.getPreferences();
		mPreferencesKey = preferencesKey;
		this.mSaveKey = saveKey;
		// An empty array means the list comes from storage; a non-empty array is used as given,
		// and neither the stored list nor the saved selection is read.
		if (values.length == 0) {
			reloadValues();
		}
	}

	public EditableInputSpinner(BaseActivity context, String title,
			String preferencesKey, String saveKey,
			ITiledTextureRegion textureInput, ITextureRegion arrowTexture,
			float arrowOffsetX, IFont font, float textVerticalOffset) {
		this(context, title, preferencesKey, saveKey, new String[0],
				textureInput, arrowTexture, arrowOffsetX, font,
				textVerticalOffset);
	}

	public void setMessage(String message) {
		mTextInputMessage = message;
	}

	public void setHint(String hint) {
		mTextInputHint = hint;
	}

	public void setAutoSave(boolean isAutoSave) {
		this.mIsAutoSave = isAutoSave;
	}
	
	public void setNumber(boolean isNumber) {
		mIsNumber = isNumber;
	}

	public void setListChangeListener(ListChangeListener listener) {
		mListChangeListener = listener;
	}

	@Override
	protected void showInput() {
		// With no entries there is nothing to pick, so the text dialog opens directly; otherwise a
		// list dialog shows the entries plus an add button.
		if (mValues.isEmpty()) {
			showTextInput(null);
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);
			builder.setTitle(mTitle);
			final String[] values = new String[this.mValues.size()];
			mValues.toArray(values);
			builder.setItems(values, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int item) {
					// In auto-save mode the overridden setSelectedIndex also stores this pick.
					setSelectedIndex(item);
					for (final OnInputListener<String> listener : mInputListeners) {
						listener.onOk(getValue());
					}
				}
			});
			builder.setPositiveButton(mContext
					.getString(R.string.button_add_value),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int arg1) {
							// The list dialog is passed along so it can be dismissed once a new
							// value is accepted.
							showTextInput(dialogInterface);
						}
					});
			builder.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							for (final OnInputListener<String> listener : mInputListeners) {
								listener.onCancel();
							}
						}
					});
			builder.show();
		}
	}

	/**
	 * Acts only when auto-save is off. It re-reads the stored list, skipping null slots, and
	 * appends the value if absent, then makes the merged list current and selects the value. If
	 * the value is already stored, the in-memory list is left as it is. In both cases saveValues
	 * writes the in-memory list back and fires the change listener.
	 */
	public void saveNewValue(final String value) {
		if (!mIsAutoSave) {
			boolean contain = false;
			final List<String> values = new ArrayList<String>();
			final int size = mPreferences.getInt(getSizeKey(), 0);
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					final String newValue = mPreferences.getString(
							getIndexKey(i), null);
					if (newValue != null) {
						values.add(newValue);
						if (newValue.equals(value)) {
							contain = true;
						}
					}
				}
			}

			if (!contain) {
				values.add(value);
				mValues.clear();
				mValues.addAll(values);
				setValue(value);
			}
			saveValues();
		}
	}

	/**
	 * The array is sized by the stored count. Slots that are missing, or that the validator maps
	 * to null, stay null and are skipped by the array overload. A stored count of three with one
	 * rejected entry therefore yields two entries.
	 */
	public void reloadValues() {
		String[] values = new String[0];
		final int size = mPreferences.getInt(getSizeKey(), 0);
		if (size > 0) {
			values = new String[size];
			for (int i = 0; i < size; i++) {
				final String value = mPreferences
						.getString(getIndexKey(i), null);
				if (value != null) {
					if (mValidator == null || mValidator.validate(value) != null) {
						values[i] = value;
					}
				}
			}
		}
		reloadValues(values);
	}

	public void reloadValues(String[] values) {
		// The selection is cleared first so the fallback below can tell whether the saved
		// selection was found.
		mValue = null;
		mValues.clear();
		if (values.length > 0) {
			for (final String value : values) {
				if (value != null) {
					if (mValidator == null || mValidator.validate(value) != null) {
						this.mValues.add(value);
					}
				}
			}
		}
		String value = mPreferences.getString(MessageFormat.format(
				"{0}_{1}", this.mPreferencesKey, mSaveKey), null);
		if (!StringUtil.isEmptyString(value)) {
			setValue(value);
		}
		// InputSpinner.setValue selects only a value that is in the list, so a stale saved
		// selection leaves mValue null and the first entry is chosen; with an empty list nothing
		// is selected.
		if (mValue == null && !this.mValues.isEmpty()) {
			setValue(this.mValues.get(0));
		}
	}

	@Override
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		if (mIsAutoSave) {
			saveSelectedValue();
		}
	}

	/**
	 * The count and each entry go through one editor, while the selection goes through its own
	 * editor inside saveSelectedValue, so the two are applied separately. The listener is told
	 * afterwards, with the preferences key as the name.
	 */
	private void saveValues() {
		final SharedPreferences.Editor edit = mPreferences.edit();
		final int size = mValues.size();
		edit.putInt(getSizeKey(), size);
		for (int i = 0; i < size; i++) {
			edit.putString(getIndexKey(i), this.mValues.get(i));
		}
		saveSelectedValue();
		edit.apply();

		if (mListChangeListener != null) {
			mListChangeListener.onChanged(this, mPreferencesKey);
		}
	}

	private void saveSelectedValue() {
		// A null or empty selection is not written, so any previously saved selection stays in
		// place.
		if (!StringUtil.isEmptyString(mValue)) {
			final SharedPreferences.Editor edit = mPreferences.edit();
			edit.putString(getSelectedKey(), mValue);
			edit.apply();
		}
	}

	private String getSizeKey() {
		return MessageFormat.format("{0}_{1}", mPreferencesKey,
				KEY_SUFFIX_SIZE);
	}

	/**
	 * MessageFormat formats the index as a locale number, so indexes of a thousand or more may
	 * carry a grouping separator; reads and writes format the index the same way, so their keys
	 * still match.
	 */
	private String getIndexKey(int index) {
		return MessageFormat.format("{0}_{1}_{2}", mPreferencesKey,
				KEY_SUFFIX_ITEM, index);
	}

	private String getSelectedKey() {
		return MessageFormat.format("{0}_{1}", mPreferencesKey, mSaveKey);
	}
	
	private void showTextInput(final DialogInterface dialogInterface) {
		
		// Taken when the text dialog opens: true means the user came from the list dialog, so
		// cancelling or accepting returns there instead of reporting to listeners.
		final boolean showInput = !mValues.isEmpty();
		
		showTextInput("", false, false, mIsNumber, new OnTextInputListener() {
			@Override
			public void onCancel() {
				if (showInput) {
					showInput();
				} else {
					for (final OnInputListener<String> listener : mInputListeners) {
						listener.onCancel();
					}
				}
			}
	
			@Override
			public String onSetValue(String value) {
				// With a validator, its result is the text stored, and a null or empty result
				// rejects the input.
				String format = value;
				if (mValidator != null) {
					format = mValidator.validate(value);
				}
				if (!StringUtil.isEmptyString(format)) {
					
					boolean contain = false;
					// A duplicate is not added again, and the existing entry is not reselected.
					for (String itemValue : mValues) {
						if (itemValue.equals(format)) {
							contain = true;
							break;
						}
					}

					if (!contain) {
						mValues.add(format);
						setValue(format);
						if (mIsAutoSave) {
							saveValues();
						}
						
						// On the empty-list path there is no list dialog to pick from, so the new
						// value is reported as OK at once; on the list path the reopened list
						// dialog reports the pick instead.
						if (!showInput) {
							for (final OnInputListener<String> listener : mInputListeners) {
								listener.onOk(getValue());
							}
						}
					}
						
					if (dialogInterface != null) {
						dialogInterface.dismiss();
					}
					
					if (showInput) {
						showInput();
					}
						
					// Null means the value was accepted; rejected input gets the wrong-format
					// string instead.
					return null;
				} else {
					return mContext.getString(R.string.wrong_format);
				}
			}
		});
	}

	/**
	 * Called after the stored list is rewritten, with the spinner and its preferences key.
	 */
	public interface ListChangeListener {
		void onChanged(EditableInputSpinner spinner, String name);
	}
}
