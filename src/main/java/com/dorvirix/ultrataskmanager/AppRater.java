/*
 * Counts app launches in a private preferences file and, once both the launch and day thresholds
 * are met, shows a three-button rating dialog. Each button writes back to the same file: rating or
 * refusing stops all later prompts, while postponing restarts the launch count.
 */
package com.dorvirix.ultrataskmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * 
 * @category pide valorar la aplicación tras varios usos y varios días
 *
 */
public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 5;

    /**
     * Call once per launch. The new count is stored before the thresholds are checked, so every
     * call counts even when no dialog appears; the context must be a MainActivity, because the
     * rate button casts it.
     */
    public static void app_launched(final Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // Cuenta los usos y guarda la fecha del primero
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", dateFirstLaunch).apply();

        // Both thresholds must be met: the fifth launch three or more days (259,200,000 ms) after
        // the first prompts, while a fifth launch two days after the first does not.
        if (launchCount < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < dateFirstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.rate_title));
        builder.setMessage(mContext.getString(R.string.rate_message));
        builder.setPositiveButton(mContext.getString(R.string.btnRate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("dontshowagain", true).apply();
                ((MainActivity) mContext).rateApp(null);
            }
        });
        // Más tarde: vuelve a contar los usos
        builder.setNeutralButton(mContext.getString(R.string.rate_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The first-launch date is kept, so after this reset only the launch count has to
                // climb back to five.
                prefs.edit().putLong("launch_count", 0).apply();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.rate_never), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("dontshowagain", true).apply();
            }
        });
        builder.show();
    }
}
