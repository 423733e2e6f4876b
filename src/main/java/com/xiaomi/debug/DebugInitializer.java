/*
 * Registers, once per process, a receiver that switches the ad SDK between debug and normal
 * logging and between staging and production mediation config. The two debug actions set the
 * shared SdkGlobals.debug flag and switch logging in several libraries together. The two staging
 * actions switch the mediation endpoint, then reload ad config on a cached background thread so
 * the broadcast thread is not blocked. register() takes its context from AppContextProvider.
 */
package com.xiaomi.debug;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.utils.StringDecoder;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.msa.analytics.util.AnalyticsSdkConfig;

import crash.CrashReporter;
import com.xiaomi.teg.config.AppContextProvider;
import model.AdConfigManager;
import model.LocalStyleConfig;
import settings.SdkGlobals;

public final class DebugInitializer {
    /**
     * Keeps register() from adding the receiver twice; it is set before registerReceiver runs, so
     * a registration that throws is not retried.
     */
    private static volatile boolean registered = false;

    private static final BroadcastReceiver debugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Any throwable from the branches below is swallowed, so a failing switch never
            // crashes the broadcast delivery.
            if (intent == null) return;
            try {
                String action = intent.getAction();
                MLog.i("Debugger", "action = " + action);
                if ("com.xiaomi.ad.intent.DEBUG_ON".equals(action)) {
                    SdkGlobals.debug = true;
                    MLog.setDebugOn(true);
                    // Verbose log output follows a system property whose name is stored encoded,
                    // and defaults to false when that property is unset.
                    MLog.setLog(SystemProperties.getBoolean(StringDecoder.decode("ZGVidWcuYWQuc0xvZw=="), false));
                    AnalyticsSdkConfig.setDebug(true);
                    CrashReporter.getInstance().setDebug(true);
                    OkHttpClientHolder.setLogEnabled(true);
                } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(action)) {
                    SdkGlobals.debug = false;
                    MLog.setDebugOff();
                    AnalyticsSdkConfig.setDebug(false);
                    CrashReporter.getInstance().setDebug(false);
                    OkHttpClientHolder.setLogEnabled(false);
                } else if ("com.xiaomi.ad.intent.STAGING_ON".equals(action)) {
                    MediationConfigProxySdk.setStaging();
                    // The staging endpoint is set before the reload is queued, so the background
                    // reload runs after the switch.
                    ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                // The application context is passed instead of the receiver's
                                // context, which is only valid during onReceive.
                                AdConfigManager.getInstance().init(context.getApplicationContext());
                                AdConfigManager.getInstance().requestConfig(true);
                                LocalStyleConfig.getInstance().refresh();
                            }
                        }
                    });
                } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(action)) {
                    MediationConfigProxySdk.setStagingOff();
                    ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the staging-on branch, this one has no null check and does
                            // not refresh the local style config.
                            AdConfigManager.getInstance().init(context);
                            AdConfigManager.getInstance().requestConfig(true);
                        }
                    });
                } else {
                    Log.w("Debugger", "Unknown action: " + action);
                }
            } catch (Throwable e) {
            }
        }
    };

    public static synchronized void register() {
        if (registered) return;
        registered = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.ad.intent.DEBUG_OFF");
        filter.addAction("com.xiaomi.ad.intent.DEBUG_ON");
        filter.addAction("com.xiaomi.ad.intent.STAGING_ON");
        filter.addAction("com.xiaomi.ad.intent.STAGING_OFF");

        // Only a sender holding DUMP (adb's shell has it) reaches the switches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14, a receiver registered at runtime must declare whether it is
            // exported, and exported lets broadcasts from other processes reach it.
            AppContextProvider.getContext().registerReceiver(debugReceiver, filter, Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED);
        } else {
            AppContextProvider.getContext().registerReceiver(debugReceiver, filter, Manifest.permission.DUMP, null);
        }
    }
}
