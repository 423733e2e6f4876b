/*
 * Deletes cached files of the given packages one at a time on a short-lived background thread,
 * skipping any package that currently has a running process. Running packages are collected from
 * the activity manager's process list. Each remaining package gets a delayed task calling
 * PackageCacheCleaner.deleteAppCacheFiles. A last task quits the thread after the final slot.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.clean.PackageCacheCleaner;

import java.util.HashSet;
import java.util.Set;

public class CacheCleaner {
    public static void clearCaches(Context context, final String... pkgNames) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Every package named in any running process's pkgList, so a package that shares a process
        // with others is also skipped.
        Set<String> pkgSet = new HashSet<>();
        if (am != null) {
            for (ActivityManager.RunningAppProcessInfo runningProcess : am.getRunningAppProcesses()) {
                for (String pkgName : runningProcess.pkgList) {
                    pkgSet.add(pkgName);
                }
            }
        }
        final PackageManager packageManager = context.getPackageManager();
        // Created per call; the task posted after the loop is what ends it.
        final HandlerThread thread = new HandlerThread("clearSystemCache");
        thread.start();
        Looper looper = thread.getLooper();
        Handler handler = new Handler(looper);
        long delay = 0;
        if (packageManager != null) {
            // Packages that are currently running are skipped; each step is spaced 500 ms apart.
            for (int i = 0; i < pkgNames.length; i++) {
                final String packageName = pkgNames[i];
                if (!pkgSet.contains(packageName)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PackageCacheCleaner.deleteAppCacheFiles(packageManager, packageName, null);
                        }
                    }, delay);
                }

                // The delay grows for skipped packages too, so timing follows index: for [a, b, c]
                // with b running, a runs at 0 ms, c at 1000 ms and the quit at 1500 ms.
                delay += 500;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // quitSafely lets messages already due run first and then stops the looper,
                    // ending the thread.
                    thread.quitSafely();
                }
            }, delay);
        }


    }
}
