package com.core.engine.utils;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DateUtil {
	/**
	 * Количество дней между датами
	 */
	public static int daysBetween(long date1, long date2) {
		// A zero timestamp on either side counts as no date and gives 0.
		if (date1 == 0 || date2 == 0) {
			return 0;
		}

		// The order of the arguments does not matter, because only the absolute difference is
		// used.
		long diff = date1 == date2 ? 0 : (date1 > date2 ? date1 - date2
				: date2 - date1);

		// The conversion truncates, so 36 hours gives 1 day.
		return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}

	/**
	 * Количество дней между датой из настроек и сегодняшним днём. Если даты в
	 * настройках нет (или она меньше 999), возвращает -1
	 */
	public static int daysBetweenWithCurrentDay(String prefParam,
			SharedPreferences preferences) {
		final int NEVER = -1;
		final int safeValue = 999;
		try {
			// getLong throws ClassCastException when the key holds a non-long value, which is
			// caught below as NEVER.
			final long lastLogin = preferences.getLong(prefParam, 0l);

			if (lastLogin == 0 || lastLogin < safeValue) {
				return NEVER;
			}

			return daysBetweenWithCurrentDay(lastLogin);
		} catch (ClassCastException cce) {
			return NEVER;
		}
	}

	public static int daysBetweenWithCurrentDay(long lastDay) {
		final long now = Calendar.getInstance().getTimeInMillis();
		return DateUtil.daysBetween(lastDay, now);
	}
}
