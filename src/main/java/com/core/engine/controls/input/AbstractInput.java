/*
 * Base class for a touchable input field drawn as a tiled sprite whose tile follows a State, with
 * its text label inside a scrolling child sized to the field. Releasing a touch on a visible field
 * calls callAction, which on the Android UI thread tells input listeners that input started. It
 * then either opens the subclass editor through showInput or, when input is disabled, shows a
 * message dialog whose OK button or cancellation reports onCancel. This class fires only onStart
 * and onCancel itself. The static validate runs a list of EditableComponent wrappers and gathers
 * their error messages.
 */
package com.core.engine.controls.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.core.R;
import com.core.engine.activities.BaseActivity;
import com.core.engine.controls.entity.ScrollingEntity;
import com.core.engine.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public abstract class AbstractInput<T> extends TiledSprite {
	protected final List<OnChangeListener<T>> mChangeListeners = new ArrayList<>();
	public interface OnChangeListener<T> {
		public void onChange(AbstractInput<T> sender, T oldValue, T newValue);
	}

	/**
	 * EditableComponent treats a non-null result of validate as passing.
	 */
	public abstract static class Validator<T> {
		private int mMessageId = 0;

		public Validator() {
		}

		public Validator(int messageId) {
			this.mMessageId = messageId;
		}

		public void setErrorMessageId(int messageId) {
			this.mMessageId = messageId;
		}

		public int getErrorMessageId() {
			// An id of 0 means unset and falls back to the default error message.
			return this.mMessageId == 0 ? R.string.default_error_message: this.mMessageId;
		}

		public abstract String validate(T value);
	}

	/**
	 * setState uses the ordinal as the tile index, so the field texture needs Normal, Red and
	 * Green as tiles 0, 1 and 2, and reordering these constants changes the drawn tile.
	 */
	public enum State {Normal, Red, Green}
	public static interface OnInputListener<T> {
		public void onStart();
		public void onOk(T newValue);
		public void onCancel();
	}

	public static interface OnTextInputListener {
		public String onSetValue(String value);
		public void onCancel();
	}

	// A listener may remove itself while being notified (the cashier's approve prompts do).
	protected final List<OnInputListener<T>> mInputListeners = new CopyOnWriteArrayList<>();
	protected boolean mCanInput = true;
	protected final Text mText;
	protected Validator<T> mValidator = null;
	protected String mTextInputTitle;
	protected String mTextInputHint;
	protected String mTextInputMessage;
	protected State mState;
	protected final ScrollingEntity mScroller;
	protected final BaseActivity mContext;
	protected T mValue;

	public AbstractInput(BaseActivity context, float pX, float pY, ITiledTextureRegion pTiledTextureRegion, IFont font, float pTextOffset) {
		super(pX, pY, pTiledTextureRegion, context.getVertexBufferObjectManager());
		this.mContext = context;
		this.mText = new Text(pTextOffset, 0, font, "", 1024, context.getVertexBufferObjectManager());
		// The scroller's viewport starts at the full texture region size, and the empty text's
		// size is the initial content size; setWidth later resizes the viewport.
		this.mScroller = new ScrollingEntity(0, 0, pTiledTextureRegion.getWidth(), pTiledTextureRegion.getHeight(), mText, mText.getWidth(), mText.getHeight());
		this.attachChild(mScroller);
		// These run before any subclass constructor body, so an override of setContentPosition
		// sees this class's fields assigned but not the subclass's own.
		setContentPosition();
		setState(State.Normal);
	}

	/**
	 * @return true if form has no validation errors else false
	 */
	public static boolean validate(Context context, List<EditableComponent<?, ? extends AbstractInput<?>>> components, OnValidateListener listener) {
		// Every component is validated, not only up to the first failure, so each one updates its
		// check mark; two failing components give their two messages joined by a newline.
		String message = "";
		for (EditableComponent<?, ? extends AbstractInput<?>> component :  components) {
			if (!component.validate()) {
				int messageId = component.getErrorMessageId();
				// EditableComponent returns the raw id it was built with, which may be 0.
				if (messageId == 0) messageId = R.string.default_error_message;
				if (!message.isEmpty()) message += "\n";
				message += context.getString(messageId);
			}
		}

		// Success means nothing was gathered; the listener hears only failures and may be null.
		boolean res = message.equals("");
		if (!res && listener != null) listener.onError(message);
		return res;
	}

	public static interface OnValidateListener {
		public void onError(String errorMessage);
	}

	public void addChangeListener(OnChangeListener<T> listener) {
		if (listener != null)
			this.mChangeListeners.add(listener);
	}

	public void addInputListener(OnInputListener<T> listener) {
		if (listener != null)
			this.mInputListeners.add(listener);
	}

	public void removeInputListener(OnInputListener<T> listener) {
		if (listener != null)
			this.mInputListeners.remove(listener);
	}

	public abstract String getText();
	public abstract T getDefaultValue();
	public abstract Validator<T> getDefaultValidator();
	protected abstract void showInput();
	protected abstract void setContentPosition();
	public abstract void setValue(T value);

	public void setCanInput(boolean canInput) {
		this.mCanInput = canInput;
	}

	public void setState(State state) {
		this.mState = state;
		// Changes only the drawn tile; no listener is notified.
		this.setCurrentTileIndex(state.ordinal());
	}

	public State getState() {
		return this.mState;
	}

	public ScrollingEntity getScroller() {
		return mScroller;
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		// Keeps the scroller's visible width equal to the field's new width.
		mScroller.setVisibleWidth(width);
	}

	public T getValue() {
		return this.mValue;
	}

	public void callAction() {
		// Posted to the Android UI thread because AlertDialog and other views must be created
		// there.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnInputListener<T> listener : mInputListeners) {
					listener.onStart();
				}

				if (mCanInput) {
					showInput();
				} else {
					// With input disabled, mTextInputMessage is shown instead of an editor;
					// dismissing from OK does not trigger the cancel listener, so each closing
					// path reports onCancel exactly once.
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(mTextInputMessage);

					alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							for (OnInputListener<T> listener : mInputListeners) {
								listener.onCancel();
							}
						}
					});

					AlertDialog dialog = alert.create();
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							for (OnInputListener<T> listener : mInputListeners) {
								listener.onCancel();
							}
						}
					});
					dialog.show();
				}
			}
		});
	}

	@Override
	public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
		if (this.isVisible() && sceneTouchEvent.isActionUp()) {
			callAction();
		}
		// Returning false leaves the touch unconsumed, so other touch areas can still receive it.
		return false;
	}

	protected void notifyChanges(T oldValue, T newValue) {
		if (!mChangeListeners.isEmpty()) {
			for (OnChangeListener<T> listener : mChangeListeners) {
				listener.onChange(this, oldValue, newValue);
			}
		}
	}

	protected void showTextInput(String value, boolean isPassword, boolean isEnter, boolean isNumber, final OnTextInputListener listener) {
		// Passes along the title, message and hint fields set by the subclass together with the
		// current text.
		AndroidUtil.showTextInput(mContext, mTextInputTitle, mTextInputMessage, mTextInputHint, value, isPassword, isEnter, isNumber, listener);
	}

	public void setValidator(Validator<T> validator) {
		this.mValidator = validator;
	}
}
