/*
 * Reports on an app's data for an AppDataItem through a ScanCallback. calculateSize uses the
 * item's getSize() value to choose what to check. With 0 it asks the package manager for
 * PackageStats, which StatsObserver delivers later. With 1 it checks whether a path under the
 * package's data directory exists and reports at once. Each report is a ScanResult whose
 * resultType records which check was made, and hasData() turns it into a yes/no answer.
 */
package com.xiaomi.privacy.browser;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.xiaomi.privacy.scanitem.AppDataItem;

import java.io.File;
import java.lang.reflect.Method;

public class AppDataSizer {
    /**
     * Binder observer tied to one item. When stats arrive it wraps them in a type-0 ScanResult and
     * passes them, with that item, to the callback; they are dropped if no callback was set.
     */
    private class StatsObserver extends IPackageStatsObserver.Stub {
        private ScanCallback callback;
        private AppDataItem item;


        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
            if (callback != null) {
                ScanResult result = new ScanResult();
                result.setResultType(0);
                result.setStats(packageStats);
                callback.onScanResult(result, item);
            }
        }

        StatsObserver(AppDataItem appData) {
            this.item = appData;
        }

        public void setCallback(ScanCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Does nothing for a null item or for getSize() values other than 0 and 1. With 0 the callback
     * fires later, from the observer. With 1 it fires before this method returns. In both cases
     * getIconPath() is the value passed where a package name is expected.
     */
    public void calculateSize(PackageManager packageManager, AppDataItem appData, ScanCallback callback) {
        if (appData != null) {
            try {
                if (appData.getSize() == 0) {
                    // getPackageSizeInfo is looked up by reflection on the runtime class. If it is
                    // absent, the NoSuchMethodException lands in the catch below and no callback
                    // is made.
                    Method method = packageManager.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                    StatsObserver observer = new StatsObserver(appData);
                    observer.setCallback(callback);
                    method.invoke(packageManager, new Object[]{appData.getIconPath(), observer});
                } else if (appData.getSize() == 1) {
                    // getPackageName() is appended to the dataDir string directly, with no
                    // separator added.
                    File file = new File(packageManager.getPackageInfo(appData.getIconPath(), 0).applicationInfo.dataDir + appData.getPackageName());
                    if (callback != null) {
                        ScanResult result = new ScanResult();
                        result.setResultType(1);
                        result.setExists(file.exists());
                        callback.onScanResult(result, appData);
                    }
                }
            } catch (Exception e) {
                // lookup failures are ignored; no result is reported
            }
        }
    }

    public interface ScanCallback {
        void onScanResult(ScanResult result, AppDataItem appData);
    }

    public static class ScanResult {
        private long size;
        private int resultType;
        private PackageStats stats;
        private boolean exists;

        public long getSize() {
            return this.size;
        }

        public boolean isExists() {
            return this.exists;
        }

        public void setStats(PackageStats stats) {
            this.stats = stats;
        }

        /**
         * For type 0, a data size of 0 or below, or exactly 4096, counts as empty and stores size
         * 0. Any other size is stored and yields true, so 8192 gives true and getSize() 8192. Type
         * 1 returns the exists flag. Any other type, or type 0 with no stats, yields false.
         */
        public boolean hasData() {
            if (this.resultType == 0) {
                if (this.stats != null) {
                    long data = this.stats.dataSize;
                    if (data <= 0 || data == 4096) {
                        setSize(0);
                    } else {
                        setSize(data);
                        return true;
                    }
                }
            } else if (this.resultType == 1) {
                return isExists();
            }
            return false;
        }

        public void setResultType(int type) {
            this.resultType = type;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setExists(boolean exists) {
            this.exists = exists;
        }
    }
}
