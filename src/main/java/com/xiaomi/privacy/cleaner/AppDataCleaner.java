/*
 * Scans the user's installed packages against rows of the privacy_new table and reports, through
 * the listener, the packages whose rows give a tips text and whose data sizing finds data.
 * scanAppData walks the packages on the calling thread. For each package it rebinds one prepared
 * statement and turns each matching row into an AppDataItem, which AppDataSizer sizes and answers
 * through AppDataResultListener. Completion is decided in checkFinished from shared state:
 * pendingCount (unresolved packages), activeCount (open sizing requests) and iterationDone (end of
 * the loop). execute sets aborted, and clean does nothing.
 */
package com.xiaomi.privacy.cleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.func.cache.InstalledPackageCache;
import com.xiaomi.func.cache.LocalStringDbUtil;
import com.xiaomi.privacy.browser.AppDataSizer;
import com.xiaomi.privacy.scanitem.AppDataItem;
import com.xiaomi.util.DatabaseWrapper.Statement;

import java.util.ArrayList;
import java.util.List;

public class AppDataCleaner extends com.xiaomi.privacy.cleaner.mode.AbstractCleaner {

    private Context appContext = null;
    /**
     * Set by execute, by a failed statement prepare or by an exception in the loop; read by the
     * loop, queryTips, the sizing callbacks and checkFinished.
     */
    boolean aborted = false;
    /**
     * Fetched only when null, so later scans on the same instance reuse the first package list.
     */
    private List<PackageInfo> installedPackages = null;
    private PackageManager packageManager = null;
    int cleanedCount = 0;
    /**
     * Starts at the number of packages; a package is taken off here when skipped as a browser or
     * left without a tips label, otherwise by each sizing callback.
     */
    int pendingCount = 0;
    Integer activeCount = 0; // access synchronized
    private boolean iterationDone = false;
    private boolean finished = false;

    public AppDataCleaner(Context context) {
        super(CLEANER_TYPE.APP_DATA_CLEANER);
        appContext = context;
    }

