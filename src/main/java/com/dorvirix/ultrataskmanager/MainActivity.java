/*
 * Hosts a navigation drawer whose selections swap PlaceholderFragment sections into the container,
 * and handles the clicks from those sections' task and cache lists. onCreate rebuilds the static
 * ignore strings from the ignorados table, loads the sort preferences, posts an ongoing
 * notification, schedules the auto-kill and cache-reminder alarms when the ":remote" process is
 * not listed, and starts a banner ad load. The public handlers that take a View read the adapters
 * already set on lvTasksApps or lvCacheApps, so they assume that section is showing. State shared
 * across methods includes the static appList, the ignore strings, the sort indexes and the
 * dbManager, which is opened in onCreate and closed in onDestroy.
 */
package com.dorvirix.ultrataskmanager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * @category clase principal del programa
 *
 */
public class MainActivity extends ActionBarActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, PlaceholderFragment.TaskCallbacks{

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    
    /**
     * Ad unit passed to adView in onCreate before the first ad request.
     */
    private static final String  AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Created in onCreate and then paused, resumed and destroyed alongside the activity, so
     * onPause and onResume assume onCreate has already run.
     */
    public static AdView adView;

	// Asks freeStorageAndNotify to free as much storage as possible, which clears every cache.
	private static final long CACHE_APP = Long.MAX_VALUE;
	
	/**
	 * Never assigned in this class; sortAppList sorts it in place and builds a new task or cache
	 * adapter over it.
	 */
	public static List<AppInfo> appList;
	public static String strIgnorados = "", strIgnoradosTemp = "";
	private boolean blnSelectAll = false;
	/**
	 * Static handle opened in onCreate and closed in onDestroy; checkTask, selectAll and
	 * onContextItemSelected write ignore rows through it.
	 */
	private static dbManager manager; 
	/**
	 * Item ids that onCreateContextMenu adds and onContextItemSelected matches on.
	 */
	private static int itemAppInfo = 0, itemIgnore = 1;
	/**
	 * Index of the chosen sort dialog option: 0 alphabetical by name, 1 smaller cache first, 2
	 * bigger cache first; the comparator treats any other value as 0.
	 */
	public static int sortTasks, sortCache;
	/**
	 * Copied from sortTasks or sortCache each time the sort dialog opens, and put back if the
	 * dialog is cancelled.
	 */
	private int sortTasksOld, sortCacheOld;
	/**
	 * Set by the first back press and cleared by a delayed Runnable, so only a second press within
	 * that window leaves.
	 */
	private boolean doubleBackToExitPressedOnce;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The drawer fragment has to be declared in activity_main; setUp below would throw on a
        // null result.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        
        manager = new dbManager(this);
        // Rows with tipo 1 are temporary ignores (unchecked tasks) and go to strIgnoradosTemp.
        // Every other tipo goes to strIgnorados. Each name is prefixed with ";", so names "a.b"
        // and "c.d" give ";a.b;c.d". Both are rebuilt from the table each time the activity is
        // created, as the static strings outlive it.
        strIgnorados = "";
        strIgnoradosTemp = "";
        // Column 0 is the package name and column 1 its tipo, which the loop below reads by index.
        Cursor curIgnorados = manager.cargarCursor("SELECT pname, tipo FROM ignorados");
    	if (curIgnorados.moveToFirst()){
    		// Steps exactly getCount rows, calling moveToNext by hand after each one, because
    		// moveToFirst already placed the cursor on the first row.
    		for (int I = 0; I < curIgnorados.getCount(); I++){
    			if (curIgnorados.getInt(1) == 1){
    				strIgnoradosTemp = strIgnoradosTemp + ";" + curIgnorados.getString(0);
    			} else
    				strIgnorados = strIgnorados + ";" + curIgnorados.getString(0);
    			curIgnorados.moveToNext();
    		}
    	}
    	curIgnorados.close();
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	// -1 marks a missing key; it is replaced by 0 (alphabetical) and written back so later
    	// reads find a stored value.
    	sortTasks = sp.getInt("sortTasks", -1);
    	if (sortTasks == -1){
    		sortTasks = 0;
    		sp.edit().putInt("sortTasks", sortTasks).apply();
    	}
    	sortTasksOld = 0;
    	sortCache = sp.getInt("sortCache", -1);
    	if (sortCache == -1){
    		sortCache = 0;
    		sp.edit().putInt("sortCache", sortCache).apply();
    	}
    	sortCacheOld = 0;
    	
