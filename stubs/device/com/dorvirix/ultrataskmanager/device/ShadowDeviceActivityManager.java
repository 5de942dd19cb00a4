/*
 * Stands in for the device: Robolectric 4.18.1 answers ActivityManager.getProcessMemoryInfo with
 * null. This shadow answers each pid's memory as a test or run sets it, and an empty MemoryInfo,
 * as a device does, for a pid with none set. Registered in robolectric.properties.
 */
package com.dorvirix.ultrataskmanager.device;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

    private static final Map<Integer, Debug.MemoryInfo> memoryByPid = new HashMap<>();

    public static void setProcessMemoryInfo(int pid, Debug.MemoryInfo memoryInfo) {
        memoryByPid.put(pid, memoryInfo);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            Debug.MemoryInfo memoryInfo = memoryByPid.get(pids[i]);
            result[i] = memoryInfo != null ? memoryInfo : new Debug.MemoryInfo();
        }
        return result;
    }
}
