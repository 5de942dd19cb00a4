/*
 * Checks the rating prompt through real MainActivity launches. It appears once the stored launches
 * and days pass the thresholds, its rate button opens the app's store page, and refusing keeps it
 * from showing again.
 */
package com.dorvirix.ultrataskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest extends DeviceTest {

    /**
     * Returns the last shown AlertDialog with the prompt's title, or null if none was shown.
     */
    private AlertDialog ratePrompt() {
        AlertDialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Rate this app".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                prompt = (AlertDialog) dialog;
            }
        }
        return prompt;
    }

    /** A first launch asks nothing; then launches enough with the first launch days back. */
    private MainActivity launchPastThresholds() throws Exception {
        launch();
        assertNull(ratePrompt());
        // Four stored launches plus the launch below make five, and a first launch four days back
        // passes the three-day wait.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 4)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
        return launch().get();
    }

    @Test
    public void promptShowsPastThresholdsAndRateOpensStore() throws Exception {
        MainActivity activity = launchPastThresholds();
        ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("market://details?id=com.dorvirix.ultrataskmanager",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noThanksNeverAsksAgain() throws Exception {
        launchPastThresholds();
        AlertDialog prompt = ratePrompt();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        drain();
        // Fifty launches pass the count threshold, so only the stored refusal can stop a new
        // prompt; the latest match must still be the old dialog.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 50).commit();
        launch();
        assertEquals(prompt, ratePrompt());
    }
}
