/*
 * Launches MainActivity through the shared DeviceTest helpers and checks what one start leaves
 * behind: the first screen, the status notification, the scheduled alarms, a launch count and
 * where the ad banner sits. The second test changes two inputs, a saved preference and a running
 * process, and checks that the notification and the alarms then stay away.
 */
package com.dorvirix.ultrataskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends DeviceTest {

    @Test
    public void launchShowsTasksNotificationAlarmsAndAd() throws Exception {
        // The checks below read views, notifications and alarms straight after launch(), so
        // everything they test must be done during start-up.
        MainActivity activity = launch().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaceholderFragment);
        assertEquals("Tasks", activity.getSupportActionBar().getTitle());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification("UTK_notification", 1));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two alarms: ReceiversTest finds one for Tasks_Receiver and one for Cache_Receiver among
        // those a launch sets.
        assertEquals(2, alarms.size());
        // The count is 1 because Robolectric gives each test fresh preferences, so this is the
        // first launch.
        assertEquals(1, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        // MainActivity.adView is static, so the check is on the banner held there, which the Tasks
        // screen places in its button row.
        assertSame(activity.findViewById(R.id.layButtons), (LinearLayout) MainActivity.adView.getParent());
    }

    @Test
    public void noNotificationWhenOffAndNoAlarmsWhileRemoteRuns() throws Exception {
        // commit() writes synchronously, so the value is saved before launch() reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification", false).commit();
        // A process running under this app's ':remote' name is listed before launch; the last
        // assertion expects no alarm scheduled while it runs.
        run(999, "com.dorvirix.ultrataskmanager:remote", 1000);
        launch();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification("UTK_notification", 1));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
