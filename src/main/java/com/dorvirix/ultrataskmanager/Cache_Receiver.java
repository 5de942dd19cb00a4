/*
 * Handles the cache reminder alarm by posting a notification that opens MainActivity, then setting
 * the next alarm, so each alarm schedules its successor. The next alarm is at noon a number of
 * days later, taken from cache_reminder_list, or one calendar month later when that value is 30.
 * With cache_reminder off, the method returns before rescheduling, which ends the chain.
 */
package com.dorvirix.ultrataskmanager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

/**
 * 
 * @category alarma del recordatorio de cache (proceso :remote): avisa de limpiar la cache y
 * programa la siguiente alarma
 *
 */
public class Cache_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.getBoolean("cache_reminder", true)) {
            return;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.notificationCacheText))
                        .setAutoCancel(true);
        Intent resultIntent = new Intent(context, MainActivity.class);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same tag and id replaces the previous reminder instead of adding
        // another.
        mNotificationManager.notify("UTK_cache", 2, mBuilder.build());

        // Siguiente alarma a mediodía: un día, una semana o un mes después
        int intFreqCache = Integer.parseInt(sp.getString("cache_reminder_list", "7"));
        // The time is moved to 12:00:00 today before the interval is added: a run at 09:00 on the
        // 10th with the default of 7 sets the next alarm for 12:00 on the 17th. Milliseconds are
        // left as they are.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // 30 is taken as a calendar month, so a run on 31 January lands on the last day of
        // February.
        if (intFreqCache == 30) {
            c.add(Calendar.MONTH, 1);
        } else {
            c.add(Calendar.DAY_OF_MONTH, intFreqCache);
        }
        // Same request code and target as any earlier registration, so with FLAG_UPDATE_CURRENT
        // this alarm replaces a pending one rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2,
                new Intent(context, Cache_Receiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
    }
}
