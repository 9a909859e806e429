/*
 * Single-choice text field backed by an ordered list of strings, with an arrow sprite at its right
 * edge. The selection is kept as an index into that list. setValue maps a string to its index, and
 * setSelectedIndex updates the index, the shown text and the value together before notifying
 * listeners. showInput opens a list dialog whose pick goes through setSelectedIndex before
 * listeners get onOk.
 */
package com.core.engine.controls.input;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.core.R;
import com.core.engine.activities.BaseActivity;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.utils.PositionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class InputSpinner extends AbstractInput<String> {

	private final Sprite mArrow;
	private final float mArrowOffsetX;
	protected final List<String> mValues = new ArrayList<String>();
	/**
	 * Index into mValues; it is meaningful only while the list is non-empty.
	 */
	private int mSelected = 0;
	protected final String mTitle;

	public InputSpinner(BaseActivity context, String title,
			String[] values, ITiledTextureRegion textureInput,
			ITextureRegion arrowTexture, float arrowOffsetX, IFont font,
			float textVerticalOffset) {
		super(context, 0, 0, textureInput, font, textVerticalOffset);

		mTitle = title;

		if (values != null) {
			Collections.addAll(mValues, values);
		}

		mArrowOffsetX = arrowOffsetX;
		mArrow = new Sprite(0, 0, arrowTexture,
				this.mContext.getVertexBufferObjectManager());
		attachChild(mArrow);
		// Re-applying the current width after the arrow is attached places the arrow and narrows
		// the text area to leave room for it.
		setWidth(getWidth());
		if (mValues.size() > 0) {
			setValue(mValues.get(0));
		}
	}

	/**
	 * The previous value is kept by its string. If it is absent from the new list, the index is
	 * left as it was.
	 */
	public void setValues(String[] values) {
		final String value = getValue();
		mValues.clear();
		Collections.addAll(mValues, values);
		setValue(value);
	}
	
	@Override
	public String getText() {
		// Requires a non-empty list with mSelected in range.
		return mValues.get(mSelected);
	}

	@Override
	public void setValue(String value) {
		if (value != null) {
			final int size = mValues.size();
			for (int i = 0; i < size; i++) {
				final String current = mValues.get(i);
				if (current.equals(value)) {
					setSelectedIndex(i);
					return;
				}
			}
		} else {
			// Null re-selects the current index, which refreshes the text and fires a change
			// notification.
			setSelectedIndex(mSelected);
		}
	}

	@Override
	public Validator<String> getDefaultValidator() {
		return new Validator<String>() {
			@Override
			public String validate(String value) {
				// Identity: every value passes, and null stays null.
				return value;
			}
		};
	}

	@Override
	public String getDefaultValue() {
		return getValue();
	}
	
	@Override
	protected void setContentPosition() {
		PositionUtil.alignInsideHeight(mText, mScroller.getVisibleHeight(),
				VerticalAlignment.Middle);
	}

	@Override
	protected void showInput() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mTitle);
		final String[] values = new String[mValues.size()];
		mValues.toArray(values);
		builder.setItems(values, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int item) {
				setSelectedIndex(item);
				for (final OnInputListener<String> listener : mInputListeners) {
					listener.onOk(getValue());
				}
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

	public void setWidth(float value) {
		super.setWidth(value);
		// mArrow is null until the constructor assigns it, so any earlier call skips the arrow
		// layout.
		if (mArrow != null) {
			PositionUtil.alignWithParent(mArrow, HorizontalAlignment.Right,
					mArrowOffsetX, VerticalAlignment.Middle, 0);
			// The text gets the width left after the arrow and its offset; for example 200 - 24 -
			// 8 = 168.
			mScroller.setVisibleWidth(value - mArrow.getWidth() - mArrowOffsetX);
		}
	}
	
	public void setSelectedIndex(final int index) {
		// Does nothing on an empty list. Otherwise the index must be within the list.
		if (!mValues.isEmpty()) {
			// The old value is read from the list only while the old index still fits, since
			// setValues may have shrunk the list.
			String oldValue = mSelected < mValues.size() ? mValues.get(mSelected) : getValue();
			String newValue = mValues.get(index);
			mSelected = index;
			mText.setText(newValue);
			mValue = newValue;
			notifyChanges(oldValue, newValue);
		}
	}
}
