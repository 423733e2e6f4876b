/*
 * Static helpers that query Android system services for memory, processes, running services,
 * package flags, the Android ID and the default home app. Each call does its own lookup through
 * the given Context, and no state is kept between calls. Several methods turn lookup failures into
 * a fallback result, such as false, 0, null or an empty string, instead of throwing.
 */
package com.xiaomi.packages.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessUtils {

    /**
     * Same value as ApplicationInfo.FLAG_STOPPED.
     */
    static final int SYSTEM_APP_FLAG = 2097152;

    /**
     * Only bit 0x80 is tested, so 0x81 gives true and 0x7F gives false.
     */
    public static boolean hasLowFlag(int i) {
        return (i & 128) != 0;
    }

    /**
     * availMem is in bytes, and shifting right by 10 returns kibibytes, so 3,145,728 bytes gives
     * 3072.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem >> 10;
    }

    /**
     * Parses the ID's last character as a hex digit, so an ID ending in 'c' yields 12. A null or
     * empty ID, or a last character that is not hex, yields 0.
     */
    public static int getAndroidIdDigit(Context context) {
        String androidId = getAndroidId(context);
        if (androidId != null && androidId.length() > 0) {
            try {
                return Integer.parseInt(androidId.substring(androidId.length() - 1), 16);
            } catch (Exception unused) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns null for a null context or package manager, for no resolved HOME activity, or for
     * missing package info. It returns an empty string when the match belongs to the "android"
     * package, so callers must tell null from empty.
     */
    public static String getHomeAppLabel(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveActivity = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveActivity == null) {
            return null;
        }
        ActivityInfo activityInfo = resolveActivity.activityInfo;
        if (activityInfo != null && activityInfo.packageName != null) {
            if (activityInfo.packageName.equals("android")) {
                return "";
            }
            return resolveActivity.activityInfo.loadLabel(packageManager).toString();
        }
        return null;
    }

    /**
     * Any exception during the lookup becomes an empty string, which getAndroidIdDigit then maps
     * to 0.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEnabled() {
        return RegionChecker.isEnabled();
    }

    /**
     * Keeps input order, and null or empty input returns null rather than an empty list.
     */
    private static List<String> getProcessNames(List<ActivityManager.RunningAppProcessInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<String> arrayList = new ArrayList(list.size());
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
            arrayList.add(runningAppProcessInfo.processName);
        }
        return arrayList;
    }

    /**
     * A process hosting several services appears once per service.
     */
    private static List<String> getServiceProcesses(List<ActivityManager.RunningServiceInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<String> arrayList = new ArrayList(list.size());
        for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
            arrayList.add(runningServiceInfo.process);
        }
        return arrayList;
    }

    /**
     * Integer.MAX_VALUE puts no cap on how many services are returned. A failed query is logged
     * and treated as no services, which gives false.
     */
    public static boolean isProcessRunning(Context context, String str) {
        List<String> serviceProcesses;
        try {
            serviceProcesses = getServiceProcesses(((ActivityManager) context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE));
        } catch (Exception e) {
            e.printStackTrace();
            serviceProcesses = null;
        }
        if (serviceProcesses == null || serviceProcesses.size() == 0) {
            return false;
        }
        for (String str2 : serviceProcesses) {
            if (str2.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns all names, this process included, but only when some entry has a pid other than
     * myPid. With myPid 100, pids [100, 100] give null and pids [100, 200] give both names.
     */
    private static List<String> getOtherProcessNames(List<ActivityManager.RunningAppProcessInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        int pid = android.os.Process.myPid();
        boolean z = false;
        Iterator<ActivityManager.RunningAppProcessInfo> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().pid != pid) {
                z = true;
                break;
            }
        }
        if (z) {
            return getProcessNames(list);
        }
        return null;
    }

    /**
     * Compares against each service's component class name by exact equality, and a null list or
     * any exception gives false.
     */
    public static boolean isServiceRunningByClass(Context context, String str) {
        try {
            List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE);
            if (runningServices == null) {
                return false;
            }
            Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
            while (it.hasNext()) {
                if (it.next().service.getClassName().equals(str)) {
                    return true;
                }
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * The result starts as true and only a successful lookup without FLAG_SYSTEM clears it, so an
     * unknown package name also returns true.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean z = true;
        try {
            if ((context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                z = false;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return z;
    }

}
