/*
 * Checks the Tasks screen's list of running apps: what it shows, how it filters and sorts, how
 * check marks and ignored apps persist across restarts, killing, and the RAM bar. Setup installs
 * notes, mail and phone and runs them as pids 101 to 103, with 30000, 10000 and 20000 as the last
 * value given to run(). Most tests read rows through the list's adapter. checkBox() asks the
 * adapter for a new row view on each call, so what it shows always comes from the list's current
 * data.
 */
package com.dorvirix.ultrataskmanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TasksTest extends DeviceTest {

    @Before
    public void setUpApps() {
        install("com.example.notes", "Notes", 0, 0);
        install("com.example.mail", "Mail", 0, 0);
        install("com.android.phone", "Phone", 0, 0);
        run(101, "com.example.notes", 30000);
        run(102, "com.example.mail", 10000);
        run(103, "com.android.phone", 20000);
    }

    private ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.lvTasksApps);
    }

    private CheckBox checkBox(MainActivity activity, int position) {
        ListView list = list(activity);
        // Passing null as convertView makes the adapter build a new row, so its box shows the
        // AppInfo at that position.
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.chkTask);
    }

    @Test
    public void listsRunningAppsFilteredAndSortedWithRam() throws Exception {
        MainActivity activity = launch().get();
        ListView list = list(activity);
        // Phone is absent under the default filter, and Mail comes before Notes.
        assertEquals(asList("Mail", "Notes"), names(list));
        // Row 1 is Notes: 30000 / 1024 = 29.30, shown with one decimal as 29.3 MB.
        assertEquals("29.3 MB", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.app_size)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txtTotalRAM)).getText().toString().startsWith("Total RAM: 2"));
        assertTrue(((TextView) activity.findViewById(R.id.txtFreeRAM)).getText().toString().startsWith("Free RAM: 5"));
    }

    @Test
    public void filterZeroListsSystemAppsAndSortBySize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("tasks_filter", "0").putInt("sortTasks", 2).commit();
        // Filter 0 keeps phone, and sort 2 orders the rows by 30000, 20000 and 10000, giving
        // Notes, Phone, Mail.
        assertEquals(asList("Notes", "Phone", "Mail"), names(list(launch().get())));
    }

    @Test
    public void uncheckedTaskStaysUncheckedAfterRestart() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // Rows start checked, so clicking Notes' box unchecks it.
        checkBox(controller.get(), 1).performClick();
        assertFalse(((AppInfo) list(controller.get()).getItemAtPosition(1)).checked);
        controller.pause().stop().destroy();
        // strIgnoradosTemp is static and outlives the destroyed activity, so it is emptied; the
        // unchecked state seen after relaunch must then come from the database.
        MainActivity.strIgnoradosTemp = "";

        MainActivity activity = launch().get();
        CheckBox notes = checkBox(activity, 1);
        assertFalse(notes.isChecked());
        // Checking Notes again must remove its row, leaving the ignorados table empty.
        notes.performClick();
        Cursor cursor = new dbManager(app).cargarCursor("SELECT pname FROM ignorados");
        assertEquals(0, cursor.getCount());
    }

    @Test
    public void selectAllChecksThenUnchecksEveryRow() throws Exception {
        MainActivity activity = launch().get();
        // With Mail unchecked, not every row is checked, so the first Select all checks both rows
        // and the second unchecks both.
        checkBox(activity, 0).performClick();
        click(activity, "Select all");
        assertTrue(checkBox(activity, 0).isChecked() && checkBox(activity, 1).isChecked());
        click(activity, "Select all");
        assertFalse(checkBox(activity, 0).isChecked() || checkBox(activity, 1).isChecked());
    }

    @Test
    public void killRemovesCheckedRowsAndKillsThem() throws Exception {
        MainActivity activity = launch().get();
        checkBox(activity, 0).performClick();
        // Only Notes is still checked: its row goes, its pid 101 is killed and its package reaches
        // the activity manager, while Mail's pid 102 is left alone.
        click(activity, "Kill");
        assertEquals(asList("Mail"), names(list(activity)));
        assertTrue(ShadowProcess.wasKilled(101));
        assertFalse(ShadowProcess.wasKilled(102));
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void sortDialogOkResortsAndCancelKeeps() throws Exception {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.layButtons).findViewWithTag("0").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choice 2 is picked and then cancelled, so the list keeps its Mail, Notes order.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        drain();
        assertEquals(asList("Mail", "Notes"), names(list(activity)));

        activity.findViewById(R.id.layButtons).findViewWithTag("0").performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        // OK applies choice 2, which sorts by the larger value first so that Notes leads, and
        // saves 2 as sortTasks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals(asList("Notes", "Mail"), names(list(activity)));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("sortTasks", -1));
    }

    @Test
    public void contextMenuOpensAppInfoAndIgnoresForGood() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ListView list = list(activity);
        // getChildAt(1) is the Notes row; item 0 of its context menu opens the system app details
        // screen for that package.
        list.showContextMenuForChild(list.getChildAt(1));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());

        list.showContextMenuForChild(list.getChildAt(1));
        // Item 1 ignores the app: the row goes at once. strIgnorados is emptied before the
        // relaunch, so Notes stays out only because of what was stored.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(asList("Mail"), names(list));
        controller.pause().stop().destroy();
        MainActivity.strIgnorados = "";
        assertEquals(asList("Mail"), names(list(launch().get())));
    }

    /**
     * Checks the pixel widths of the used and free parts of the RAM bar and the colour of the free
     * part.
     */
    private static void assertRamBar(MainActivity activity, int usedWidth, int freeWidth, int freeColour) {
        assertEquals(usedWidth, activity.findViewById(R.id.txtMemUsed).getLayoutParams().width);
        assertEquals(freeWidth, activity.findViewById(R.id.txtMemFree).getLayoutParams().width);
        assertEquals(freeColour, ((ColorDrawable) activity.findViewById(R.id.txtMemFree).getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "w1440dp")
    public void ramBarOnWideScreenWithHalfOfThreeGbFree() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 3072L * 1024 * 1024;
        memoryInfo.availMem = 1536L * 1024 * 1024;
        // Memory is set on the shadow before launch: 3072 MB total and 1536 MB free, exactly half.
        shadowOf(am).setMemoryInfo(memoryInfo);
        MainActivity activity = launch().get();
        assertEquals(1440, activity.findViewById(R.id.layRAM).getWidth());
        // The 1440 px bar splits 1440 * 1536 / 3072 = 720 each way, and 50% free shows in this
        // green.
        assertRamBar(activity, 720, 720, Color.rgb(153, 204, 0));
        // Kill does not change the shadow's memory numbers, so the bar redrawn after it is
        // unchanged.
        click(activity, "Kill");
        assertRamBar(activity, 720, 720, Color.rgb(153, 204, 0));
    }
}
