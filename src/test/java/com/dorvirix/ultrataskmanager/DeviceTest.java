/*
 * Builds a fake device with Robolectric shadows for the activity tests, starts MainActivity from
 * its launcher intent and waits for its background loads. Tests call install and run before launch
 * to shape the device, then section and click to drive the UI. Each step ends with drain, so
 * AsyncTask results reach the main thread before any assertion.
 */
package com.dorvirix.ultrataskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.dorvirix.ultrataskmanager.device.ShadowDeviceActivityManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A device with installed apps, running processes and memory, and MainActivity started from its launcher intent. */
public abstract class DeviceTest {

    protected Application app;
    protected ActivityManager am;
    protected final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    /**
     * The app's AsyncTasks run on this pool, so drain can see whether any are still running or
     * queued.
     */
    private ThreadPoolExecutor executor;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        executor = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // All AsyncTasks go to this pool instead of the default executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // These statics outlive any activity, so each test starts with no apps ignored.
        MainActivity.strIgnorados = "";
        MainActivity.strIgnoradosTemp = "";
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 2000 MB total and 500 MB available, so the memory figures shown are known in advance.
        memoryInfo.totalMem = 2000L * 1024 * 1024;
        memoryInfo.availMem = 500L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memoryInfo);
        // Every test starts with the app's own process listed, using 8000 KB.
        run(android.os.Process.myPid(), app.getPackageName(), 8000);
    }

    @After
    public void drainAfter() throws InterruptedException {
        drain();
    }

    /** An installed app with a label, a bitmap icon and its cache sizes in bytes. */
    protected void install(String pkg, String label, long cache, long externalCache) {
        // Marked as installed, with stats for the cache queries and an icon for the rows.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags |= ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /** A running process using pssKb of memory. */
    protected void run(int pid, String processName, int pssKb) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, pid, null);
        // Processes accumulate, and the whole list is passed again each time, so earlier processes
        // stay listed.
        processes.add(info);
        shadowOf(am).setProcesses(processes);
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        memoryInfo.otherPss = pssKb;
        ShadowDeviceActivityManager.setProcessMemoryInfo(pid, memoryInfo);
    }

    protected ActivityController<MainActivity> launch() throws InterruptedException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume; drain then lets its first
        // load finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        drain();
        return controller;
    }

    /** Runs the app's AsyncTasks and the main looper until the loads have finished. */
    protected void drain() throws InterruptedException {
        // Idles the looper so tasks can start and post, then waits briefly, until the pool has
        // nothing running or queued.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
        // One more idle delivers the results that the last tasks posted to the main thread after
        // they finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the navigation drawer, picks a section and waits for its load. Robolectric draws no frames, so the
     * drawer's slide is done without animation. */
    protected void section(MainActivity activity, int position) throws InterruptedException {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Clicks the item at that position the way a tap on the drawer list does; the idle lets
        // the activity handle the selection before the drawer closes.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        drawerLayout.closeDrawer(GravityCompat.START, false);
        drain();
    }

    /** Clicks the view showing this text, as a user does. */
    protected void click(MainActivity activity, String text) throws InterruptedException {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match, and fails with an exception if no view shows the text.
        views.get(0).performClick();
        drain();
    }

    protected static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads each adapter item as an AppInfo, so it works for both the task list and the
            // cache list.
            names.add(((AppInfo) list.getItemAtPosition(i)).appname);
        }
        return names;
    }
}
