/*
 * Free-text field that keeps the full string as its value but shows a masked or truncated copy.
 * Editing goes through the shared text input dialog. The dialog is prefilled with the current
 * value and set up by the password, enter and number flags. The entered text passes through the
 * validator if one is set, is stored with setValue and is reported to listeners with onOk. The
 * text is realigned within the visible height whenever the value, height or alignment changes.
 */
package com.core.engine.controls.input;

import android.widget.Toast;

import com.core.engine.activities.BaseActivity;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.StringUtil;

import org.andengine.entity.text.AutoWrap;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class InputText extends AbstractInput<String> {
	private boolean mIsPassword;
	private VerticalAlignment mVerticalAlignment = VerticalAlignment.Middle;
	private float mVerticalMargin = 0;
	/**
	 * Limits only what is shown; the stored value is never cut.
	 */
	private int mMaxCharacters = 24;
	private boolean mIsEnter = false;
	private boolean mIsNumber = false;

	public InputText(final BaseActivity context, final String title,
			final String message, final String hint, final ITiledTextureRegion textureInput,
			final IFont font, float textVerticalOffset) {
		super(context, 0, 0, textureInput, font, textVerticalOffset);
		mTextInputMessage = message;
		mTextInputTitle = title;
		mTextInputHint = hint;
	}

	@Override
	public String getText() {
		// Returns the unmasked value, not the displayed text.
		return mValue;
	}

	@Override
	public void setValue(String value) {
		String oldValue = mValue;
		// Null is stored as an empty string.
		mValue = value == null ? "" : value;
		String display = mValue;
		if (isPassword() && mValue.length() > 0) {
			// Any non-empty password is shown as eight asterisks, so its length is not shown. The real
			// text is kept in mValue, and showInput prefills the dialog with it.
			display = "********";
		}
		// With the default limit of 24, a 30-character value shows only its first 24 characters.
		int span = Math.min(display.length(), mMaxCharacters);
		mText.setText(display.substring(0, span));

		setContentPosition();

		// Listeners get the raw argument, which may be null even though mValue became empty.
		notifyChanges(oldValue, value);
	}

	@Override
	public Validator<String> getDefaultValidator() {
		return new Validator<String>() {
			@Override
			public String validate(String value) {
				// Rejects null and any string that isEmptyString reports as empty.
				return value != null && !StringUtil.isEmptyString(value) ? value
						: null;
			}
		};
	}

	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	protected void setContentPosition() {
		PositionUtil.alignInsideHeight(mText, mScroller.getVisibleHeight(),
				mVerticalAlignment != null ? mVerticalAlignment
						: VerticalAlignment.Middle, mVerticalMargin);
	}

	public void setHeight(float value) {
		super.setHeight(value);
		setContentPosition();
	}

	@Override
	protected void showInput() {
		showTextInput(mValue, isPassword(), isEnter(), isNumber(), new OnTextInputListener() {

			@Override
			public void onCancel() {
				for (final OnInputListener<String> listener : mInputListeners) {
					listener.onCancel();
				}
			}

			@Override
			public String onSetValue(String value) {
				// A rejected value shows the validator's error as a toast and leaves the value
				// unchanged. Null is returned in every case.
				if (mValidator != null) {
					String validValue = mValidator.validate(value);
					if (validValue != null) {
						setValue(validValue);
						for (final OnInputListener<String> listener : mInputListeners) {
							listener.onOk(validValue);
						}
					} else {
						Toast.makeText(mContext, mValidator.getErrorMessageId(), Toast.LENGTH_LONG).show();
					}
				} else {
					setValue(value);
					for (final OnInputListener<String> listener : mInputListeners) {
						listener.onOk(value);
					}
				}
				
				return null;
			}
		});
	}
	
	public boolean isPassword() {
		return mIsPassword;
	}

	public void setPassword(boolean isPassword) {
		mIsPassword = isPassword;
	}

	public void setVerticalAlignment(VerticalAlignment value, float verticalOffset) {
		mVerticalAlignment = value;
		mVerticalMargin = verticalOffset;
		setContentPosition();
	}
	
	public void setMaxCharacters(int value) {
		mMaxCharacters = value;
		// Also turns on word wrapping at the width at the time of this call minus 30.
		mText.setAutoWrap(AutoWrap.WORDS);
		mText.setAutoWrapWidth(getWidth() - 30);
	}

	public boolean isEnter() {
		return mIsEnter;
	}

	public void setEnter(boolean isEnter) {
		mIsEnter = isEnter;
	}

	public boolean isNumber() {
		return mIsNumber;
	}

	public void setNumber(boolean isNumber) {
		mIsNumber = isNumber;
	}
	

	public void setMessage(String message) {
		mTextInputMessage = message;
	}
}
