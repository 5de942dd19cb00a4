/*
 * Reads device memory and network state through the system services of the stored context; each
 * call queries the system again, so the values are current when read.
 */
package com.dorvirix.ultrataskmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Formatter;

/**
 * 
 * @category funciones comunes: memoria del dispositivo y conexión
 *
 */
public class ClasePublica {

    private Context context;

    public ClasePublica(Context context) {
        this.context = context;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public int getTotalRAMKb() {
        // Converts bytes to kilobytes by integer division, then casts to int: 2000 MB of RAM gives
        // 2,048,000.
        return (int) (getMemoryInfo().totalMem / 1024);
    }

    public int getFreeRAMKb() {
        return (int) (getMemoryInfo().availMem / 1024);
    }

    /**
     * Formatted for display in the platform's size units, from the same totals the kilobyte
     * methods read.
     */
    public String getTotalRAM() {
        return Formatter.formatFileSize(context, getMemoryInfo().totalMem);
    }

    public String getFreeRAM() {
        return Formatter.formatFileSize(context, getMemoryInfo().availMem);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }
}
