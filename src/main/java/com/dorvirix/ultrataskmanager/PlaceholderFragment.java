/*
 * Shows one of three sections, picked by the section number argument: running processes with their
 * memory use, installed packages with their cache size, or an about page. For the first two,
 * onCreateView builds a ProgressDialog and starts a LoadApplications task that builds a list of
 * AppInfo in the background. onPostExecute stores that list in the static appList and in
 * MainActivity.appList, then ActualizarUI posts cargarTasks or cargarCache to myHandler, which
 * fills the ListView and the memory bar or cache total. The task touches the dialog and the host
 * only while mCallbacks, set in onAttach and cleared in onDetach, is not null. Every section first
 * detaches the single shared ad banner of MainActivity and then adds it to its own layout.
 */
package com.dorvirix.ultrataskmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class PlaceholderFragment extends Fragment {

    /**
     * Null until the tasks or cache section is first created. When it is not null, onCreateView
     * cancels it instead of starting another task. Because the instance is retained, the field
     * survives activity re-creation.
     */
    private LoadApplications appsTask = null;
    /**
     * The host activity, cast in onAttach and cleared in onDetach; onPreExecute, onPostExecute and
     * onCancelled check it before touching the dialog or the host.
     */
    private TaskCallbacks mCallbacks;
    /**
     * Bound to the looper of the thread that constructs the fragment; ActualizarUI posts both
     * list-filling runnables here.
     */
    final Handler myHandler = new Handler();
    /**
     * Static, so every instance shares it; written only in onPostExecute and read by both
     * runnables when they build their adapters.
     */
    private static List<AppInfo> appList;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static and replaced each time the tasks or cache view is created, so the task shows and
     * dismisses whichever dialog was built last.
     */
    private static ProgressDialog progress;
    /**
     * Formatted as value, a space, then unit by doInBackground in cache mode, and read by
     * cargarCache.
     */
    private static String strCacheTotal;
    /**
     * Raw byte total from the same pass; cargarCache unboxes it to choose the colour.
     */
    private static Long lngCacheTotalBytes;

    /**
     * Binds the process list and draws the memory bar as two TextViews, used on the left and free
     * on the right, whose widths split layRAM's current width.
     */
    final Runnable cargarTasks = new Runnable() {
        @Override
        public void run() {
            // Inicializamos el ListView
            lvaTasksApps adaptador = new lvaTasksApps(getActivity(), appList);
            ListView lvTasksApps = (ListView) getActivity().findViewById(R.id.lvTasksApps);
            ClasePublica cPub = new ClasePublica(getActivity());

            lvTasksApps.setAdapter(adaptador);
            // Registramos el menú contextual
            registerForContextMenu(lvTasksApps);

            int intTotal = cPub.getTotalRAMKb();
            int intFree = cPub.getFreeRAMKb();
            RelativeLayout layRAM = (RelativeLayout) getActivity().findViewById(R.id.layRAM);
            int intWidth = layRAM.getWidth();
            // Scales free memory from KB to pixels of the bar, in long as free KB times width can
            // pass the int range. For example, 2,000,000 KB total, 500,000 KB free and an 800 px
            // wide layout give 200 px free, and the next line leaves 600 px used.
            intFree = (int) (((long) intFree * intWidth) / intTotal);
            intTotal = intWidth - intFree;
            RelativeLayout.LayoutParams layParamTotal = new RelativeLayout.LayoutParams(intTotal, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layParamTotal.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            TextView txtUsed = (TextView) getActivity().findViewById(R.id.txtMemUsed);
            txtUsed.setLayoutParams(layParamTotal);
            txtUsed.setBackgroundColor(Color.rgb(51, 181, 229));
            RelativeLayout.LayoutParams layParamFree = new RelativeLayout.LayoutParams(intFree, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layParamFree.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            TextView txtFree = (TextView) getActivity().findViewById(R.id.txtMemFree);
            txtFree.setLayoutParams(layParamFree);
            // intTotal now holds the used width, so this is free over used, not free over the
            // whole bar: 200 free and 600 used give 0.33, which is green. When used is 0 the float
            // division gives Infinity (green). When both are 0, as on an unmeasured layout, it
            // gives NaN, which fails both tests and shows red.
            Float fltPorcMem = ((float) intFree / (float) intTotal);
            if (fltPorcMem >= 0.25) {
                txtFree.setBackgroundColor(Color.rgb(153, 204, 0));
            } else if (fltPorcMem >= 0.15) {
                txtFree.setBackgroundColor(Color.rgb(255, 187, 51));
            } else {
                txtFree.setBackgroundColor(Color.rgb(255, 68, 68));
            }

            // The labels use ClasePublica's formatted strings, not the pixel values above.
            String strRAM = cPub.getTotalRAM();
            TextView txtTotalRAM = (TextView) getActivity().findViewById(R.id.txtTotalRAM);
            txtTotalRAM.setText(getString(R.string.memTotal) + " " + strRAM);
            strRAM = cPub.getFreeRAM();
            TextView txtFreeRAM = (TextView) getActivity().findViewById(R.id.txtFreeRAM);
            txtFreeRAM.setText(getString(R.string.memFree) + " " + strRAM);
        }
    };

    /**
     * Binds the cache list and shows the total from the last cache pass. The total must already be
     * set, which onPostExecute guarantees by posting this only after doInBackground returns.
     */
    final Runnable cargarCache = new Runnable() {
        @Override
        public void run() {
            lvaCacheApps adaptador = new lvaCacheApps(getActivity(), appList);
            ListView lvCacheApps = (ListView) getActivity().findViewById(R.id.lvCacheApps);
            lvCacheApps.setAdapter(adaptador);
            // Registramos el menú contextual
            registerForContextMenu(lvCacheApps);

            // Ponemos el color del total de cache de acuerdo a la cantidad
            TextView txtCacheTotal = (TextView) getActivity().findViewById(R.id.txtCacheTotal);
            txtCacheTotal.setText(getString(R.string.cacheTotal) + " " + strCacheTotal);
            // Thresholds in bytes: 100 MiB or more is red, 50 MiB or more is orange, and anything
            // less is green. For example, 60 MiB (62,914,560 bytes) shows orange.
            if (lngCacheTotalBytes >= 100 * 1024 * 1024) {
                txtCacheTotal.setBackgroundColor(Color.rgb(255, 68, 68));
            } else if (lngCacheTotalBytes >= 50 * 1024 * 1024) {
                txtCacheTotal.setBackgroundColor(Color.rgb(255, 187, 51));
            } else {
                txtCacheTotal.setBackgroundColor(Color.rgb(153, 204, 0));
            }
        }
    };

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * section number travels in the arguments bundle instead.
     */
    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // Gives 1 or 2. A value of 1 puts the banner before the other buttons, and 2 puts it after
        // them.
        int rand = randInt(1, 2);
        LinearLayout layButtons;
        ClasePublica cPub = new ClasePublica(getActivity());

        // Section 0 is tasks, 1 is cache and 2 is about; any other number leaves rootView null.
        switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
            case 0:
                // Verificamos que el adBanner no tenga ya un padre
                layButtons = (LinearLayout) MainActivity.adView.getParent();
                if (layButtons != null) {
                    layButtons.removeView(MainActivity.adView);
                }
                // Cargamos la vista correspondiente
                rootView = inflater.inflate(R.layout.tasks_layout, container, false);
                // Agregamos el adBanner si es posible
                try {
                    // The banner is added only when online; failures here are printed and ignored
                    // so the view is still returned.
                    if (cPub.isOnline()) {
                        layButtons = (LinearLayout) rootView.findViewById(R.id.layButtons);
                        if (rand == 1) {
                            layButtons.addView(MainActivity.adView, 0);
                        } else {
                            layButtons.addView(MainActivity.adView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Tracker tasksTracker = ((MyApplication) getActivity().getApplication()).getTracker(MyApplication.TrackerName.TASK_TRACKER);
                tasksTracker.setScreenName("Tasks");
                tasksTracker.send(new HitBuilders.ScreenViewBuilder().build());

                // The dialog and task are set up only while attached. onAttach runs before
                // onCreateView, so this is normally true.
                if (mCallbacks != null) {
                    progress = new ProgressDialog(getActivity());
                    progress.setMessage(getString(R.string.loading));
                    progress.setIndeterminate(true);
                    progress.setCancelable(true);

                    if (appsTask == null) {
                        // Cleared so MainActivity holds null until onPostExecute stores the new
                        // list.
                        MainActivity.appList = null;
                        appsTask = new LoadApplications();
                        // execute runs onPreExecute on this thread before returning, so the dialog
                        // is already showing when the listener below is set. The string "tasks"
                        // selects the branch in doInBackground and in ActualizarUI.
                        appsTask.execute("tasks");
                        // Cancelling the dialog cancels the task with interruption; onPostExecute
                        // is then skipped and onCancelled dismisses the dialog and notifies the
                        // host.
                        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                appsTask.cancel(true);
                            }
                        });
                    } else {
                        // A task from an earlier view exists, so it is cancelled and no new one
                        // starts in this call; the dialog just built is not shown here.
                        appsTask.cancel(true);
                    }
                }
                break;
            case 1:
                // Verificamos que el adBanner no tenga ya un padre
                layButtons = (LinearLayout) MainActivity.adView.getParent();
                if (layButtons != null) {
                    layButtons.removeView(MainActivity.adView);
                }
                // Same flow as the tasks section, with the cache layout and tracker.
                rootView = inflater.inflate(R.layout.cache_layout, container, false);
                // Agregamos el adBanner si es posible
                try {
                    if (cPub.isOnline()) {
                        layButtons = (LinearLayout) rootView.findViewById(R.id.layButtons);
                        if (rand == 1) {
                            layButtons.addView(MainActivity.adView, 0);
                        } else {
                            layButtons.addView(MainActivity.adView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Tracker cacheTracker = ((MyApplication) getActivity().getApplication()).getTracker(MyApplication.TrackerName.CACHE_TRACKER);
                cacheTracker.setScreenName("Cache");
                cacheTracker.send(new HitBuilders.ScreenViewBuilder().build());
                if (mCallbacks != null) {
                    progress = new ProgressDialog(getActivity());
                    progress.setMessage(getString(R.string.loading));
                    progress.setIndeterminate(true);
                    progress.setCancelable(true);

                    if (appsTask == null) {
                        MainActivity.appList = null;
                        appsTask = new LoadApplications();
                        // Any string other than "tasks" takes the cache path, which reads package
                        // sizes and publishes progress per package.
                        appsTask.execute("cache");
                        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                appsTask.cancel(true);
                            }
                        });
                    } else {
                        appsTask.cancel(true);
                    }
                }
                break;
            case 2:
                // Verificamos que el adBanner no tenga ya un padre
                layButtons = (LinearLayout) MainActivity.adView.getParent();
                if (layButtons != null) {
                    layButtons.removeView(MainActivity.adView);
                }
                // Cargamos la vista correspondiente
                rootView = inflater.inflate(R.layout.about_layout, container, false);

                // Abrimos los links
                TextView txtOthers = (TextView) rootView.findViewById(R.id.txtOtherApps);
                txtOthers.setMovementMethod(LinkMovementMethod.getInstance());
                // Agregamos el adBanner si es posible
                try {
                    // Unlike the other sections, the banner is added here without the online
                    // check, always at the end of the row.
                    layButtons = (LinearLayout) rootView.findViewById(R.id.layButtons);
                    layButtons.addView(MainActivity.adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Tracker aboutTracker = ((MyApplication) getActivity().getApplication())
                        .getTracker(MyApplication.TrackerName.ABOUT_TRACKER);
                aboutTracker.setScreenName("About");
                aboutTracker.send(new HitBuilders.ScreenViewBuilder().build());
                break;
        }
        // Null when the section number matched no case.
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement TaskCallbacks. The next line
        // also requires the host to be a MainActivity.
        mCallbacks = (TaskCallbacks) activity;
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here the task's main-thread callbacks skip the dialog and the host.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hacemos que el fragment conserve su estado.
        setRetainInstance(true);
    }

    /**
     * Takes "tasks" or another mode string, publishes each package name while reading cache sizes,
     * and returns the sorted list of AppInfo.
     */
    private class LoadApplications extends AsyncTask<String, String, List<AppInfo>> {
        /**
         * Kept so onPostExecute, which receives only the list, knows which runnable to post.
         */
        private String strParam;

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so this is where the dialog closes
            // after a cancel.
            if (mCallbacks != null) {
                progress.dismiss();
                mCallbacks.onCancelled();
            }
        }

        @Override
        protected void onPreExecute() {
            if (mCallbacks != null) {
                progress.show();
                mCallbacks.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            if (mCallbacks != null) {
                progress.dismiss();
                // Guardamos la lista de apps en las variables globales
                // tanto de MainActivity como del fragment actual.
                appList = result;
                MainActivity.appList = appList;
                // Posts rather than runs, so the ListView is filled on a later turn of myHandler's
                // looper.
                ActualizarUI(strParam);
                mCallbacks.onPostExecute();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the package's display name. Only the cache mode publishes, once per
            // package, and this does not check mCallbacks.
            progress.setMessage(getString(R.string.loadingCache) + "\n" + values[0]);
        }

        @Override
        protected List<AppInfo> doInBackground(String... params) {
            // Both callers pass exactly one string; the result decides which list is built.
            strParam = params[0];

            // This local shadows the static appList; the static field is set only in
            // onPostExecute.
            List<AppInfo> appList;
            if (strParam.equalsIgnoreCase("tasks")) {
                appList = checkForLaunchIntentTasks();
            } else {
                appList = checkForLaunchIntentCache();
                final PackageManager packageManager = getActivity().getPackageManager();
                Method getPackageSizeInfo = null;
                try {
                    // getPackageSizeInfo is looked up by reflection on the runtime PackageManager
                    // class. If it is not found, the variable stays null and each package is
                    // counted as done with no size. When it is found, results arrive later through
                    // the observer, not as return values.
                    getPackageSizeInfo = packageManager.getClass().getMethod(
                            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                // Taken before any removal, so the wait compares against the original package
                // count even as the list shrinks.
                final int total = appList.size();
                // The anonymous observer can capture only final locals, so the counter is an
                // AtomicInteger and the total a single-element array. The callbacks may run at
                // once on several binder threads, in any order, while this loop and the wait
                // below read them.
                final AtomicInteger completed = new AtomicInteger();
                final Long[] totalCache = {0L};
                // Each callback updates or removes its own entry, as an index would move when an
                // entry below it is removed first.
                for (int position = appList.size() - 1; position >= 0; position--) {
                    // Updates the dialog text before each lookup is requested.
                    publishProgress(appList.get(position).appname);
                    if (getPackageSizeInfo != null) {
                        final AppInfo appInfo = appList.get(position);
                        // The alias is needed for capture in the observer; its monitor guards both
                        // the removal and the running total.
                        final List<AppInfo> list = appList;
                        try {
                            getPackageSizeInfo.invoke(packageManager, appInfo.pname,
                                    new IPackageStatsObserver.Stub() {

                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                    Long cache;
                                    // From Honeycomb on, external cache is added to the internal
                                    // cache, and packages with any external cache are flagged.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        cache = pStats.cacheSize + pStats.externalCacheSize;
                                        if (pStats.externalCacheSize > 0) {
                                            appInfo.externalcache=true;
                                        }
                                    } else {
                                        cache = pStats.cacheSize;
                                    }

                                    // A package with zero cache is dropped. So when the method
                                    // exists, only packages with cache above 0 remain; for
                                    // example, 1,572,864 bytes becomes "1.5" and "MB".
                                    if (cache > 0) {
                                        String[] sizeFormat = formatSize(cache, 2);
                                        appInfo.cachesize = sizeFormat[0];
                                        appInfo.cacheunit = sizeFormat[1];
                                        appInfo.cacheSizeBytes = cache;
                                        synchronized (list) {
                                            totalCache[0] += cache;
                                        }
                                    } else {
                                        synchronized (list) {
                                            list.remove(appInfo);
                                        }
                                    }
                                    // Counted last, so that the wait below ends only once every
                                    // package's entry and the total are done.
                                    completed.incrementAndGet();
                                }
                            });
                        } catch (IllegalAccessException e) {
                            // A failed call still counts as done so the wait can end; its entry
                            // stays in the list without size fields.
                            e.printStackTrace();
                            completed.incrementAndGet();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            completed.incrementAndGet();
                        }
                    } else {
                        // Sin el método no llegará ningún resultado para este paquete
                        completed.incrementAndGet();
                    }
                }
                // Esperamos hasta que termine el proceso antes de continuar.
                while (total>completed.get()){
                    SystemClock.sleep(100);
                }
                // The total is formatted like each entry; a pass that finds no cache gives "0
                // bytes".
                String[] cacheSize = formatSize(totalCache[0], 2);
                strCacheTotal=cacheSize[0]+" "+cacheSize[1];
                lngCacheTotalBytes = totalCache[0];
                // MainActivity.sortCache picks the order: 0 sorts by name ignoring case, 1 by size
                // ascending, 2 by size descending, and any other value by name.
                Collections.sort(appList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo lhs, AppInfo rhs) {
                        int intResultado = -1;
                        switch (MainActivity.sortCache) {
                            case 0: // Nombre
                                intResultado = lhs.appname.compareToIgnoreCase(rhs.appname);
                                break;
                            case 1: // Tamaño
                                if (lhs.cacheSizeBytes < rhs.cacheSizeBytes) {
                                    intResultado = -1;
                                } else if (lhs.cacheSizeBytes == rhs.cacheSizeBytes) {
                                    intResultado = 0;
                                } else {
                                    intResultado = 1;
                                }
                                break;
                            case 2: // Tamaño inverso
                                if (rhs.cacheSizeBytes < lhs.cacheSizeBytes) {
                                    intResultado = -1;
                                } else if (rhs.cacheSizeBytes == lhs.cacheSizeBytes) {
                                    intResultado = 0;
                                } else {
                                    intResultado = 1;
                                }
                                break;
                            default: // Nombre
                                intResultado = lhs.appname.compareToIgnoreCase(rhs.appname);
                                break;
                        }
                        return intResultado;
                    }
                });
            }
            // In cache mode this is the list after zero-cache removals and sorting; in tasks mode
            // it is the filtered, sorted process list.
            return appList;
        }
    }

    /**
     * "tasks" posts the process runnable; any other string posts the cache runnable.
     */
    private void ActualizarUI(String strTipo) {
        if (strTipo.equalsIgnoreCase("tasks")) {
            myHandler.post(cargarTasks);
        } else {
            myHandler.post(cargarCache);
        }
    }

    /**
     * Lists running processes as AppInfo entries whose size fields hold memory use rather than
     * cache, then sorts them by MainActivity.sortTasks with the same rules as the cache list.
     */
    private List<AppInfo> checkForLaunchIntentTasks() {
        final PackageManager packageManager = getActivity().getPackageManager();
        ActivityManager activityManager = (ActivityManager) getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();

        List<AppInfo> applist = new ArrayList<AppInfo>();
        try {
            // The tasks_filter preference is stored as a string and defaults to "1". A non-numeric
            // value throws here, and the outer catch then returns an empty list.
            int FILTRO_PROCESOS = Integer.parseInt(
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getString("tasks_filter", "1"));
            for (ActivityManager.RunningAppProcessInfo info : list) {
                boolean blnFiltrado = false;
                try {
                    // Both ignore lists are semicolon-separated and a name matches only where it
                    // sits between semicolons. For example, ";a.b;c.d" becomes ";a.b;c.d;", which
                    // contains ";c.d;". The app's own process is always skipped.
                    if ((MainActivity.strIgnorados + ";").contains(";" + info.processName + ";") ||
                            info.processName.equalsIgnoreCase("com.dorvirix.ultrataskmanager")) {
                        continue;
                    }
                    // Filter 1 hides names containing "com.android" or "com.sec." and the one
                    // named "system"; filter 2 hides only the last two; any other value hides
                    // nothing.
                    switch (FILTRO_PROCESOS) {
                        case 1:
                            if (info.processName.contains("com.android") || info.processName.contains("com.sec.") || info.processName.equalsIgnoreCase("system")) {
                                blnFiltrado = true;
                            }
                            break;
                        case 2:
                            if (info.processName.contains("com.sec.") || info.processName.equalsIgnoreCase("system")) {
                                blnFiltrado = true;
                            }
                            break;
                    }

                    if (!blnFiltrado) {
                        int appMem = 0;
                        AppInfo appInfo = new AppInfo();
                        // The process name is looked up as a package name. A process whose name is
                        // not a package throws, and the per-process catch skips it.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);
                        Debug.MemoryInfo[] memInfo = activityManager
                                .getProcessMemoryInfo(new int[]{info.pid});
                        for (Debug.MemoryInfo memoryInfo : memInfo) {
                            // getTotalPss is in KB, so it is scaled to bytes: 30,000 KB gives
                            // 30,720,000.
                            appMem = appMem + (memoryInfo.getTotalPss() * 1024);
                        }
                        appInfo.appname = applicationInfo.loadLabel(packageManager)
                                .toString();
                        appInfo.pname = info.processName;
                        appInfo.icon = applicationInfo.loadIcon(packageManager);
                        // Reuses the cache fields to carry the memory size, so one list adapter
                        // type can show either figure.
                        String[] sizeFormat = formatSize(appMem, 2);
                        appInfo.cachesize = sizeFormat[0];
                        appInfo.cacheunit = sizeFormat[1];
                        appInfo.cacheSizeBytes = appMem;
                        appInfo.pid = info.pid;
                        // Processes on the temporary ignore list start unchecked; every other
                        // listed process starts checked.
                        if ((MainActivity.strIgnoradosTemp + ";").contains(";" + info.processName + ";")) {
                            appInfo.checked = false;
                        } else {
                            appInfo.checked = true;
                        }
                        applist.add(appInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(applist, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                int intResultado = -1;
                switch (MainActivity.sortTasks) {
                    case 0: // Nombre
                        intResultado = lhs.appname.compareToIgnoreCase(rhs.appname);
                        break;
                    case 1: // Tamaño
                        if (lhs.cacheSizeBytes < rhs.cacheSizeBytes) {
                            intResultado = -1;
                        } else if (lhs.cacheSizeBytes == rhs.cacheSizeBytes) {
                            intResultado = 0;
                        } else {
                            intResultado = 1;
                        }
                        break;
                    case 2: // Tamaño inverso
                        if (rhs.cacheSizeBytes < lhs.cacheSizeBytes) {
                            intResultado = -1;
                        } else if (rhs.cacheSizeBytes == lhs.cacheSizeBytes) {
                            intResultado = 0;
                        } else {
                            intResultado = 1;
                        }
                        break;
                    default: // Nombre
                        intResultado = lhs.appname.compareToIgnoreCase(rhs.appname);
                        break;
                }
                return intResultado;
            }
        });
        return applist;
    }

    /**
     * Makes one entry per installed package with only its name, package and icon; size fields are
     * filled later by the cache observer. A package whose label or icon fails to load is skipped.
     */
    private List<AppInfo> checkForLaunchIntentCache() {
        final PackageManager packageManager = getActivity().getPackageManager();
        List<PackageInfo> list = packageManager
                .getInstalledPackages(PackageManager.GET_META_DATA);

        ArrayList<AppInfo> applist = new ArrayList<AppInfo>();
        for (PackageInfo info : list) {
            try {
                AppInfo appInfo = new AppInfo();
                appInfo.appname = info.applicationInfo.loadLabel(packageManager).toString();
                appInfo.pname = info.packageName;
                appInfo.icon = info.applicationInfo.loadIcon(packageManager);
                applist.add(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }

    /**
     * Implemented by the host activity and called on the main thread: onPreExecute after the
     * dialog shows, onPostExecute after the list update is posted, and onCancelled after the
     * dialog is dismissed.
     */
    interface TaskCallbacks {
        void onCancelled();

        void onPreExecute();

        void onPostExecute();
    }

    // Formatea el tamaño en bytes a un formato mas entendible.
    // La variable place define el número de decimales que se requieren en el resultado.
    private String[] formatSize(long bytes, int place) {
        int level = 0;
        float number = (float) bytes;
        String[] unit = {"bytes", "KB", "MB", "GB", "TB", "PB"};

        // Divides by 1024 until the value is below 1024, and each step moves one unit up. For
        // example, 1,572,864 becomes 1536, then 1.5, which is level 2, MB. Values below 1024,
        // including negatives, stay in bytes.
        while (number >= 1024) {
            number = number / 1024;
            level++;
        }
        String formatStr;
        if (place == 0) {
            formatStr = "###0";
        } else {
            // With place 2 the pattern is "###0.##": at most two decimals, with trailing zeros
            // dropped, so 1.5 prints "1.5" and 2.0 prints "2". The decimal separator follows the
            // default locale.
            formatStr = "###0.";
            for (int i = 0; i < place; i++) {
                formatStr = formatStr + "#";
            }
        }
        DecimalFormat nf = new DecimalFormat(formatStr);
        String[] value = {nf.format(number), unit[level]};
        return value;
    }

    public static int randInt(int min, int max) {
        // A new Random is made on each call; both ends of the range are reachable.
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt(max - min + 1) + min;
        return randomNum;
    }
}
