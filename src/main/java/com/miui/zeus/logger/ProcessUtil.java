/*
 * Finds the current process name through Application.getProcessName on Android P and later,
 * falling back to reflectively calling ActivityThread.currentProcessName when that gives null or
 * empty; the result may still be null.
 */
package com.miui.zeus.logger;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ProcessUtil {
    private static String processName;

    public static String getProcessName() {
        processName = getProcessNameFromApplication();
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromActivityThread();
        }

        return processName;
    }

    public static String getProcessNameFromActivityThread() {
        String result = null;

        try {
            Method method = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader()).getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            // The method is static, so invoke takes a null receiver; a non-String result leaves
            // null.
            Object appName = method.invoke(null);
            if (appName instanceof String) {
                result = (String) appName;
            }
        } catch (Exception e) {
            MLog.d("ProcessUtil", "", e);
        }

        return result;
    }

    public static String getProcessNameFromApplication() {
        // Application.getProcessName exists only from API 28, so older devices get null here and
        // use reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        return Application.getProcessName();
    }

}