    private void scanAppData() {
        int malwareCount = 0;
        String appName = null;
        String appPackage = null;
        activeCount = 0;
        iterationDone = false;
        finished = false;
        aborted = false;
        packageManager = appContext.getPackageManager();
        if (installedPackages == null) {
            installedPackages = InstalledPackageCache.getInstance().getUserPackages();
        }
        AppDataItem item = null;
        if (listener != null) {
            listener.onCleanStart(getCleanerType());
        }
        // Without cleanerInfo or any installed package there is nothing to query, so the loop is
        // treated as done and checkFinished can end the scan at once.
        if (cleanerInfo != null && installedPackages != null && installedPackages.size() > 0) {
            pendingCount = installedPackages.size();
            // A single statement filtered by package name is prepared once and rebound for every
            // package in the loop.
            Statement statement = cleanerInfo.prepare(" SELECT _id, tips, srsid, checktype, path, ispriority FROM privacy_new WHERE pkgname=?".trim());
            if (statement != null) {
                try {
                    // Package names whose sizing reported data; callbacks append to it, and the
                    // row loop checks it to stop adding items for a package already found.
                    ArrayList list = new ArrayList();
                    for (PackageInfo app : installedPackages) {
                        if (aborted) {
                            break;
                        }
                        ApplicationInfo applicationInfo = app.applicationInfo;
                        appName = applicationInfo.loadLabel(packageManager).toString();
                        appPackage = applicationInfo.packageName;
                        // Browser packages are left out of this scan and counted off pendingCount
                        // straight away.
                        if (!BrowserCleaner.isBrowserPackage(appContext, appPackage)) {
                        } else {
                            synchronized (this) {
                                pendingCount--;
                            }
                            continue;
                        }
                        String label = null;
                        try {
                            statement.bindString(1, appPackage);
                            if (1 == statement.execute()) {
                                do {
                                    if (list.contains(appPackage)) {
                                        break;
                                    }
                                    // queryTips gives null for a row without tips or once the scan
                                    // is aborted, and such a row produces no item.
                                    label = queryTips(statement, appPackage);
                                    if (label != null) {
                                        // Columns follow the SELECT order: the item's count takes
                                        // _id (0) and its size takes checktype (3), while path (4)
                                        // and ispriority (5) are used only when checktype is 1.
                                        malwareCount = statement.getInt(0);
                                        int srsId = statement.getInt(3);
                                        String checkNotes = statement.getString(4);
                                        boolean priority = 1 == statement.getInt(5);
                                        item = new AppDataItem(appContext);
                                        item.setLabel(label);
                                        item.setIconPath(appPackage);
                                        item.setTitle(appName);
                                        item.setCount(malwareCount);
                                        item.setSize(srsId);
                                        if (srsId == 1) {
                                            item.setSelected(priority);
                                            item.setPackageName(checkNotes);
                                        }
                                        // The request is counted before calculateSize is called,
                                        // so the callback's decrement always follows a matching
                                        // increment.
                                        synchronized (this) {
                                            activeCount += 1;
                                        }
                                        new AppDataSizer().calculateSize(packageManager, item, new AppDataResultListener(this, list));
                                    }
                                }
                                while (1 == statement.step());
                            }
                        } finally {
                            try {
                                // Close the cursor and clear after every package so the one
                                // prepared statement can be bound again for the next package, even
                                // when the query threw.
                                statement.closeCursor();
                                statement.clearBindings();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                        // label holds the result for the last row read, so null means no sizing
                        // callback accounts for this package and it is resolved here. Example: a
                        // package with no rows moves pendingCount from 5 to 4.
                        if (label == null) {
                            synchronized (this) {
                                pendingCount--;
                            }
                        }
                    }
                    iterationDone = true;

                } catch (Exception e) {
                    // Any exception, including the RuntimeException from queryTips, aborts the
                    // scan so checkFinished reports the finish without waiting for open sizing
                    // requests.
                    aborted = true;
                    PrivacyLogger.logPrivacy("AppDataCleaner Exception : " + e.getMessage());
                } finally {
                    try {
                        statement.closeCursor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            } else
                aborted = true;
        } else {
            iterationDone = true;
        }
        // If sizing requests are still open here, the finish is reported later by the callback
        // that brings the counts down.
        checkFinished();
    }

    /**
     * Called both at the end of the scan and from sizing callbacks; finished makes onScanFinish
     * fire at most once per scan.
     */
    final synchronized void checkFinished() {
        if (finished) return;
        if (aborted) {
            finished = true;
            if (listener != null) {
                listener.onScanFinish(getCleanerType());
            }
            return;
        }

        boolean allScanned;
        synchronized (activeCount) {
            allScanned = activeCount <= 0 && iterationDone;
        }
        // Example: with three packages, one browser skipped and one without rows leave
        // pendingCount at 1 and activeCount at 1 after the loop; nothing fires until the last
        // callback brings both to 0.
        if (pendingCount <= 0 && allScanned) {
            finished = true;
            if (listener != null) {
                listener.onScanFinish(getCleanerType());
            }
        }
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public int getCleanedCount() {
        return 0;
    }

    @Override
    public int getScannedCount() {
        return 0;
    }

    @Override
    public int getSkippedCount() {
        return 0;
    }

    @Override
    public void scan() {
        scanAppData();
    }

    @Override
    protected void clean() {
        // DO NOTHING
    }

    @Override
    public int getFailedCount() {
        // cleanedCount rises once per sizing callback that arrives before an abort.
        return cleanedCount;
    }

    @Override
    public void execute() {
        // Stops a running scan: the loop breaks before its next package and later sizing callbacks
        // return without counting.
        aborted = true;
    }

    /**
     * Reads the tips column (1) of the current row and, when present, looks up its localized text
     * keyed by the srsid column (2) and the trimmed tips; a null tips column is returned as null.
     * Exceptions are rethrown unchecked so the scan loop catches them and aborts.
     */
    private String queryTips(Statement statement, String appPath) {
        if (statement == null || aborted) {
            return null;
        }
        try {
            String checkNotes = statement.getString(1);
            if (checkNotes != null) {
                return LocalStringDbUtil.getInstance().getLocalizedString("privacy_new", "tips", statement.getInt(2), checkNotes.trim(), null);
            }
            return checkNotes;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
