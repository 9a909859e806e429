/*
 * Builds local bonus notifications, hands them to NotificationTimerService, and keeps flags and
 * counters in shared preferences. `scheduleRealBonus` drops pending welcome and real-type
 * notifications. It adds welcome notifications when the welcome bonus is listed, then gives
 * bonuses to the real types in rotation. Fire dates come from `calcFireDate`, which moves them
 * into each type's allowed hour range. A bonus is used only if it has bonus info and is still
 * alive at the fire time. Static helpers count shown notifications and record the foreground flag
 * without needing an instance.
 */
package com.core.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.core.db.dto.Notification;
import com.core.engine.server.entity.BaseBonusInfo;
import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.utils.BonusDataHelper;
import com.core.engine.utils.LogUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class NotificationCenter {
	public static final String WELCOME_BONUS_NAME = "eightdays1";
	public static final String DEMO_COINS_BONUS_NAME = "demoCoinsBonus";
	public static final String LVLUP_BONUS_NAME = "lvlupDefault";

	private NotificationTimerService service;
	private static final String LOG_TAG = "Notification Center";
	public static final String NOTIFICATION_SHOW_COUNT = "notificationShowCount";

	private static final String SETTINGS_NAME_LN = "localnotif";

	public static final String PREF_LOCAL_NOTIF_COUNT = "localNotifCount";

	public static final String NOTIFICATION_TAG = "notificationTag";

	private Context context;

	private final SharedPreferences pref;

	public NotificationCenter(Context context) {
		this.context = context;
		service = new NotificationTimerService(context);
		pref = getPreferences(context);
	}

	/**
	 * Opened in multi-process mode so values written by another process of the app are reloaded
	 * when read.
	 */
	private static SharedPreferences getPreferences(Context c) {
		return c.getSharedPreferences(SETTINGS_NAME_LN,
				Context.MODE_MULTI_PROCESS);
	}

	public void clearNotificationAtBar() {
		service.clearNotificationAtBar();
	}

	public boolean isActive(int notifId) {
		return service.isActive(notifId);
	}

	/**
	 * Moves the deadline back by the period; e.g. deadline in 3600 s with period 600 fires in 3000
	 * s.
	 */
	private Date fireFromDeadTime(Date deadTime, int periodSec) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(deadTime);
		calendar.add(Calendar.SECOND, -periodSec);
		return calendar.getTime();
	}

	public void cancelWelcomeBonus() {
		List<NotificationType> welcomeTypes = NotificationType.welcomeTypes();
		int[] ids = idsFromTypes(welcomeTypes);

		service.removeNotifications(ids);
	}

	/**
	 * All welcome and real type ids are removed first, and the rebuilt list is scheduled in one
	 * call at the end.
	 */
	public synchronized void scheduleRealBonus(List<BonusData> bonusDatas) {
		LogUtil.d(this, MessageFormat.format("scheduleRealBonus {0}", bonusDatas));

		List<NotificationType> realTypes = NotificationType.realTypes();
		List<NotificationType> welcomeTypes = NotificationType.welcomeTypes();

		List<Notification> notifications = new ArrayList<Notification>();
		int[] ids = idsFromTypes(welcomeTypes, realTypes);
		service.removeNotifications(ids);

		// Only the first welcome bonus in the list is used, because of the break.
		for (BonusData d : bonusDatas) {
			if (WELCOME_BONUS_NAME.equals(d.getSysName())) {
				LogUtil.d(this, MessageFormat.format("scheduleRealBonus schedule as welcome {0}", d));

				notifications.addAll(createWelcomeNotifications(d
						.getLeftSeconds()));
				break;
			}
		}

		// bonuses are taken in rotation across the notification types
		int rangeIndex = 0;
		// rangeIndex carries over between types, so each type starts after the bonus the previous
		// type took or last tried. E.g. three valid bonuses A, B, C and four types give A, B, C,
		// A. Welcome, info-less and expiring bonuses count as failed tries, and a type gives up
		// after as many tries as there are bonuses. An empty list schedules no real notifications.
		for (NotificationType nt : realTypes) {
			int iterationOverBonuses = 0;
			boolean needFindNextBonusForType = !bonusDatas.isEmpty();
			while (needFindNextBonusForType) {
				rangeIndex = checkRange(bonusDatas, rangeIndex);

				BonusData d = bonusDatas.get(rangeIndex++);
				LogUtil.d(this, MessageFormat.format("scheduleRealBonus process bonus {0}", d));

				if (WELCOME_BONUS_NAME.equals(d.getSysName())) {
					needFindNextBonusForType = true;
				} else {
					BaseBonusInfo info = BonusDataHelper.getBonusInfo(context,
							d.getSysName());
					if (info == null) {
						LogUtil.d(this, MessageFormat.format("scheduleRealBonus no info for bonus {0}", d));

						needFindNextBonusForType = true;
					} else {
						LogUtil.d(this, MessageFormat.format("scheduleRealBonus info for bonus {0}, info {1}", d, info));

						// Fires one type period from now, shifted into the type's hour range.
						Date fireAt = calcFireDate(nt, 0);
						boolean isWillLive = isWillLive(fireAt,
								d.getLeftSeconds());

						if (!isWillLive) {
							LogUtil.d(this, MessageFormat.format(
									"scheduleRealBonus bonus is dead  {0}, fire date {1} out of bonus life", d,
									fireAt));
							needFindNextBonusForType = true;
						} else {
							Notification notif = new Notification();
							notif.setId(nt.getId());
							// The tag joins the type tag and the bonus system name, so the same
							// type can tell bonuses apart.
							notif.setTag(nt.getTag() + ":" + d.getSysName());
							notif.setTitle(info.getTitle());
							notif.setMessage(getRandomItem(info.getMessages()));
							notif.setFireDate(fireAt);

							LogUtil.d(this, MessageFormat.format(
									"scheduleRealBonus bonus for type {0}, notif {1}", nt, notif));
							notifications.add(notif);
							needFindNextBonusForType = false;
						}
					}
				}

				if (needFindNextBonusForType) {
					iterationOverBonuses++;
				}
				if (iterationOverBonuses >= bonusDatas.size()) {
					// нет бонуса для типа
					needFindNextBonusForType = false;
				}
			}
		}
		service.scheduleNotifications(notifications);
	}

	/**
	 * One notification per welcome type whose fire time is still ahead; types with a period longer
	 * than the remaining time yield nothing.
	 */
	private List<Notification> createWelcomeNotifications(int leftTimeSec) {
		LogUtil.d(this, MessageFormat.format("scheduleRealBonus welcome leftTimeSec {0}", leftTimeSec));

		List<NotificationType> welcomeTypes = NotificationType.welcomeTypes();
		List<Notification> notifications = new ArrayList<Notification>();
		for (NotificationType nt : welcomeTypes) {
			Notification n = createWelcomeNotif(nt, leftTimeSec);
			if (n != null) {
				LogUtil.d(this, MessageFormat.format("scheduleRealBonus welcome {0}", n));
				notifications.add(n);
			}
		}
		return notifications;
	}

	/**
	 * Concatenates the ids of all lists in argument order into an array sized in a first pass.
	 */
	private int[] idsFromTypes(List<NotificationType>... types) {
		int size = 0;
		for (List<NotificationType> t : types) {
			size += t.size();
		}
		int[] ids = new int[size];
		int q = 0;

		for (List<NotificationType> t : types) {
			for (NotificationType type : t) {
				ids[q++] = type.getId();
			}
		}
		return ids;
	}

	/**
	 * Fires period seconds before the bonus ends and returns null when that moment has passed.
	 * E.g. left 7200 and period 3600 fire in 3600 s, while period 10800 gives null. Without bonus
	 * info, the type's own title and text are used.
	 */
	private Notification createWelcomeNotif(NotificationType nt, int leftTimeSec) {
		Calendar calendarDead = Calendar.getInstance();
		calendarDead.add(Calendar.SECOND, leftTimeSec);
		Date deadTime = calendarDead.getTime();
		Date fireTime = fireFromDeadTime(deadTime, nt.getPeriodSecond());
		Notification n = null;
		if (isFutureDate(fireTime)) {
			BaseBonusInfo info = BonusDataHelper.getBonusInfo(context,
					WELCOME_BONUS_NAME);
			n = new Notification();
			n.setId(nt.getId());
			n.setTag(nt.getTag());

			if (info != null) {
				n.setTitle(info.getTitle());
				n.setMessage(getRandomItem(info.getMessages()));
			} else {
				n.setMessage(nt.getText());
				n.setTitle(nt.getTitle());
			}
			n.setFireDate(fireTime);
		}
		return n;
	}

	/**
	 * Does nothing without demo bonus info; otherwise schedules one notification when its fire
	 * date is in the future.
	 */
	public void createDemoCoinsNotif() {
		BaseBonusInfo info = BonusDataHelper.getBonusInfo(context,
				DEMO_COINS_BONUS_NAME);
		if (info == null) {
			return;
		}
		Date fireDate = calcFireDate(NotificationType.DEMO_BONUS_24, 0);
		if (isFutureDate(fireDate)) {
			Notification n = new Notification();
			n.setId(NotificationType.DEMO_BONUS_24.getId());
			n.setTag(NotificationType.DEMO_BONUS_24.getTag());

			n.setTitle(info.getTitle());
			n.setMessage(getRandomItem(info.getMessages()));
			n.setFireDate(fireDate);
			service.scheduleTimer(n);
		}
	}

	private Notification createFunCumulativeNotif(NotificationType nt,
			int leftTimeSec) {
		Notification n = new Notification();
		n.setId(nt.getId());
		n.setTag(nt.getTag());

		n.setTitle(funPrefixByLevel(nt.getTitle()));
		n.setMessage(funPrefixByLevel(nt.getText()));

		// Fires one period plus leftTimeSec from now, moved into the type's hour range.
		n.setFireDate(calcFireDate(nt, leftTimeSec));
		return n;
	}

	private static final String MEGA_BONUS = "МЕГА БОНУС";
	private static final String SUPER_BONUS = "СУПЕР БОНУС";
	private static final int MEGA_BONUS_LVL = 4;
	private static final int SUPER_BONUS_LVL = 3;

	/**
	 * Fills {0} of the input with a bonus label chosen by the stored currentBonusLevel. Level 3 or
	 * below, including the default -1, gives the super label, and 4 gives the mega label. Higher
	 * levels or empty input return an empty string.
	 */
	private String funPrefixByLevel(String input) {
		if (!TextUtils.isEmpty(input)) {
			SharedPreferences sp = getPreferences(context);
			int current = sp.getInt("currentBonusLevel", -1);
			if (current <= SUPER_BONUS_LVL) {
				return MessageFormat.format(input, SUPER_BONUS);
			} else if (current == MEGA_BONUS_LVL) {
				return MessageFormat.format(input, MEGA_BONUS);
			}
		}
		return "";
	}

	private Date calcFireDate(NotificationType nt, int leftTimeSec) {

		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(new Date());
		currentCal.add(Calendar.SECOND, nt.getPeriodSecond() + leftTimeSec);
		Date d = currentCal.getTime();

		// Out-of-range dates move to the start hour of the allowed range.
		if (!isInRange(d, nt.getRangeHourFrom(), nt.getRangeHourTo())) {
			LogUtil.d(this, MessageFormat.format("calcFireDate is out of range {0}, {1}, {2}",
					d.toString(), nt.getRangeHourFrom(), nt.getRangeHourTo()));
			d = recalculationTime(d, nt.getRangeHourFrom(),
					nt.getRangeHourTo());
			LogUtil.d(this, MessageFormat.format("calcFireDate is out of range new date {0}",
					d.toString()));
		} else {
			LogUtil.d(this, MessageFormat.format("calcFireDate is in range {0}, {1}, {2}",
					d.toString(), nt.getRangeHourFrom(), nt.getRangeHourTo()));
		}

		return d;
	}

	/**
	 * A date before the start hour moves to the start hour, minute 0, on the same day; one after
	 * the end hour moves there on the next day. E.g. range 10–22: 07:30 becomes 10:00, and 23:15
	 * becomes 10:00 next day. Any other date is returned unchanged.
	 */
	private Date recalculationTime(Date dateCurent, int rangeHourFrom,
			int rangeHourTo) {
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(dateCurent);
		currentCal.set(Calendar.MINUTE, 0);
		currentCal.set(Calendar.HOUR_OF_DAY, rangeHourFrom);
		if (isBefore(dateCurent, rangeHourFrom)) {
			dateCurent = currentCal.getTime();
		} else if (isAfter(dateCurent, rangeHourTo)) {
			currentCal.add(Calendar.DAY_OF_MONTH, 1);
			dateCurent = currentCal.getTime();
		}
		return dateCurent;
	}

	private boolean isInRange(Date currentDate, int rangeHourFrom,
			int rangeHourTo) {
		// A 0–0 range means no restriction. Otherwise the hour must be at least the start hour and
		// before the end hour, or exactly on it at minute 0; e.g. with end 22, 22:00 passes but
		// 22:01 fails.
		if ((rangeHourFrom == 0 && rangeHourTo == 0)
				|| (isAfter(currentDate, rangeHourFrom) && isBefore(
						currentDate, rangeHourTo))) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isBefore(Date d, int hour) {
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(d);
		int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = currentCal.get(Calendar.MINUTE);
		return (currentHour < hour || (currentHour == hour && currentMinute == 0)) ? true
				: false;
	}

	/**
	 * Compares hours only, so 10:59 counts as after 10.
	 */
	private boolean isAfter(Date d, int hour) {
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(d);
		int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
		return (currentHour >= hour) ? true : false;
	}

	private boolean isFutureDate(Date d) {
		return d.getTime() > System.currentTimeMillis();
	}

	private boolean isWillLive(Date fire, int leftSec) {
		// -1 means the bonus never expires.
		if (leftSec == -1) {
			return true;
		}
		Date current = new Date();
		// Whole seconds from now until firing; e.g. firing in 3600 s with 3000 s left means the
		// bonus is dead.
		int fireAfterSec = (int) (((fire.getTime() - current.getTime()) / 1000));
		LogUtil.d(this, MessageFormat.format(
				"scheduleRealBonus isWillLive fireAfterSeconds {0} leftSeconds {1}",
				fireAfterSec, leftSec));
		return fireAfterSec < leftSec;
	}

	/**
	 * Returns an empty string for a null or empty array.
	 */
	private String getRandomItem(String[] arr) {
		String result = "";
		if (arr != null && arr.length > 0) {
			Random rand = new Random();
			int randomNum = rand.nextInt(arr.length);
			result = arr[randomNum];
		}
		return result;
	}

	/**
	 * Wraps an index past the end back to 0.
	 */
	private int checkRange(List l, int current) {
		return current >= l.size() ? 0 : current;
	}

	public void setTag(String tag) {
		// commit writes synchronously, so getTag sees the new value right after.
		pref.edit().putString(NOTIFICATION_TAG, tag).commit();
	}

	public String getTag() {
		return pref.getString(NOTIFICATION_TAG, null);
	}

	public void clearTag() {
		pref.edit().remove(NOTIFICATION_TAG).commit();
	}

	/**
	 * Read, increment and write on the count file; apply writes in the background.
	 */
	public static void incNotifCount(Context context) {
		SharedPreferences pref = NotificationCenter
				.getMultiProcessPref(context);
		int nCount = pref.getInt(NotificationCenter.NOTIFICATION_SHOW_COUNT, 0);
		{
			SharedPreferences.Editor ed = pref.edit();
			nCount += 1;
			ed.putInt(NotificationCenter.NOTIFICATION_SHOW_COUNT, nCount)
					.apply();
		}
		Log.d(NotificationCenter.LOG_TAG, MessageFormat.format(
				"notification counter={0}", nCount));
	}

	public static int getNotifCount(Context context) {
		SharedPreferences pref = NotificationCenter
				.getMultiProcessPref(context);
		int nCount = pref.getInt(NotificationCenter.NOTIFICATION_SHOW_COUNT, 0);
		return nCount;
	}

	public static void clearNotifCount(Context context) {
		SharedPreferences pref = NotificationCenter
				.getMultiProcessPref(context);
		{
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt(NotificationCenter.NOTIFICATION_SHOW_COUNT, 0).apply();
		}
	}

	private static SharedPreferences getMultiProcessPref(Context ctx) {
		return ctx.getSharedPreferences(
				NotificationCenter.PREF_LOCAL_NOTIF_COUNT,
				Context.MODE_MULTI_PROCESS);
	}

	private static final String APPLICATION_IS_RUNNING = "applicationIsRunning";

	/**
	 * Stored in the same file as the tag; isApplicationRunning reads false until this is called.
	 */
	public static void setApplicationForegroundStatus(Context ctx, boolean isForeground) {
		NotificationCenter.getPreferences(ctx).edit().putBoolean(
				APPLICATION_IS_RUNNING, isForeground).commit();

		LogUtil.d("Notification Center", "Application is foreground - "
				+ isForeground);
	}

	public static boolean isApplicationRunning(Context ctx) {
		return NotificationCenter.getPreferences(ctx).getBoolean(
				APPLICATION_IS_RUNNING, false);
	}

}
