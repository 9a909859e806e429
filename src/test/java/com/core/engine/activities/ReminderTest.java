/*
 * Runs a bonus reminder from sign-in to the cashier. A first lobby signs in and waits for the
 * bonus texts. A pause and resume schedules the reminders again, and then the lobby is destroyed.
 * The test picks the alarm tagged for the qiwi cashier bonus, runs the notification service with
 * that alarm's saved intent, and opens a second lobby from the posted notification's content
 * intent. That lobby starts the cashier, whose bonus tap must leave the QIWI tab stored as the
 * last cashier tab.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.core.AppTest;
import com.core.R;
import com.core.notification.NotificationTimerService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Local bonus reminders: scheduled after sign-in, shown by the alarm, and opening the cashier on their bonus. */
public class ReminderTest extends AppTest {

    /**
     * Readiness is read from the saved successLogin flag rather than from SessionData. The intent
     * is null for a plain launch and carries the notification's extras for the second start.
     */
    private static ActivityController<StartActivity> lobby(Intent intent) {
        ActivityController<StartActivity> lobby = Robolectric.buildActivity(StartActivity.class, intent).setup();
        waitUntil("the lobby", () -> ((AtomicBoolean) field(lobby.get(), "mIsLoaded")).get() && !isWaiting(lobby.get())
                && lobby.get().getPreferences().getBoolean("successLogin", false), 60);
        return lobby;
    }

    @Test
    public void reminderOpensTheCashierOnItsBonus() {
        ActivityController<StartActivity> first = lobby(null);
        Context app = first.get().getApplicationContext();
        // The qiwi key in the BonusInfo preferences marks that the bonus texts have arrived.
        waitUntil("the bonus texts", () -> app.getSharedPreferences("BonusInfo", 0).contains("qiwi"), 10);
        // back in the app: the reminders are scheduled again, now with the bonus texts
        first.pause().resume();
        run(3);
        // The lobby is gone before the reminder fires, so the notification path runs without a
        // live activity.
        first.pause().stop().destroy();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = null;
        // Every scheduled alarm is scanned and only the one tagged cashier:qiwi is kept; if
        // several match, the last one wins. Its trigger time must lie in the future.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("cashier:qiwi".equals(intent.getStringExtra("notificationTag"))) {
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
                fired = intent;
            }
        }
        assertNotNull(fired);
        // The service is started with the alarm's saved intent, as if the alarm had gone off. The
        // notification it posts is taken as the first active one.
        Robolectric.buildService(NotificationTimerService.class, fired).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = manager.getActiveNotifications()[0].getNotification();
        assertEquals("Бонус за QIWI", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // the notification tapped
        StartActivity lobby = lobby(shadowOf(shown.contentIntent).getSavedIntent()).get();
        waitUntil("the cashier", () -> shadowOf(lobby).peekNextStartedActivity() != null, 10);
        // The recorded intent is not started on its own, so the cashier is built from it here.
        CashierActivity cashier = launch(CashierActivity.class, shadowOf(lobby).getNextStartedActivity());
        waitUntil("the bonus offer", () -> !sprites(cashier, R.drawable.button_get_bonus).isEmpty() && !isWaiting(cashier), 60);
        tapDrawable(cashier, R.drawable.button_get_bonus);
        assertEquals(CashierActivity.TAB_IN_QIWI, lobby.getPreferences().getInt("lastCashierTab", -1));
    }
}
