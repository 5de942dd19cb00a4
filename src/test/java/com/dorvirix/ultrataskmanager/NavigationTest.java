/*
 * Drives MainActivity through its drawer sections, settings menu, About buttons and back key, and
 * checks the titles, views, started intents, toasts and analytics log lines each step produces.
 * Every test begins with launch(). section() and click() are given a drawer index or a button's
 * text. getNextStartedActivity consumes one started intent per call, so each click is followed by
 * exactly one read.
 */
package com.dorvirix.ultrataskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.app.NotificationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends DeviceTest {

    @Test
    public void drawerShowsEachSectionWithItsTitleAndScreenHit() throws Exception {
        MainActivity activity = launch().get();
        // Index 1 is Cache and index 2 is About, as the titles asserted below show.
        section(activity, 1);
        assertEquals("Cache", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.lvCacheApps) != null);
        section(activity, 2);
        assertEquals("About", activity.getSupportActionBar().getTitle());
        TextView others = (TextView) activity.findViewById(R.id.txtOtherApps);
        assertTrue(others.getMovementMethod() instanceof LinkMovementMethod);
        // Exactly one link span must be in the other-apps text; LinkMovementMethod is what makes
        // it clickable.
        assertEquals(1, ((Spanned) others.getText()).getSpans(0, others.length(), URLSpan.class).length);
        // The shared ad banner also moves into the About screen's button row.
        assertSame(activity.findViewById(R.id.layButtons), MainActivity.adView.getParent());

        assertEquals(3, ShadowLog.getLogsForTag("Tracker").size());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(2).msg.endsWith("screenview About"));
        MyApplication application = (MyApplication) activity.getApplication();
        // getTracker caches one Tracker per TrackerName: the same name gives the same object, and
        // another name gives a different one.
        assertSame(application.getTracker(MyApplication.TrackerName.ABOUT_TRACKER),
                application.getTracker(MyApplication.TrackerName.ABOUT_TRACKER));
        assertNotSame(application.getTracker(MyApplication.TrackerName.ABOUT_TRACKER),
                application.getTracker(MyApplication.TrackerName.TASK_TRACKER));
    }

    @Test
    public void settingsShowPreferencesAndNextLaunchReadsThem() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The menu item only starts SettingsActivity, so the test builds that activity itself from
        // the started intent to inspect it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        for (String key : new String[] {"notification", "task_autokill", "task_autokill_freq", "cache_reminder",
                "cache_reminder_list", "tasks_filter"}) {
            assertTrue(key, settings.findPreference(key) != null);
        }
        assertEquals("notification", settings.getPreferenceScreen().getPreference(0).getKey());
        // Clicking row 0, the notification preference, flips it, and the assertion then reads it
        // as false.
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification", true));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared first, so the null check below can only pass if the new launch
        // reads the saved false and posts none.
        nm.cancelAll();
        launch();
        assertNull(shadowOf(nm).getNotification("UTK_notification", 1));
    }

    /**
     * Registers a handler for ACTION_VIEW on this exact uri, so that, with activity checking on,
     * such an intent resolves instead of failing.
     */
    private void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void aboutButtonsOpenStoreShareAndNetworks() throws Exception {
        MainActivity activity = launch().get();
        section(activity, 2);
        // With activity checking on, starting an intent that nothing handles fails; this is what
        // sends the Rate button to its error toast.
        shadowOf(app).checkActivities(true);
        String store = "details?id=com.dorvirix.ultrataskmanager";
        click(activity, "Rate");
        // No handler is registered yet, so the failed start ends in this toast.
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
        handles("https://play.google.com/store/apps/" + store);
        click(activity, "Rate");
        // With only the web handler registered, Rate opens the Play Store web page.
        assertEquals("https://play.google.com/store/apps/" + store, shadowOf(activity).getNextStartedActivity().getDataString());
        handles("market://" + store);
        click(activity, "Rate");
        // Once the market scheme is also handled, Rate opens it instead of the web page.
        assertEquals("market://" + store, shadowOf(activity).getNextStartedActivity().getDataString());
        // Activity checking is turned off again so Share and the network buttons can start without
        // registered handlers.
        shadowOf(app).checkActivities(false);

        click(activity, "Share");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        String[] buttons = {"Facebook", "Twitter", "Google+"};
        String[] sites = {"https://www.facebook.com", "https://twitter.com", "https://plus.google.com"};
        // Each network button must open its site; the two arrays are matched by index.
        for (int i = 0; i < 3; i++) {
            click(activity, buttons[i]);
            assertEquals(sites[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.salir), ShadowToast.getTextOfLatestToast());
        // Idling the main looper for 2100 ms lets the two-second window opened by the first press
        // run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // This press counts as a first press again, so the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes within two seconds of the previous one, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
