/*
 * Base for adapter configurations: defines the parameter keys that the manager fills, plus helpers
 * that read manifest meta-data and detect the main process.
 */
package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.ProcessUtil;

public abstract class BaseAdapterConfiguration implements AdapterConfiguration {
    private static final String TAG = "BaseAdapterConfiguration";
    public static final String IS_LITE = "isLite";
    public static final String MEDIATION_VERSION = "mediationVersion";

    /**
     * Reads the named entry from the app's manifest meta-data. An Integer such as 12 becomes "12"
     * and a String is returned as is. Any other type fails the cast, is caught and yields null, as
     * do a missing entry, a null context and an empty name.
     */
    protected String getMetaData(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            MLog.e(TAG, "application is null or name is null");
            return null;
        }

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Object object = ai.metaData.get(name);
                if (object != null && object instanceof Integer) {
                    return object.toString();
                }
                return (String) object;
            }
        } catch (Exception exception) {
            MLog.e(TAG, "GetMetaData Exception", exception);
            return null;
        }
        return null;
    }

    /**
     * 主进程返回true，其他进程返回false
     */
    protected boolean isDefaultProcess(Context context) {

        // True only when the current process name equals the package name, so a process named as
        // the package plus ":remote" gives false.
        if (context != null) {
            String packagaName = context.getPackageName();
            String processName = ProcessUtil.getProcessName();
            return packagaName.equals(processName);
        } else {
            return false;
        }

    }
}
