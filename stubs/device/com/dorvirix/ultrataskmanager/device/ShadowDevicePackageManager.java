/*
 * Stands in for the device's package manager where Robolectric 4.18.1 leaves out what the app
 * calls: a package with no stats set gets empty stats, as a device gives, instead of null; and
 * freeStorageAndNotify clears every package's cache and calls the observer, where Robolectric's
 * does nothing. Stats that a test sets (ShadowPackageManager.addPackage(info, stats)) are
 * answered as Robolectric answers them. Registered in robolectric.properties.
 */
package com.dorvirix.ultrataskmanager.device;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void getPackageSizeInfoAsUser(final String pkgName, int uid, Object callback) {
        final IPackageStatsObserver observer = (IPackageStatsObserver) callback;
        super.getPackageSizeInfoAsUser(pkgName, uid, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                observer.onGetStatsCompleted(pStats != null ? pStats : new PackageStats(pkgName), true);
            }
        });
    }

    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        Map<String, PackageStats> stats = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
        for (PackageStats packageStats : stats.values()) {
            packageStats.cacheSize = 0;
            packageStats.externalCacheSize = 0;
        }
        if (observer != null) {
            try {
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
