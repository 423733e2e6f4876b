/*
 * Static entry point for config fetching. init must run first with a non-null context; it sets a
 * flag and hands the context to AppContextProvider. Both fetch methods check that flag and their
 * arguments before delegating to MediationConfigManager, and results come back through
 * OnConfigListener. setStaging and setStagingOff flip the ConstantManager switch that retry
 * intervals and the interceptor read.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;

import com.miui.zeus.logger.MLog;

import com.xiaomi.teg.config.AppContextProvider;

public class MediationConfigProxySdk {
    private static final String TAG = "MediationConfigProxySdk";
    public static final int STATE_CONFIG_FAILED = -100;
    public static final int STATE_CONFIG_SUCCESS = -200;//-200 请求成功
    public static final int STATE_CONFIG_GET = -1;
    public static final String ERR_CODE = "error_code";
    public static final String ERR_MSG = "error_msg";
    public static final String GET_CONFIG_FROM_CACHE = "get config from cache";
    public static final String RETRY_NUM = "retry_times";
    /**
     * Marked volatile so that an init on one thread is seen by fetch calls made on other threads.
     */
    private static volatile boolean initialized = false;

    public interface OnConfigListener {

        void onConfig(String config);

        void onConfig(String config, int errType, String errMsg);
    }

    public static void getCloudConfig(Context context, int sdkVersion, String[] configEnumeration,
                                      String cfs, OnConfigListener configListener) {
        // Without a prior successful init the call logs and returns, and the listener is never
        // called.
        if (!checkInitialized()) {
            return;
        }
        // A zero sdkVersion, a null or empty type array, or a missing listener also ends the call
        // with only a log line. The cfs value is passed on without any check, even when null.
        if (context == null || sdkVersion == 0 || configEnumeration == null ||
                configEnumeration.length == 0 || configListener == null) {
            MLog.e("MediationConfigManager", "The params of context, mediationSdkVersion, configTypes, " +
                    "configListener cannot be null or 0!");
            return;
        }
        MediationConfigManager.getCloudConfig(context, sdkVersion, configEnumeration, cfs, configListener);
    }

    public static void getStyleCloudConfig(Context context, int sdkVersion, String[] configEnumeration,
                                      String cfs,String styleCfs, OnConfigListener configListener) {
        if (!checkInitialized()) {
            return;
        }
        if (context == null || sdkVersion == 0 || configEnumeration == null ||
                configEnumeration.length == 0 || configListener == null) {
            MLog.e("MediationConfigManager", "The params of context, mediationSdkVersion, configTypes, " +
                    "configListener cannot be null or 0!");
            return;
        }
        MediationConfigManager.getStyleCloudConfig(context, sdkVersion, configEnumeration, cfs,styleCfs, configListener);
    }

    /**
     * A null context leaves the flag as it was, so fetches keep failing the check unless an
     * earlier init succeeded.
     */
    public static void init(Context context) {
        if (context == null) {
            MLog.e(TAG, "context can not be null !");
            return;
        }
        initialized = true;
        AppContextProvider.setContext(context);
    }

    private static boolean checkInitialized() {
        if (initialized) {
            return true;
        }
        MLog.e(TAG, "You must init MediationConfigSdk before use it !");
        return false;
    }

    public static void setStaging() {
        ConstantManager.getInstace().setsUseStaging(true);
    }

    public static void setStagingOff() {
        ConstantManager.getInstace().setsUseStaging(false);
    }
}
