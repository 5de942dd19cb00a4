/*
 * Checks the two alarm receivers that a launch schedules: Tasks_Receiver, which auto-kills running
 * apps, and Cache_Receiver, which posts a cache reminder. Setup installs and runs four apps, marks
 * two of them as ignored in the app's database and launches once so that both alarms exist. fire()
 * sends a receiver's alarm, lets the broadcast run and returns any new alarm the receiver set. The
 * tests then read the kills, the notifications and that next alarm.
 */
package com.dorvirix.ultrataskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends DeviceTest {

    /**
     * Read by alarmFor after setup has scheduled the alarms.
     */
    private AlarmManager alarmManager;

    @Before
    public void setUpAlarms() throws Exception {
        // The one app that auto-kill takes comes first, this app last: ShadowActivityManager keeps the last package killed.
        String[][] apps = {{"com.example.notes", "Notes"}, {"com.example.mail", "Mail"},
                {"com.example.chat", "Chat"}, {"com.android.phone", "Phone"}};
        for (int i = 0; i < apps.length; i++) {
            install(apps[i][0], apps[i][1], 0, 0);
            // Pids 200 to 203, in the order of apps.
            run(200 + i, apps[i][0], 1000);
        }
        processes.add(processes.remove(0));
        dbManager manager = new dbManager(app);
        // Two ignorados rows are added, tipo 1 for mail and tipo 2 for chat; the auto-kill test
        // expects neither app to be killed.
        manager.ejecutarBatch("INSERT INTO ignorados(pname, tipo) VALUES('com.example.mail', 1);");
        manager.ejecutarBatch("INSERT INTO ignorados(pname, tipo) VALUES('com.example.chat', 2);");
        manager.cerrar();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Launching schedules both receivers' alarms, which every test here fires.
        launch();
    }

    /** Fires the alarm that MainActivity set for this receiver, and returns the next one that the receiver set. */
    private ShadowAlarmManager.ScheduledAlarm fire(Class<?> receiver) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(receiver);
        // send() only queues the broadcast; idling the main looper delivers it to the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(receiver);
        // The two alarms are compared by identity: if the receiver set no new alarm, the fired one
        // is found again and null is returned.
        return next != alarm ? next : null;
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Matches on the receiver class in the PendingIntent's saved intent and returns the
            // first match in the schedule, or null if there is none.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void autoKillKillsOnlyOfferedAppsAndSetsNextAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm next = fire(Tasks_Receiver.class);
        // Notes comes first in kill order, so any later kill of another package would replace this
        // value; notes being the last package killed means it was the only one.
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
        // The next run is expected 15 * 60 * 1000 = 900000 ms from now, within two minutes either
        // way.
        assertEquals(Calendar.getInstance().getTimeInMillis() + 15 * 60 * 1000, next.getTriggerAtMs(), 2 * 60 * 1000.0);
    }

    @Test
    public void autoKillOffKillsNothing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("task_autokill", false).commit();
        // With auto-kill off the receiver sets no further alarm, so fire() returns null.
        assertNull(fire(Tasks_Receiver.class));
        assertNull(shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void cacheReminderNotifiesAndSetsNextAlarm() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = fire(Cache_Receiver.class);
        Notification notification = shadowOf(nm).getNotification("UTK_cache", 2);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.add(Calendar.DAY_OF_MONTH, 7);
        // Setting the hour to 12 keeps the current minutes and seconds, so a one-hour tolerance
        // covers the gap to the receiver's time seven days on.
        assertEquals(noon.getTimeInMillis(), next.getTriggerAtMs(), 60 * 60 * 1000.0);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cache_reminder", false).commit();
        nm.cancelAll();
        // With the reminder off the receiver neither notifies nor reschedules.
        assertNull(fire(Cache_Receiver.class));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
