/*
 * Package and time helpers. One rounds a timestamp down to the start of its local day, one tests
 * whether a package carries system flags, and one reads the default SMS package through
 * reflection. The only state they share is the pair of millisecond constants, which only the day
 * rounding uses.
 */
package com.xiaomi.packages.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class PackageUtils {

    public static long MILLIS_PER_MINUTE = 60 * 1000;
    public static long MILLIS_PER_DAY = MILLIS_PER_MINUTE * 60 * 24;

    /**
     * getTimezoneOffset gives UTC minus local time in minutes, so for UTC+8 it is -480 and date
     * gains 28,800,000 ms. With a date of 86,000,000 that makes 114,800,000, which is floored to
     * 86,400,000. The result stays on that shifted local scale and is not shifted back.
     */
    public static long toDayStart(long date) {
        long localTime = date - new Date(date).getTimezoneOffset() * MILLIS_PER_MINUTE;
        return (localTime/MILLIS_PER_DAY)*MILLIS_PER_DAY;
    }

    public static boolean isSystemPackage(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            // Updated system apps also count as system. A name that is not installed gives false
            // after the stack trace is logged.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the default SMS app's package name by calling the hidden
     * Telephony.Sms#getDefaultSmsPackage through reflection.
     * Returns null if it cannot be read.
     */
    public static String getDefaultSmsPackage(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Class<?> smsClass = Class.forName("android.provider.Telephony$Sms");
            Method method = smsClass.getDeclaredMethod("getDefaultSmsPackage", new Class[]{Context.class});
            method.setAccessible(true);
            // getDefaultSmsPackage is static, so invoke takes a null receiver. Where the class or
            // method is absent, the caught exceptions fall through to null.
            Object obj = method.invoke(null, context);
            return obj != null ? obj.toString() : null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

}
