package com.core.engine.controls.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker whose year can be capped; the month and day stay free within the last year.
 */
public class RangeDatePickerDialog extends DatePickerDialog {

	public RangeDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}

	public void setMaxYear(int year) {
		Calendar max = Calendar.getInstance();
		max.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
		getDatePicker().setMaxDate(max.getTimeInMillis());
	}
}
