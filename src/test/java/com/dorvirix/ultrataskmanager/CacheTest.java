/*
 * Tests the cache section of MainActivity on four installed apps with known cache sizes. The cases
 * cover the listing and its total, stats answered out of order, sorting, the row context menu, and
 * clearing every cache.
 */
package com.dorvirix.ultrataskmanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvirix.ultrataskmanager.device.ShadowDevicePackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest extends DeviceTest {

    private static final long MB = 1024 * 1024;
    private MainActivity activity;

    @Before
    public void openCache() throws Exception {
        // Clean has no cache at all and should be left out; the other sizes add up to a 56 MB
        // total.
        install("com.example.notes", "Notes", 20 * MB, 0);
        install("com.example.mail", "Mail", 25 * MB, MB);
        install("com.example.browser", "Browser", 10 * MB, 0);
        install("com.example.clean", "Clean", 0, 0);
        activity = launch().get();
        section(activity, 1);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lvCacheApps);
    }

    private int totalColour() {
        return ((ColorDrawable) activity.findViewById(R.id.txtCacheTotal).getBackground()).getColor();
    }

    @Test
    public void listsAppsWithCacheAndTotal() {
        assertEquals("Cache", activity.getSupportActionBar().getTitle());
        // Clean is left out, and the rest are in name order rather than install order.
        assertEquals(asList("Browser", "Mail", "Notes"), names(list()));
        // Row 1 is Mail, whose internal and external caches are added: 25 MB + 1 MB = 26 MB.
        assertEquals("26 MB", ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.app_size)).getText().toString());
        // The total is 20 + 26 + 10 = 56 MB, and the label's background takes the colour expected
        // for a non-zero total.
        assertEquals("Total cache: 56 MB", ((TextView) activity.findViewById(R.id.txtCacheTotal)).getText().toString());
        assertEquals(Color.rgb(255, 187, 51), totalColour());
    }

    /** Holds the stats requests of a scan and answers them in the opposite order once all are made, as a
     * device's binder threads may. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ShadowStatsInReverse extends ShadowDevicePackageManager {
        /**
         * Static, so it is shared by every shadow instance and holds requests across the calls of
         * one scan; it is cleared after each flush.
         */
        private static final List<Runnable> requests = new ArrayList<>();

        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(final String pkgName, final int uid, final Object callback) {
            // Each request goes to the front, so running the list from the start answers the
            // newest one first.
            requests.add(0, () -> super.getPackageSizeInfoAsUser(pkgName, uid, callback));
            // Once as many requests are held as there are installed packages, the scan counts as
            // complete and all of them are answered.
            if (requests.size() == getInstalledPackages(PackageManager.GET_META_DATA).size()) {
                requests.forEach(Runnable::run);
                requests.clear();
            }
        }
    }

    @Test
    @Config(shadows = ShadowStatsInReverse.class)
    public void statsAnsweredInReverseOrderStillFillTheirOwnApps() {
        // The list and sizes match the in-order case, which shows each answer is matched to its
        // own app and not to whichever request came next.
        assertEquals(asList("Browser", "Mail", "Notes"), names(list()));
        assertEquals("26 MB", ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.app_size)).getText().toString());
        assertEquals("Total cache: 56 MB", ((TextView) activity.findViewById(R.id.txtCacheTotal)).getText().toString());
    }

    @Test
    public void sortDialogOkSortsBySizeAndStores() throws Exception {
        // Opens the sort dialog through the button tagged "1". Picking option 1 and pressing OK
        // must sort by size ascending (10, 20, then 26 MB) and store the choice as sortCache.
        activity.findViewById(R.id.layButtons).findViewWithTag("1").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals(asList("Browser", "Notes", "Mail"), names(list()));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("sortCache", -1));
    }

    @Test
    public void contextMenuOffersAppInfoOnly() throws Exception {
        list().showContextMenuForChild(list().getChildAt(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press menu on a cache row has a single entry.
        assertEquals(1, menu.getListView().getAdapter().getCount());
    }

    @Test
    public void clearCacheEmptiesTheListAndExternalCache() throws Exception {
        // A file in Mail's external cache directory shows that clearing reaches external storage
        // as well.
        File external = new File(activity.createPackageContext("com.example.mail", Context.CONTEXT_IGNORE_SECURITY)
                .getExternalCacheDir(), "cached.tmp");
        assertTrue(external.createNewFile());
        click(activity, "Clear cache");
        assertFalse(external.exists());
        assertEquals(0, list().getCount());
        // With every cache gone the list is empty, the total reads zero, and the label switches to
        // the colour expected for an empty total.
        assertEquals("Total cache: 0 bytes", ((TextView) activity.findViewById(R.id.txtCacheTotal)).getText().toString());
        assertEquals(Color.rgb(153, 204, 0), totalColour());
    }
}