    	//Notificación permanente
    	if (sp.getBoolean("notification", true)) {
			// Ongoing and not auto-cancelled, so the user cannot swipe it away; tapping it opens
			// MainActivity. Posting with the same tag and id 1 on each onCreate replaces the
			// earlier notification instead of adding another one.
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			                .setSmallIcon(R.drawable.ic_launcher)
			                .setContentTitle(getString(R.string.app_name))
			                .setContentText(getString(R.string.notificationTaskText))
			                .setAutoCancel(false)
			                .setOngoing(true);
	
			Intent resultIntent = new Intent(this, MainActivity.class);
	
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
			mNotificationManager.notify("UTK_notification", 1, mBuilder.build());
    	}
    	
    	//Compruebo si el APP no está ejecutandose en segundo plano
    	boolean blnCheckRunning = false;
    	// Looks for a process named "com.dorvirix.ultrataskmanager:remote"; when one is listed,
    	// blnCheckRunning blocks both alarms below.
    	ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE); 
	     List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses(); 
	     for (ActivityManager.RunningAppProcessInfo procInfo : procInfos){
	    	 if (procInfo.processName.equals("com.dorvirix.ultrataskmanager:remote"))
		    	 blnCheckRunning = true;
	     }
	     
	     //Lanzo el servicio de autoTask
    	Calendar c = Calendar.getInstance();
    	// Alarms are scheduled only when no process named "com.dorvirix.ultrataskmanager:remote"
    	// is listed.
    	if (!blnCheckRunning){
    		if (sp.getBoolean("task_autokill", true)) {
				// The preference holds a string, so a value that is not a number makes parseInt
				// throw NumberFormatException, which nothing here catches.
				final int intFreqTask = Integer.parseInt(sp
						.getString("task_autokill_freq", "15"));
	
				c.set(Calendar.SECOND, 0);
				// Seconds are zeroed first, so with the default of 15 at 10:07:42 the alarm is set
				// for 10:22:00; a value of zero or below becomes 1 minute.
				c.add(Calendar.MINUTE, intFreqTask <= 0 ? 1 : intFreqTask);
	
				Intent alarmIntent = new Intent(this, Tasks_Receiver.class);
				// Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time,
				// so a new set() replaces the pending one-shot alarm instead of adding a second.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
						pendingIntent);
			}
    	
    	
    		//Lanzo el servicio de estática de cache
			if (sp.getBoolean("cache_reminder", true)) {
				int intFreqCache = Integer.parseInt(sp.getString(
						"cache_reminder_list", "7"));
	
				// The cache reminder always fires at 12:00:00, working from the Calendar already
				// moved by the task alarm when that one is enabled.
				c.set(Calendar.HOUR_OF_DAY, 12);
				c.set(Calendar.MINUTE, 00);
				c.set(Calendar.SECOND, 00);
				// Values other than 1, 7 or 30 leave the alarm at noon on the Calendar's current
				// date.
				switch (intFreqCache) {
				case 1:
					// With the daily setting, noon today has passed once the hour is 12 or later,
					// so it moves to noon tomorrow.
					if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12)
						c.add(Calendar.DAY_OF_MONTH, 1);
					break;
				case 7:
					// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so adding 8 - day always
					// lands on the next Sunday. On Wednesday (4) that adds 4 days; on Sunday (1)
					// it adds 7, a week ahead.
					intFreqCache = c.get(Calendar.DAY_OF_WEEK);
					c.add(Calendar.DAY_OF_MONTH, 7 - intFreqCache + 1);
					break;
				case 30:
					// Moves forward one month and then to day 1, giving noon on the first day of
					// next month.
					c.add(Calendar.MONTH, 1);
					c.set(Calendar.DAY_OF_MONTH, 1);
					break;
				}
	
				Intent alarmIntent = new Intent(this, Cache_Receiver.class);
				// Request code 2 keeps this alarm apart from the task alarm, which uses 1.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2,
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
						pendingIntent);
			}
    	}
    	
    	//Api para las valoraciones de la aplicación
    	AppRater.app_launched(this);
    	
    	//AdMob
    	adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
 
        AdRequest adRequest = new AdRequest.Builder().build();
 
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    
    
    /** Called when leaving the activity */
    @Override
    public void onPause() {
      // Pauses the ad while the activity is hidden; onResume restarts it after super.onResume.
      adView.pause();
      super.onPause();
    }
 
    /** Called when returning to the activity */
    @Override
    public void onResume() {
      super.onResume();
      adView.resume();
    }
 
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
      // Null-checked here, unlike in onPause and onResume.
      if (adView != null) {
        adView.destroy();
      }
      // Closes the static dbManager; another MainActivity's onCreate replaces it with a new one.
      manager.cerrar();
      super.onDestroy();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever section fragment was in the container before adding the new
        // one.
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position))
                .commit();
    }

    /**
     * The section number indexes R.array.nav_options directly, so it has to fall within that
     * array; restoreActionBar later shows the stored title.
     */
    public void onSectionAttached(int number) {
    	Resources res = getResources();
    	String[] names = res.getStringArray(R.array.nav_options);
        mTitle = names[number];
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu only while the drawer is closed also restores the section title in
        // the action bar.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
        	Intent intentSettings = new Intent(this,SettingsActivity.class);
        	startActivity(intentSettings);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pide pulsar dos veces "atrás" en menos de 2 segundos para salir
     */
    @Override
    public void onBackPressed() {
    	// A second press while the flag is still set goes to the default back handling, which
    	// finishes the activity.
    	if (doubleBackToExitPressedOnce) {
    		super.onBackPressed();
    		return;
    	}
    	doubleBackToExitPressedOnce = true;
    	Toast.makeText(this, getString(R.string.salir), Toast.LENGTH_SHORT).show();
    	// After 2000 ms the flag is cleared, so a single press followed by a long pause only shows
    	// the toast again.
    	new Handler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			doubleBackToExitPressedOnce = false;
    		}
    	}, 2000);
    }

    /**
     * Marca o desmarca una tarea; las desmarcadas se guardan como ignoradas temporalmente
     */
    public void checkTask(View view){
    	// The CheckBox's tag must hold the row's pid as an Integer, which getItemByPid uses to
    	// find the AppInfo.
    	int pid = (Integer) view.getTag();
    	boolean blnCheck = ((CheckBox) view).isChecked();
    	ListView lvTaskApps = (ListView)findViewById(R.id.lvTasksApps);
		lvaTasksApps adaptador = (lvaTasksApps) lvTaskApps.getAdapter();
		AppInfo appInfo = adaptador.getItemByPid(pid);
		// Flips the model's flag instead of copying isChecked, so it stays right only while the
		// two agree before the click.
		appInfo.checked = !appInfo.checked;
		adaptador.notifyDataSetChanged();
		if (blnCheck){
			// Removes ";name" only when a ";" or the end of the string follows, and Pattern.quote
			// makes the dots literal. From ";a.b;a.bc", removing a.b leaves ";a.bc".
			strIgnoradosTemp = strIgnoradosTemp.replaceAll(";" + Pattern.quote(appInfo.pname) + "(?=;|$)", "");
			manager.ejecutarBatch("DELETE FROM ignorados WHERE pname = '" + appInfo.pname + "';");
		} else {
			strIgnoradosTemp = strIgnoradosTemp + ";" + appInfo.pname;
			// tipo 1 marks a temporary ignore, which onCreate reloads into strIgnoradosTemp.
			manager.ejecutarBatch("INSERT INTO ignorados(pname, tipo) VALUES('" + appInfo.pname + "', 1);");
		}
    }

    /**
     * Marca o desmarca todas las tareas de la lista
     */
    public void selectAll(View view){
    	ListView lvTaskApps = (ListView)findViewById(R.id.lvTasksApps);
		lvaTasksApps adaptador = (lvaTasksApps) lvTaskApps.getAdapter();
		// Every row gets the same state, and each package is removed from or added to the
		// temporary ignore string and table.
		for (int I = lvTaskApps.getCount() - 1; I >= 0; I--){
			AppInfo appInfo = (AppInfo)lvTaskApps.getItemAtPosition(I);
			// The first call checks everything, since blnSelectAll starts false; each call flips
			// it at the end so the next call does the opposite.
			appInfo.checked = !blnSelectAll;
			if (appInfo.checked){
				strIgnoradosTemp = strIgnoradosTemp.replaceAll(";" + Pattern.quote(appInfo.pname) + "(?=;|$)", "");
				manager.ejecutarBatch("DELETE FROM ignorados WHERE pname = '" + appInfo.pname + "';");
			} else {
				strIgnoradosTemp = strIgnoradosTemp + ";" + appInfo.pname;
				manager.ejecutarBatch("INSERT INTO ignorados(pname, tipo) VALUES('" + appInfo.pname + "', 1);");
			}
			adaptador.notifyDataSetChanged();
		}
		blnSelectAll = !blnSelectAll;
    }

    /**
     * Finaliza las tareas marcadas y actualiza la barra de memoria
     */
	public void killApps(View view){
		ListView lvTaskApps = (ListView)findViewById(R.id.lvTasksApps);
		lvaTasksApps adaptador = (lvaTasksApps) lvTaskApps.getAdapter();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Runs from the last row down, because removeItem shifts the positions of later rows and a
		// forward loop would skip the row after each removal.
		for (int I = lvTaskApps.getCount() - 1; I >= 0; I--){
			AppInfo appInfo = (AppInfo)lvTaskApps.getItemAtPosition(I);
			if (appInfo.checked){
				// killBackgroundProcesses exists from Froyo on; older releases use restartPackage
				// for the same package.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
					am.killBackgroundProcesses(appInfo.pname);
				} else 
					am.restartPackage(appInfo.pname);
				// Also sends a kill to the row's pid after the package-level call.
				android.os.Process.killProcess(appInfo.pid);
				adaptador.removeItem(I);
				adaptador.notifyDataSetChanged();
			}
		}
		
		ClasePublica cPub = new ClasePublica(this);
		int intTotal = cPub.getTotalRAMKb();
		int intFree = cPub.getFreeRAMKb();
		RelativeLayout layRAM = (RelativeLayout) findViewById(R.id.layRAM);
		// Width in pixels of the bar that holds the used and free segments; it is 0 until layRAM
		// has been laid out.
		int intWidth = layRAM.getWidth();
		// This scales free KB to the pixel width of layRAM, multiplying before dividing to keep
		// precision, in long as free KB times width can pass the int range. With total 2,000,000
		// KB, free 500,000 KB and width 400 px: free becomes 100 px and intTotal becomes the used
		// width, 300 px.
		intFree = (int) (((long) intFree * intWidth) / intTotal);
		// Both widths add up to the bar width, so the used segment fills exactly what is not free.
		intTotal = intWidth - intFree;

		RelativeLayout.LayoutParams layParamTotal = new RelativeLayout.LayoutParams(intTotal, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layParamTotal.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView txtUsed = (TextView) findViewById(R.id.txtMemUsed);
		txtUsed.setLayoutParams(layParamTotal);
		txtUsed.setBackgroundColor(Color.rgb(51, 181, 229));
		RelativeLayout.LayoutParams layParamFree = new RelativeLayout.LayoutParams(intFree, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layParamFree.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView txtFree = (TextView) findViewById(R.id.txtMemFree);
		txtFree.setLayoutParams(layParamFree);

		// Free width over used width, not over the whole bar. With 100 px free and 300 px used the
		// ratio is 0.33, so the free segment turns green; 0.15 up to below 0.25 gives orange, and
		// less than that gives red.
		Float fltPorcMem = (float) intFree / (float) intTotal;
		if (fltPorcMem >= 0.25)
			txtFree.setBackgroundColor(Color.rgb(153, 204, 0));
		else if (fltPorcMem >= 0.15)
			txtFree.setBackgroundColor(Color.rgb(255, 187, 51));
		else
			txtFree.setBackgroundColor(Color.rgb(255, 68, 68));

		String strRAM = cPub.getTotalRAM();
		TextView txtTotalRAM = (TextView) findViewById(R.id.txtTotalRAM);
		txtTotalRAM.setText(getString(R.string.memTotal) + " " + strRAM);
		strRAM = cPub.getFreeRAM();
		TextView txtFreeRAM = (TextView) findViewById(R.id.txtFreeRAM);
		txtFreeRAM.setText(getString(R.string.memFree) + " " + strRAM);
	}
	
    public void ClearCacheAll(View view) {
		PackageManager mPM = getPackageManager();
		// Made on first use and reused; its callback reloads section 1 once the cache has been
		// freed.
		if (mClearCacheObserver == null) {
			mClearCacheObserver = new CachePackageDataObserver();
		}

        Method freeStorageAndNotify;
        try {
            // The method is looked up by reflection on the runtime PackageManager class. If it is
            // absent, NoSuchMethodException skips both the external cache loop and the call.
            freeStorageAndNotify = mPM.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
            try {
            	//Limpia la cache externa de cada aplicación
        		ListView lvCache = (ListView) findViewById(R.id.lvCacheApps);
        		lvaCacheApps adaptador = (lvaCacheApps)lvCache.getAdapter();
        		// Only rows flagged externalcache have their external cache directory cleared by
        		// hand, before the system-wide request below.
        		for (int I = 0; I < adaptador.getCount(); I++){
        			AppInfo appInfo = (AppInfo)adaptador.getItem(I);
        			if (appInfo.externalcache){
	        			// Another package's context is needed to reach its external cache dir. An
	        			// exception skips only this app; the reflective call below still runs.
	        			try {
	        				// CONTEXT_IGNORE_SECURITY lets the context be created without loading
	        				// the other package's code; only its external cache path is needed.
	        				Context aContext = createPackageContext(appInfo.pname, Context.CONTEXT_IGNORE_SECURITY);
	        				File file = aContext.getExternalCacheDir();
	        				deleteDirectory(file);
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
        			}
        		}
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                // Passing Long.MAX_VALUE as the amount of storage to free asks the system to clear
                // every app's cache; mClearCacheObserver receives the result.
                freeStorageAndNotify.invoke(mPM, CACHE_APP, mClearCacheObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
	    } catch (NoSuchMethodException e1) {
	        e1.printStackTrace();
	    }
    }
	private CachePackageDataObserver mClearCacheObserver;

    /**
     * 
     * @category clase intermedia para efectuar la llamada a la limpieza de archivos de cache
     *
     */
    private class CachePackageDataObserver extends IPackageDataObserver.Stub 
    {
    	/**
    	 * The callback comes in on a binder thread, so the fragment swap is posted to the UI
    	 * thread; it replaces the container with section 1 to rebuild the cache list.
    	 */
    	@Override
	    public void onRemoveCompleted(final String packageName, final boolean succeeded)
	    {
    		runOnUiThread(new Runnable()
	        {
	    		public void run()
	            {
	            	FragmentManager fragmentManager = getSupportFragmentManager();
	            	fragmentManager.beginTransaction().replace(R.id.container, PlaceholderFragment.newInstance(1)).commit();
	            }
	        });
	    }
	}
    
    /**
     * 
     * @param dir directorio a borrar (cache externa)
     */
    private void deleteDirectory(File dir){
		// Without external storage the dir is null, and list() gives null when it can't be read:
		// there is nothing to delete then.
		String[] children = dir == null ? null : dir.list();
		if (children == null) {
			return;
		}
	    // Recurses into subdirectories and deletes files only, so the directory tree itself is
	    // left in place, empty.
	    for (String aChildren : children) {
            File aux = new File(dir, aChildren);
            if (aux.isDirectory()) {
                deleteDirectory(aux);
            } else {
                aux.delete();
            }
        }
    }
    
    /**
     * 
     * @category Función que muestra la información según el orden seleccionado
     * @param view
     */
    public void sortAppList(View view){
    	// The view's tag selects the list: 0 for tasks and 1 for cache. The one-element arrays let
    	// the anonymous dialog listeners read and change these values.
    	final int[] intTag = {Integer.valueOf(String.valueOf(view.getTag()))};
    	final int[] sort = {0};
    	final int[] sortOld = {0};
    	switch (intTag[0]){
    	case 0:
    		// Saves the current choice so a cancel can restore it and OK can tell whether it
    		// changed.
    		sortTasksOld = sortTasks;
    		sort[0] = sortTasks;
    		sortOld[0] = sortTasksOld;
    		break;
    	case 1:
    		sortCacheOld = sortCache;
    		sort[0] = sortCache;
    		sortOld[0] = sortCacheOld;
    		break;
    	}
    	final CharSequence[] items = {getString(R.string.alfabetica), getString(R.string.lowerSize), getString(R.string.biggerSize)};

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.sortOrder));
    	// Choosing an option only records its index; nothing is applied until OK is pressed.
    	builder.setSingleChoiceItems(items, sort[0], new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	        sort[0] = item;
    	    }
    	});
    	builder.setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Picking the option already in use does nothing: no sort, no save and no new
				// adapter.
				if (sortOld[0] != sort[0]){
					// Both lists share appList, so sorting it for one list also reorders the
					// other's data.
					Collections.sort(appList, new Comparator<AppInfo>(){
						public int compare(AppInfo o1, AppInfo o2){
							switch (sort[0]){
							case 0:		//por defecto
								return o1.appname.compareToIgnoreCase(o2.appname);
							case 1:
								// Compares the long sizes directly rather than subtracting them,
								// which avoids overflow when the difference is cast to int.
								if (o1.cacheSizeBytes < o2.cacheSizeBytes)
									return -1;
								else if (o1.cacheSizeBytes == o2.cacheSizeBytes)
									return 0;
								else 
									return 1;
							case 2:
								if (o2.cacheSizeBytes < o1.cacheSizeBytes)
									return -1;
								else if (o2.cacheSizeBytes == o1.cacheSizeBytes)
									return 0;
								else 
									return 1;
							default:
								return o1.appname.compareToIgnoreCase(o2.appname);
							}
						}
					});
					
					// The new index is saved under the list's own key and a fresh adapter is set,
					// so the list redraws in the new order.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					switch (intTag[0]){
					case 0:
						sortTasks = sort[0];
						sp.edit().putInt("sortTasks", sortTasks).apply();
						lvaTasksApps adapTasks = new lvaTasksApps(MainActivity.this,appList);
						ListView lvTasksApps = (ListView)findViewById(R.id.lvTasksApps);
						lvTasksApps.setAdapter(adapTasks);
						break;
					case 1:
						sortCache = sort[0];
						sp.edit().putInt("sortCache", sortCache).apply();
						lvaCacheApps adapCache = new lvaCacheApps(MainActivity.this,appList);
						ListView lvCacheApps = (ListView)findViewById(R.id.lvCacheApps);
						lvCacheApps.setAdapter(adapCache);
						break;
					}
				}
			}

    	});
    	builder.setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
		    	// Puts back the value saved when the dialog opened; since the choice only reaches
		    	// sortTasks or sortCache on OK, this leaves them as they were.
		    	switch (intTag[0]){
		    	case 0:
		    		sortTasks = sortTasksOld;
		    		break;
		    	case 1:
		    		sortCache = sortCacheOld;
		    		break;
		    	}
			}

    	});
    	builder.show();
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // menuInfo has to be an AdapterContextMenuInfo, which a ListView registered for context
	    // menus supplies; its position picks the AppInfo.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    ListView lv = (ListView) v;
	    AppInfo appInfo = (AppInfo)lv.getAdapter().getItem(info.position);
	    menu.setHeaderTitle(appInfo.appname);
	    // The icon is scaled to 40 dp square before it is used as the header icon.
	    menu.setHeaderIcon(resizeImage(appInfo.icon));
	    menu.add(0, itemAppInfo, 0, R.string.appInfo);
	    // Only the task list offers the permanent ignore item; the cache list gets just the app
	    // info item.
	    if (v.getId() == R.id.lvTasksApps)
	    	menu.add(0, itemIgnore, 1, R.string.ignoreApp);
	}
    
    private Drawable resizeImage(Drawable image) {
		// The cast assumes the app icon is a BitmapDrawable; any other Drawable type throws
		// ClassCastException.
		Bitmap b = ((BitmapDrawable)image).getBitmap();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, dpToPx(40), dpToPx(40), false);
		return new BitmapDrawable(getResources(), bitmapResized);
	}
    
    /**
     * 
     * @param dp 
     * @return valor en pixeles dependiendo dpi del dispositivo
     */
    private int dpToPx(int dp) {
    	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    	// Scales by horizontal dpi over the 160 dpi baseline. At an xdpi of 320, 40 dp becomes
    	// round(40 × 2) = 80 px.
    	int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
    	return px;
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	// The package name is read back from the row's app_package TextView rather than from the
    	// adapter.
    	TextView txtPkg = (TextView)info.targetView.findViewById(R.id.app_package);
    	String pname = (String) txtPkg.getText();

    	try 
    	{ 
    		 if (item.getItemId() == itemAppInfo){
		         int sdkVersion = Build.VERSION.SDK_INT;
		         Intent appDetailIntent = new Intent();
		         // From Gingerbread on, the public app details settings action takes a package:
		         // URI; older releases open the settings class directly with an extra whose key
		         // differs on Froyo.
		         if(sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
		     	{
		             appDetailIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		             appDetailIntent.setData(Uri.parse("package:"+pname));
		     	}
		     	else
		     	{
		             final String appPkgName = (sdkVersion == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
		             appDetailIntent.setAction(Intent.ACTION_VIEW);
		             appDetailIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		             appDetailIntent.putExtra(appPkgName, pname);
		     	}
		         startActivity(appDetailIntent);
    		 } else if (item.getItemId() == itemIgnore){
    			 //Ignora la aplicación de forma permanente y la quita de la lista
    			 manager.ejecutarBatch("INSERT INTO ignorados(pname, tipo) VALUES('" + pname + "', 2);");
    			 // A tipo 2 row is a permanent ignore, which onCreate loads into strIgnorados
    			 // rather than the temporary string.
    			 strIgnorados = strIgnorados + ";" + pname;
    			 
    			ListView lvTaskApps = (ListView)findViewById(R.id.lvTasksApps);
    			lvaTasksApps adaptador = (lvaTasksApps) lvTaskApps.getAdapter();
    			// Removes only the first match found from the bottom, comparing package names
    			// without regard to case.
    			for (int I = lvTaskApps.getCount() - 1; I >= 0; I--){
    				AppInfo appInfo = (AppInfo)lvTaskApps.getItemAtPosition(I);
    				if (appInfo.pname.equalsIgnoreCase(pname)){
    					adaptador.removeItem(I);
    					adaptador.notifyDataSetChanged();
    					break;
    				}
    			}
    		 }
         } 
         catch (Exception e) 
         {
             // Any failure, such as no activity for the details intent, is only logged, and the
             // item still counts as handled.
             e.printStackTrace();   
         }
         return true;
    }


	/**
	 * Empty bodies meet the PlaceholderFragment.TaskCallbacks interface; the activity does nothing
	 * at those points.
	 */
	@Override
	public void onPreExecute() {
	}
	
	@Override
	public void onCancelled() {
	}

	@Override
	public void onPostExecute() {
	}

	/**
	 * Returns false instead of throwing when no activity can handle the intent, so the caller can
	 * try another URI.
	 */
	private boolean MyStartActivity(Intent aIntent) 
    {
        try 
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e) 
        {
            return false;
        }
    }

	public void rateApp(View view){
		// Tries the store app's market: URI first, then the web page, and shows a toast if neither
		// can be opened.
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id="+this.getPackageName()));
	    if (!MyStartActivity(intent)){
	        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+this.getPackageName()));
	        if (!MyStartActivity(intent)){
	                Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
	            }
	    }
	}
	
	public void shareApp(View view){
		String strShare = getString(R.string.share_text);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, strShare);
		sendIntent.setType("text/plain");
		// Unlike rateApp, this calls startActivity directly, so a missing handler throws
		// ActivityNotFoundException.
		startActivity(sendIntent);
	}
	
	public void redSocial(View view){
		// The view's tag has to be a String holding 1, 2 or 3, which picks the string resource
		// with that network's address.
		int tipo = Integer.parseInt((String) view.getTag());
		String strAux = "";
		switch (tipo){
		case 1:
			strAux = getString(R.string.facebook);
			break;
		case 2:
			strAux = getString(R.string.twitter);
			break;
		case 3:
			strAux = getString(R.string.googleplus);
			break;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strAux));
		startActivity(browserIntent);
	}
}
