/*
 * Queries the external media store for rows whose path ends in .apk. Each path that is still a
 * regular file is reported to the listener as a progress name and as an AppItem, all between
 * onTypeScanStarted and onTypeScanFinished for type 16. The found set lives for one startScan call
 * and keys each APK by package name and version code. Only the first APK of a given version is
 * checked against the installed apps. Setting mIsCanceled stops the loop before the next row, and
 * the finish is still reported.
 */
package com.miui.cleaner.manager.engine.mi.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.clean.tree.AppItem;
import app.install.InstallState;

/**
 * Finds the APK files that the media store lists (type 16) and tells for each whether its app is
 * installed: not installed, an older version installed, installed, a duplicate of an APK already
 * found, or damaged (not readable as a package). All but "not installed" and "older version
 * installed" are checked for cleaning.
 */
public class ApkScanner extends AbsScanner {
    private static final String TAG = "ApkScanner";

    public ApkScanner(Context context, ScanListener scanListener) {
        super(context, scanListener);
    }

    @Override
    public void startScan() {
        // Without a listener there is nothing to report to, so not even the start and finish
        // events are sent.
        if (mScanListener == null) {
            return;
        }
        mScanListener.onTypeScanStarted(16);
        // Only the path column is asked for, which is why the loop reads it with getString(0).
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        Set<String> found = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    projection, MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%.apk"}, null);
            while (cursor != null && cursor.moveToNext() && !mIsCanceled) {
                String path = cursor.getString(0);
                File file = path == null ? null : new File(path);
                // Media store rows can outlive their files, and a row may name a directory; both
                // are skipped without a report.
                if (file == null || !file.isFile()) {
                    continue;
                }
                mScanListener.onScan(16, file.getName());
                mScanListener.onTargetScan(16, path, createItem(file, found));
            }
        } catch (Exception e) {
            // An error ends the scan early, but the finally block still closes the cursor and
            // tells the listener the type has finished.
            Log.e(TAG, "error during scan", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mScanListener.onTypeScanFinished(16);
        }
    }

    private AppItem createItem(File file, Set<String> found) {
        PackageManager pm = getContext().getPackageManager();
        AppItem item = new AppItem();
        item.setType(16);
        item.setPath(file.getPath());
        item.addFile(file.getPath());
        item.setSize(file.length());
        item.setName(file.getName());
        // Returns null when the file cannot be parsed as a package, which is what marks the item
        // DAMAGED.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), 0);
        InstallState state;
        if (archive == null) {
            state = InstallState.DAMAGED;
        } else {
            item.setPackageName(archive.packageName);
            item.setVersionName(archive.versionName);
            ApplicationInfo appInfo = archive.applicationInfo;
            if (appInfo != null) {
                // Pointing both source paths at the archive lets loadLabel read the app's label
                // from the APK file; the file name stays the name otherwise.
                appInfo.sourceDir = file.getPath();
                appInfo.publicSourceDir = file.getPath();
                item.setName(String.valueOf(appInfo.loadLabel(pm)));
            }
            // The key joins package and version code, so a second copy of com.a at version 3 is
            // DUPLICATE while a version 4 copy is checked on its own.
            if (!found.add(archive.packageName + ":" + archive.versionCode)) {
                state = InstallState.DUPLICATE;
            } else {
                state = installState(pm, archive);
            }
        }
        item.setInfo(state);
        item.setChecked(state != InstallState.UNINSTALLED && state != InstallState.INSTALLED_OLD);
        return item;
    }

    private static InstallState installState(PackageManager pm, PackageInfo archive) {
        try {
            PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
            // An installed version code below the archive's means the APK is newer: installed 3
            // and APK 5 gives INSTALLED_OLD, while installed 5 and APK 3, or equal codes, give
            // INSTALLED.
            return installed.versionCode < archive.versionCode ? InstallState.INSTALLED_OLD : InstallState.INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            // A package the package manager does not know counts as not installed.
            return InstallState.UNINSTALLED;
        }
    }
}
