/*
 * Date field that shows its value in the shared date format and edits it through a range-limited
 * date picker dialog. One Calendar serves the field's whole lifetime. showInput loads the current
 * value into it, the picker callback writes the chosen year, month and day back into it, and
 * setValue stores the result and notifies listeners. Listeners get onOk after a pick and onCancel
 * when the dialog closes without one.
 */
package com.core.engine.controls.input;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.core.Constants;
import com.core.engine.activities.BaseActivity;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.dialog.RangeDatePickerDialog;
import com.core.engine.utils.PositionUtil;

import java.util.Calendar;
import java.util.Date;

import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class InputDate extends AbstractInput<Date>{
	
	private final Calendar mCalendar = Calendar.getInstance();
	/**
	 * Zero means the year has no upper limit.
	 */
	private int mMaxYear;

	public InputDate(final BaseActivity context,
			final ITiledTextureRegion textureInput,
			final IFont font, float textVerticalOffset) {
		super(context, 0, 0, textureInput, font, textVerticalOffset);
	}

	public void setMaxYear(int year) {
		mMaxYear = year;
	}
	
	@Override
	protected void setContentPosition() {
		PositionUtil.alignInsideHeight(mText, mScroller.getVisibleHeight(),
				VerticalAlignment.Middle);
	}
	
	@Override
	public String getText() {
		return mValue != null ? Constants.DATE_FORMAT.format(mValue) : "";
	}

	@Override
	public void setValue(Date value) {
		Date oldValue = mValue;
		mValue = value;
		mText.setText(getText());
		notifyChanges(oldValue, value);
	}

	@Override
	public void showInput() {
		
		// With no value, the picker starts from the calendar's current time, which is the
		// construction time until a date has been picked. mValue is set directly, so no change is
		// notified and the text is not refreshed.
		if(mValue == null) {
			mValue = mCalendar.getTime();
		}
		
		mCalendar.setTime(mValue);
		
		// A value in a year after the limit opens the picker on the limit year, keeping its month
		// and day.
		int year = mMaxYear != 0 ? Math.min(mCalendar.get(Calendar.YEAR), mMaxYear) : mCalendar.get(Calendar.YEAR);
		
		// A one-element array lets the anonymous listeners share a mutable flag; a dismissal after
		// onDateSet then skips the cancel report.
		final boolean[] dateSet = {false};
		
		RangeDatePickerDialog dialog = new RangeDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day change, so the time of day carried over from the
				// previous value stays.
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateSet[0] = true;
				setValue(mCalendar.getTime());
				for (final OnInputListener<java.util.Date> listener : mInputListeners) {
					listener.onOk(getValue());
				}
			}
		}, year, mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		
		if (mMaxYear != 0) {
			dialog.setMaxYear(mMaxYear);
		}
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on any dismissal of the dialog; a cancel is reported only when no date was set.
				if (!dateSet[0]) {
					for (final OnInputListener<java.util.Date> listener : mInputListeners) {
						listener.onCancel();
					}
				}
			}
		});
		
		dialog.show();
	}

	@Override
	public Validator<Date> getDefaultValidator() {
		return new Validator<Date>() {
			@Override
			public String validate(Date value) {
				// Rejects null and a date equal to the current instant to the millisecond; any
				// other date passes as its formatted text.
				return value != null && !value.equals(new Date()) ? Constants.DATE_FORMAT
						.format(value) : null;
			}
		};
	}

	@Override
	public Date getDefaultValue() {
		return new Date();
	}
}
