/*
 * Static helpers that query the PackageManager about an installed package: whether it exists, its
 * icon, its PackageInfo and its version code. Each method checks for a null Context first. Each
 * one turns the failures it catches into a fallback value of false, null or -1 instead of
 * throwing.
 */
package com.xiaomi.packages.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class PackageInfoHelper {
    public static boolean hasPackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        // Presence is judged only by whether the lookup throws, and the returned info and its
        // GET_GIDS data are discarded.
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Drawable getPackageIcon(final Context context, final String packageName) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        Drawable iconApk = null;
        // Only the four listed exception types are caught and logged, and any of them leaves
        // iconApk null. Other exceptions propagate to the caller.
        try {
            iconApk = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return iconApk;
    }

    public static PackageInfo getPackageInfoOrNull(Context ctx, String name) {
        if (ctx == null || name == null) {
            return null;
        }
        try {
            // Flags 0 requests the basic PackageInfo with no extra sections.
            return ctx.getPackageManager().getPackageInfo(name, 0);
        } catch (Exception e) {
            // ignore all exception
            return null;
        }
    }

    /**
     * Returns -1 for a null or empty name or when the lookup throws, so -1 means that no version
     * could be read.
     */
    public static int getVersionCode(Context ctx, String packagename) {
        if (ctx == null || packagename == null || packagename.length() <= 0) {
            return -1;
        }
        int versionCode = -1;
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packagename, 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
