/*
 * Finds the current process name, first through Application.getProcessName on API 28 and later,
 * then through a reflective call to ActivityThread.currentProcessName. It returns null when both
 * fail.
 */
package com.xiaomi.utils;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;

import java.lang.reflect.Method;

public class ProcessUtil {

    /**
     * Holds only the last result; getProcessName recomputes it and overwrites it on every call.
     */
    private static String processName;

    @Nullable
    public static String getProcessName() {
        processName = getApplicationProcessName();
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromActivityThread();
        }

        return processName;
    }

    public static String getProcessNameFromActivityThread() {
        String result = null;
        try {
            // The class is loaded without running static initialization, and currentProcessName is
            // static, so invoke gets a null receiver. Any reflection failure, or a result that is
            // not a String, leaves null.
            Class activityThreadClass = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method declaredMethod = activityThreadClass.getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                result = (String) invoke;
            }
        } catch (Exception e) {
            MLog.d("ProcessUtil", "", e);
        }
        return result;
    }

    public static String getApplicationProcessName() {
        // Application.getProcessName exists only from Android P (API 28).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        return Application.getProcessName();
    }
}
