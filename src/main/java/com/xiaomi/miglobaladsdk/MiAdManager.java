/*
 * Holds the SDK's process-wide state in static fields and runs its one-time initialization.
 * applicationInit checks the context, the app id and that consent was given. It then sets up the
 * shared context, the HTTP client, the globals and the advertising id, and runs startInit on the
 * caller thread or on a cached executor. startInit stops early when ad tracking is limited and the
 * privacy status is 0. Otherwise it starts crash monitoring and config loading, then initializes
 * the adapters, whose callback marks success, reports it, notifies listeners on the UI thread and
 * preloads interstitials. When applicationInit throws, it saves its inputs so that
 * checkShouldRetry and retryInit can replay it later.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.logger.ExecutorHolder;
import com.miui.zeus.logger.MLog;
import com.xiaomi.debug.DebugInitializer;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigCache;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.loader.AdLoaderStub;
import com.xiaomi.miglobaladsdk.loader.AdapterConfigurationManager;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoaderFactory;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.PrivacyStatusProvider;
import com.xiaomi.utils.StringDecoder;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.xiaomi.utils.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.msa.analytics.experience.PubsubUserExperienceObserver;
import com.zeus.gmc.sdk.mobileads.msa.analytics.util.AnalyticsSdkConfig;

import java.lang.ref.SoftReference;

import com.xiaomi.teg.config.AppContextProvider;
import crash.CrashReporter;
import ads.preload.InterstitialPreloader;
import model.AdConfigManager;
import model.InitPreferences;
import model.LocalStyleConfig;
import monitor.MonitorManager2;
import ads.init.InitResultCallback;
import settings.SdkGlobals;
import system.MainThreadChecker;

public abstract class MiAdManager {
    private static String appId;
    private static String appVersionCode;
    /**
     * Volatile because startInit's callbacks may set these on worker threads while callers poll
     * them.
     */
    private static volatile boolean initialized;
    private static volatile boolean initializing;
    /**
     * A null value means setGDPRConsent was never called, and applicationInit then refuses to
     * initialize.
     */
    private static Boolean gdprConsent;
    /**
     * Set only by the catch in applicationInit; cleared as soon as retryInit starts.
     */
    private static volatile boolean retryPending;
    private static volatile boolean retryInProgress;
    /**
     * Start time of the latest applicationInit call, used by reportInitResult to work out the init
     * latency.
     */
    private static long initStartTime;
    private static InitResultCallback initListener;
    /**
     * Kept as a SoftReference so the saved context can still be collected; it is cleared after a
     * successful init or after a retry.
     */
    private static SoftReference<Context> contextRef;
    private static String initSource;
    private static AdLoaderStub adLoaderConfig;
    /**
     * The crash-monitor flag of the failed call, replayed by retryInit.
     */
    private static boolean retryCrashMonitor;
    private static String sessionFrom;

    public static String getAppId() {
        return appId;
    }

    public static String getAppVersionCode() {
        return appVersionCode;
    }

    public static String getSessionFrom() {
        return sessionFrom;
    }

    public static Boolean getDarkMode() {
        return Commons.getDarkModeFromMedia();
    }

    public static boolean isDebug() {
        return SdkGlobals.debug;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isInitializing() {
        return initializing;
    }

    public static void setAppVersionCode(String versionCode) {
        appVersionCode = versionCode;
    }

    public static void setDarkMode(Boolean isDark) {
        Commons.setDarkModeFromMedia(isDark);
    }

    public static void setInitListener(InitResultCallback listener) {
        initListener = listener;
    }

    public static void disenableOnlyMainProcess() {
        AdConfigManager.getInstance().disableMainProcess();
    }

    public static void setPersonalizedAdEnabled(boolean enable) {
        Commons.setPersonalizedAdEnabled(enable);
    }

    public static void onlyMainProcess() {
        AdConfigManager.getInstance().enableMainProcess();
    }

    public static void enableDebug() {
        SdkGlobals.debug = true;
        MLog.setDebugOn(true);
        AnalyticsSdkConfig.setDebug(true);
        // The property key is decoded at runtime; the system property it names decides whether
        // MLog writes output, defaulting to false.
        String key = StringDecoder.decode("ZGVidWcuYWQuc0xvZw==");
        MLog.setLog(SystemProperties.getBoolean(key, false));
        OkHttpClientHolder.setLogEnabled(true);
    }

    public static void addAdapterClass(String adapterName, String adapterClassName) {
        NativeAdLoaderFactory.getInstance().registerAdapter(adapterName, adapterClassName);
    }

    public static void setDefaultConfig(String flag, boolean enable) {
        AdConfigManager.getInstance().setDefaultConfig(flag, enable);
    }

    public static void setDefaultStyleConfig(@NonNull String config) {
        LocalStyleConfig.getInstance().setLocalConfig(config);
    }

    /**
     * Applies the consent to the personal-ad setting right away; a non-null value must also be set
     * before applicationInit succeeds.
     */
    public static void setGDPRConsent(Boolean isConsent) {
        gdprConsent = isConsent;
        Commons.setPersonalAd(AppContextProvider.getContext(), gdprConsent);
    }

    /**
     * The shorter overloads fill in defaults: an empty source, a null loader stub and crash
     * monitoring off.
     */
    public static void applicationInit(Context context, String appId2, SdkInitializationListener listener) {
        applicationInit(context, appId2, "", (AdLoaderStub) null, listener);
    }

    public static void applicationInit(Context context, String appId2, String source, SdkInitializationListener listener) {
        applicationInit(context, appId2, source, (AdLoaderStub) null, false, listener);
    }

    public static void applicationInit(Context context, String appId2, AdLoaderStub adLoaderStub, SdkInitializationListener listener) {
        applicationInit(context, appId2, "", adLoaderStub, listener);
    }

    public static void applicationInit(Context context, String appId2, String source, AdLoaderStub adLoaderStub, SdkInitializationListener listener) {
        applicationInit(context, appId2, source, adLoaderStub, false, listener);
    }

    public static void applicationInit(Context context, String appId2, String source, boolean isCrashMonitor, SdkInitializationListener listener) {
        applicationInit(context, appId2, source, (AdLoaderStub) null, isCrashMonitor, listener);
    }

    public static void applicationInit(Context context, String appId2, String source, AdLoaderStub adLoaderStub, boolean isCrashMonitor, SdkInitializationListener listener) {
        // Recorded first so the reported duration covers validation as well as setup.
        initStartTime = System.currentTimeMillis();
        initializing = true;
        try {
            // The exception thrown here lands in this method's own catch. So a bad argument marks
            // a retry and reports a crash event instead of reaching the caller.
            if (TextUtils.isEmpty(appId2) || context == null) {
                postInitFailed(listener, "Context or AppId cannot be null or empty");
                throw new IllegalArgumentException("Context or AppId cannot be null or empty");
            } else if (gdprConsent == null) {
                postInitFailed(listener, "init failed, please call method setGDPRConsent()");
                MLog.e("MiAdManager", "init failed please call method setGDPRConsent()");
            } else {
                appId = appId2;
                AppContextProvider.init(context);
                Commons.setPersonalAd(AppContextProvider.getContext(), gdprConsent);
                OkHttpClientHolder.initialize(AppContextProvider.getContext());
                SdkGlobals.init(AppContextProvider.getContext());
                AdvertisingIdHelper.getInstance().initAdvertising();
                // The stored preference picks synchronous init on the calling thread over running
                // it in the background.
                if (InitPreferences.isInitOnCallerThread()) {
                    startInit(context, adLoaderStub, isCrashMonitor, listener);
                } else {
                    ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("MiAdManager", "applicationInit") {
                        @Override
                        protected void execute() {
                            MiAdManager.startInit(context, adLoaderStub, isCrashMonitor, listener);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Saves what retryInit needs, since the caught error may have come from a transient
            // setup step.
            retryPending = true;
            initSource = source;
            retryCrashMonitor = isCrashMonitor;
            contextRef = new SoftReference<>(context);
            postInitFailed(listener, "Init sdk error");
            MLog.e("MiAdManager", "Init sdk error", e);
            reportInitResult(String.valueOf(MiAdError.CODE_INIT_SDK_CRASH), "Init sdk crash");
        }
    }

    /**
     * retryInProgress is never cleared here, so checkShouldRetry returns false after the first
     * retry and no further retries happen.
     */
    public static void retryInit() {
        retryPending = false;
        retryInProgress = true;
        try {
            MLog.d("MiAdManager", "retry applicationInit");
            SoftReference<Context> softReference = contextRef;
            // A null listener means only the global initListener hears the outcome of the retry.
            applicationInit(softReference != null ? softReference.get() : null, appId, initSource, adLoaderConfig, retryCrashMonitor, (SdkInitializationListener) null);
            contextRef = null;
        } catch (Exception e) {
            MLog.e("MiAdManager", "retry error", e);
        }
    }

    /**
     * True only after a caught init failure, before any retry has begun, and when a non-empty
     * appId was stored.
     */
    public static boolean checkShouldRetry() {
        return retryPending && !retryInProgress && !TextUtils.isEmpty(appId);
    }

    /**
     * Only NewSdkInitializationListener receives the error text; a plain listener gets no failure
     * callback. The global initListener is still told false.
     */
    private static void notifyInitFailed(SdkInitializationListener listener, String errorMsg) {
        if (listener instanceof NewSdkInitializationListener) {
            ((NewSdkInitializationListener) listener).onInitializationFailed(errorMsg);
        }
        initializing = false;
        InitResultCallback initResultCallback = initListener;
        if (initResultCallback != null) {
            initResultCallback.onInitResult(false);
        }
    }

    /**
     * Failure callbacks always run on the main thread: directly if already there, otherwise posted
     * to it.
     */
    private static void postInitFailed(final SdkInitializationListener listener, final String errorMsg) {
        if (MainThreadChecker.isMainThread()) {
            notifyInitFailed(listener, errorMsg);
        } else {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MiAdManager.notifyInitFailed(listener, errorMsg);
                }
            });
        }
    }

    /**
     * Continues the setup after applicationInit has prepared the shared context, HTTP client and
     * globals.
     */
    private static void startInit(Context context, AdLoaderStub adLoaderStub, boolean isCrashMonitor, final SdkInitializationListener listener) {
        // Both conditions must hold to abort; initialized stays false and nothing is configured.
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabledInInit() && PrivacyStatusProvider.getPrivacyStatus() == 0) {
            postInitFailed(listener, "Google adTracking limit and PrivacyStatus == 0");
            MLog.e("MiAdManager", "Google adTracking limit and PrivacyStatus == 0");
            return;
        }
        initCrashMonitor(isCrashMonitor);
        MediationConfigProxySdk.init(AppContextProvider.getContext());
        configureAdServices(AppContextProvider.getContext());
        // Only this callback sets initialized, so the flag waits for adapter setup to finish, not
        // just for startInit to return.
        AdapterConfigurationManager.getInstance().initialize(context, null, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                MiAdManager.initialized = true;
                MiAdManager.reportInitResult("", "Init success");
                // As with failures, the caller's success callback is delivered on the main thread.
                if (MainThreadChecker.isMainThread()) {
                    SdkInitializationListener sdkInitializationListener = listener;
                    if (sdkInitializationListener != null) {
                        sdkInitializationListener.onInitializationFinished();
                    }
                } else {
                    ThreadHelper.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkInitializationListener sdkInitializationListener = listener;
                            if (sdkInitializationListener != null) {
                                sdkInitializationListener.onInitializationFinished();
                            }
                        }
                    });
                }
                // Interstitial preloading starts only after a successful init, off the calling
                // thread.
                ExecutorHolder.executor.execute(new ThrowableCaughtRunnable("MiAdManager", "autoloadInterstitialAd") {
                    @Override
                    protected void execute() {
                        InterstitialPreloader.getInstance().autoload(null, 0);
                    }
                });
                MiAdManager.initializing = false;
                // Drops the saved context so a successful init leaves nothing for retryInit to
                // reuse.
                MiAdManager.contextRef = null;
                if (MiAdManager.initListener != null) {
                    MiAdManager.initListener.onInitResult(true);
                }
            }
        });
        // These side tasks run alongside adapter init and do not delay the success callback.
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("MiAdManager", "initOthers") {
            @Override
            protected void execute() {
                LocalStyleConfig.getInstance().refresh();
                DebugInitializer.register();
                MonitorManager2.getInstance().init(AppContextProvider.getContext());
                PubsubUserExperienceObserver.getInstance().register(AppContextProvider.getContext());
                MiAdManager.clearConfigCache();
            }
        });
    }

    private static void configureAdServices(Context context) {
        AdConfigManager.getInstance().init(context);
        AdConfigManager.getInstance().requestConfig(false);
    }

    /**
     * The full clear happens once per install, guarded by a stored flag; the cache file is deleted
     * on every start.
     */
    private static void clearConfigCache() {
        if (!InitPreferences.isFlagSet()) {
            AdConfigManager.getInstance().clearNullCache();
            MediationConfigCache.getInstance(AppContextProvider.getContext()).clear();
            InitPreferences.setFlag();
            MLog.i("MiAdManager", "clearConfigSP");
        }
        MediationConfigCache.getInstance(AppContextProvider.getContext()).deleteCatchFile();
    }

    private static void initCrashMonitor(boolean isCrashMonitor) {
        MLog.w("MiAdManager", "initCrashMonitor: " + isCrashMonitor);
        if (isCrashMonitor) {
            // Re-initializes the provider with its own stored context before the crash reporter is
            // set up, tagged "MEDIATION".
            AppContextProvider.init(AppContextProvider.getContext());
            CrashReporter.getInstance().setSdkInfo(SdkGlobals.sdkInfo).setDebug(false).init(AppContextProvider.getContext(), "MEDIATION");
        }
    }

    private static void reportInitResult(final String data, final String msg) {
        // The latency is now minus initStartTime; for example, a start at 1000 ms and a report at
        // 1350 ms gives 350. data is empty on success and the crash code on failure.
        final long dur = System.currentTimeMillis() - initStartTime;
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                AdReportHelper.report(new AdReportBean.AdReportBeanBuilder().setEvent("INIT_FINISH").setAdResourceData(String.valueOf(data)).setChannelId(msg).setLoadLatency(dur).build());
            }
        });
    }

    public static String getConfigKey() {
        // The staging setting switches which config key the SDK uses.
        return ConstantManager.getInstace().issUseStaging() ? "miglobaladsdk_commonappstaging" : "miglobaladsdk_commonapp";
    }

    public static void setSessionFrom(String session) {
        sessionFrom = session;
    }
}
