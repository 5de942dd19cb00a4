package com.dorvirix.ultrataskmanager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * 
 * @category alarma de autoTask (proceso :remote): finaliza las tareas que la lista de tareas
 * ofrece marcadas y programa la siguiente alarma
 *
 */
public class Tasks_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.getBoolean("task_autokill", true)) {
            return;
        }

        // En este proceso las variables de MainActivity están vacías: se leen de la base de datos
        // las ignoradas de ambos tipos.
        String strIgnorados = "";
        dbManager manager = new dbManager(context);
        Cursor curIgnorados = manager.cargarCursor("SELECT pname FROM ignorados");
        while (curIgnorados.moveToNext()) {
            strIgnorados = strIgnorados + ";" + curIgnorados.getString(0);
        }
        curIgnorados.close();
        manager.cerrar();

        int filtro = Integer.parseInt(sp.getString("tasks_filter", "1"));
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            String name = info.processName;
            boolean blnFiltrado = (filtro == 1 && name.contains("com.android"))
                    || ((filtro == 1 || filtro == 2) && (name.contains("com.sec.") || name.equalsIgnoreCase("system")));
            if (blnFiltrado || (strIgnorados + ";").contains(";" + name + ";") || name.equalsIgnoreCase(context.getPackageName())) {
                continue;
            }
            try {
                // Como en la lista de tareas, solo los procesos que son una aplicación instalada
                pm.getApplicationInfo(name, PackageManager.GET_META_DATA);
                am.killBackgroundProcesses(name);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Siguiente alarma, con el mismo PendingIntent que MainActivity
        int intFreqTask = Integer.parseInt(sp.getString("task_autokill_freq", "15"));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.MINUTE, intFreqTask <= 0 ? 1 : intFreqTask);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                new Intent(context, Tasks_Receiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
    }
}
