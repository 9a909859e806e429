/*
 * Checks, under Robolectric, that NotificationCenter turns a bonus list into alarms and that a
 * fired alarm leads back into the app. The helpers read the alarms the shadow AlarmManager holds
 * and decode the reminder carried by each alarm's saved intent, keyed by its id. The test
 * registers details for one bonus type and schedules three bonuses. It checks which ids are set,
 * their tags, a title and their hours, then runs NotificationTimerService on one alarm's intent
 * and inspects the notification it posts. It ends with cancelWelcomeBonus, then an empty list,
 * which must leave no alarm.
 */
package com.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.core.AppTest;
import com.core.engine.activities.StartActivity;
import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.utils.BonusDataHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationCenterTest extends AppTest {

    /** The alarms set, by notification id. */
    private static Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms(Application app) {
        // A TreeMap sorts the ids, so keySet().toString() below gives a fixed order; two alarms
        // with one id would leave only the later one here.
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.put(reminder(alarm).getId(), alarm);
        }
        return alarms;
    }

    private static Intent intent(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static com.core.db.dto.Notification reminder(ShadowAlarmManager.ScheduledAlarm alarm) {
        return NotificationTimerService.notifFromIntent(intent(alarm));
    }

    @Test
    public void aBonusListSetsTheRemindersAndAFiredOneOpensTheCashierOnItsBonus() {
        Application app = RuntimeEnvironment.getApplication();
        BonusDataHelper.addBonusInfo(app, "qiwi", "{\"interval\":86400,\"title\":\"Бонус за QIWI\","
                + "\"messages\":[\"Пополните счёт через QIWI\"],\"sum\":500,\"payType\":\"qiwi\"}");
        NotificationCenter center = new NotificationCenter(app);
        center.scheduleRealBonus(List.of(new BonusData("eightdays1", 8 * 24 * 3600), new BonusData("unknown", -1),
                new BonusData("qiwi", -1)));

        Map<Integer, ShadowAlarmManager.ScheduledAlarm> set = alarms(app);
        // Eleven alarms: ids 11, 24 and 14 through 22; ids 12, 13 and 23 stay unset for this
        // input.
        assertEquals("[11, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24]", set.keySet().toString());
        assertEquals("cashier:eightdays1", reminder(set.get(24)).getTag());
        assertEquals("cashier:qiwi", reminder(set.get(14)).getTag());
        assertEquals("Бонус за QIWI", reminder(set.get(22)).getTitle());
        // Ids 14 to 16 must fall between 12:00 and 22:59 local time, ids 17 to 22 between 20:00
        // and 22:59; for example an alarm for id 17 at 19:30 fails.
        for (int id = 14; id <= 22; id++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(set.get(id).triggerAtTime);
            int hour = at.get(Calendar.HOUR_OF_DAY);
            assertTrue(id + " at " + at.getTime(), hour >= (id < 17 ? 12 : 20) && hour <= 22);
        }

        // Delivers alarm 14's saved intent straight to the service as if the alarm had fired; the
        // posted notification is then looked up under that same id.
        Robolectric.buildService(NotificationTimerService.class, intent(set.get(14))).create().startCommand(0, 1);
        android.app.Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(14);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cashier:qiwi", NotificationTimerService.notifFromIntent(open).getTag());

        center.cancelWelcomeBonus();
        assertFalse(center.isActive(11) || center.isActive(24));
        assertTrue(center.isActive(14));
        // Nine are left: ids 14 through 22.
        assertEquals(9, alarms(app).size());
        center.scheduleRealBonus(List.of());
        assertEquals(0, alarms(app).size());
    }
}
