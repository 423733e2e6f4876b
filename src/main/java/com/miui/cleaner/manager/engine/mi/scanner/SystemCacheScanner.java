/*
 * Builds the set of package names of all running processes, then walks the installed packages. It
 * skips running and system apps and asks AppCacheSizeUtils and CacheStatsManager for the cache
 * size of each remaining app. Apps that qualify are reported as type 4 AppCacheTarget items whose
 * path is the fixed prefix plus the package name. Any exception ends the scan and is logged, and
 * the finally block sends onTypeScanFinished(4) in every case, cancellation included.
 */
package com.miui.cleaner.manager.engine.mi.scanner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.miui.cleaner.go.R;


import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cachestats.CacheStatsManager;

import app.clean.model.ScanItem;
import app.clean.model.AppCacheTarget;

import app.util.AppCacheSizeUtils;

/**
 * Reports the cache of installed non-system apps that are not running,
 * when it exceeds MIN_CACHE_SIZE and no cache size is recorded for the app.
 * */
public class SystemCacheScanner extends AbsScanner {
    private static final String TAG = "SystemCacheScanner";

    /**
     * Prefix for the item path, which here is a label rather than a file path, for example
     * "system_cache :com.example.app".
     */
    private static final String SYSTEM_CACHE_ROOT_PATH = "system_cache :";
    private static final long MIN_CACHE_SIZE = 1024 * 1024;

    public SystemCacheScanner(Context context, ScanListener scanListener) {
        super(context, scanListener);
    }

    @Override
    public void startScan() {
        if (mScanListener != null) {
            mScanListener.onTypeScanStarted(4);
        }

        try {
            ActivityManager amTmp = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            Set<String> runningAppSet = new HashSet<>();
            List<ActivityManager.RunningAppProcessInfo> processInfoList = amTmp.getRunningAppProcesses();
            // A process can host several packages, so every entry of pkgList is added; a package
            // shared by several processes appears once in the set.
            for (ActivityManager.RunningAppProcessInfo app : processInfoList) {
                String[] pkgList = app.pkgList;
                for (String pkg : pkgList) {
                    runningAppSet.add(pkg);
                }
            }
            List<PackageInfo> pkgInfoList = getContext().getPackageManager().getInstalledPackages(0);
            CacheStatsManager cacheStatsManager = CacheStatsManager.getInstance(getContext());
            for (PackageInfo pkgInfo : pkgInfoList) {
                if (runningAppSet.contains(pkgInfo.packageName)) {
                    continue;
                }

                if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                // Checked only for apps that pass both filters; returning inside try still runs
                // the finally block, so the finish notice is still sent.
                if (mIsCanceled) {
                    return;
                }
                if (mScanListener != null) {
                    mScanListener.onScan(4, pkgInfo.packageName);
                }

                long cacheSize = AppCacheSizeUtils.getCacheSize(getContext(),pkgInfo.applicationInfo);
                long cacheSizeFromStore = cacheStatsManager.getCacheSize(pkgInfo.packageName);
                // The threshold is 1024 * 1024 = 1,048,576 bytes. An app with 2 MiB of cache and a
                // stored size of 0 is reported, while one with exactly 1 MiB, or with any nonzero
                // stored size, is not.
                if ( cacheSize > MIN_CACHE_SIZE && cacheSizeFromStore == 0) {
                    ScanItem scanTarget = new AppCacheTarget();
                    scanTarget.setName(getContext().getString(R.string.cache_title_system_cache));
                    scanTarget.setPackageName(pkgInfo.packageName);
                    scanTarget.setPath(SYSTEM_CACHE_ROOT_PATH + pkgInfo.packageName);
                    scanTarget.setType(4);
                    scanTarget.setChecked(true);
                    // The item size is the live cache size measured above, not the stored value.
                    scanTarget.setSize(cacheSize);

                    mScanListener.onTargetScan(4, scanTarget.getPath(), scanTarget);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "system cache scan error ", e);
        } finally {
            if (mScanListener != null) {
                mScanListener.onTypeScanFinished(4);
            }
        }
    }
}
