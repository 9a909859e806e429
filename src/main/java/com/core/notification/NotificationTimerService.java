/*
 * Turns Notification records into AlarmManager alarms, and turns each alarm that fires into a
 * posted system notification. Callers create an instance with a context to schedule, query or
 * cancel. Each alarm starts this class as a service, and its onStartCommand posts the notification
 * from the intent's extras. The notification id is the key throughout: it is the request code of
 * both pending intents and the id passed to notify, so one id holds at most one alarm and one
 * shown notification.
 */
package com.core.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.core.R;
import com.core.db.dto.Notification;
import com.core.engine.activities.StartActivity;
import com.core.engine.utils.LogUtil;

import java.text.MessageFormat;
import java.util.List;

/**
 * Schedules local notifications with the AlarmManager, one alarm per notification id, and, started
 * by the alarm, posts the notification. Tapping it opens StartActivity with the notification's
 * extras, which notifFromIntent reads back.
 */
public class NotificationTimerService extends Service {
	private static final String EXTRA_ID = "notificationId";
	private static final String EXTRA_TAG = "notificationTag";
	private static final String EXTRA_TITLE = "notificationTitle";
	private static final String EXTRA_MESSAGE = "notificationMessage";
	private static final String CHANNEL_ID = "bonus";

	/**
	 * The service itself when the system creates it, otherwise the caller's context.
	 */
	private final Context mContext;

	public NotificationTimerService() {
		mContext = this;
	}

	public NotificationTimerService(Context context) {
		mContext = context;
	}

	/**
	 * Never null: an intent that did not come from a notification gives one with a null tag.
	 */
	public static Notification notifFromIntent(Intent intent) {
		Notification notification = new Notification();
		if (intent != null) {
			// Missing extras give id 0 and null texts; the fire date is not carried in the intent
			// and stays null.
			notification.setId(intent.getIntExtra(EXTRA_ID, 0));
			notification.setTag(intent.getStringExtra(EXTRA_TAG));
			notification.setTitle(intent.getStringExtra(EXTRA_TITLE));
			notification.setMessage(intent.getStringExtra(EXTRA_MESSAGE));
		}
		return notification;
	}

	public void scheduleNotifications(List<Notification> notifications) {
		for (Notification notification : notifications) {
			scheduleTimer(notification);
		}
	}

	public void scheduleTimer(Notification notification) {
		LogUtil.d(this, MessageFormat.format("Scheduling {0}", notification));
		Intent intent = new Intent(mContext, NotificationTimerService.class)
				.putExtra(EXTRA_ID, notification.getId())
				.putExtra(EXTRA_TAG, notification.getTag())
				.putExtra(EXTRA_TITLE, notification.getTitle())
				.putExtra(EXTRA_MESSAGE, notification.getMessage());
		// The same request code with an intent that differs only in its extras gives the same
		// PendingIntent, which FLAG_UPDATE_CURRENT refreshes; setting an alarm for it replaces the
		// earlier alarm for that id.
		PendingIntent pendingIntent = PendingIntent.getService(mContext, notification.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The fire date must be non-null; RTC_WAKEUP takes wall-clock time and wakes the device.
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, notification.getFireDate().getTime(), pendingIntent);
	}

	public boolean isActive(int notifId) {
		return findTimer(notifId) != null;
	}

	public void removeNotifications(int[] ids) {
		for (int id : ids) {
			PendingIntent pendingIntent = findTimer(id);
			if (pendingIntent != null) {
				getAlarmManager().cancel(pendingIntent);
				// Cancelling the PendingIntent as well makes a later findTimer return null, so
				// isActive turns false.
				pendingIntent.cancel();
			}
		}
	}

	public void clearNotificationAtBar() {
		// Removes shown notifications only; scheduled alarms stay.
		getNotificationManager().cancelAll();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			show(notifFromIntent(intent), intent);
		}
		// stopSelf(startId) stops the service only if no later start request has arrived, so each
		// of several overlapping alarms is handled.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void show(Notification notification, Intent extras) {
		LogUtil.d(this, MessageFormat.format("Showing {0}", notification));
		// Copying the alarm intent's extras lets StartActivity read the notification back with
		// notifFromIntent. CLEAR_TOP with SINGLE_TOP reuses a running StartActivity on top instead
		// of stacking another one.
		Intent open = new Intent(this, StartActivity.class).putExtras(extras)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, notification.getId(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
		NotificationManager manager = getNotificationManager();
		android.app.Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
			// Creating an existing channel again does not change the sound it was first given.
			manager.createNotificationChannel(channel);
			builder = new android.app.Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new android.app.Notification.Builder(this).setSound(sound);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(notification.getTitle())
				.setContentText(notification.getMessage()).setContentIntent(contentIntent).setAutoCancel(true);
		manager.notify(notification.getId(), builder.build());
	}

	/**
	 * Intent matching ignores extras, so a bare intent with the same request code finds the
	 * scheduled one; FLAG_NO_CREATE returns null instead of making a new one.
	 */
	private PendingIntent findTimer(int notifId) {
		return PendingIntent.getService(mContext, notifId, new Intent(mContext, NotificationTimerService.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
