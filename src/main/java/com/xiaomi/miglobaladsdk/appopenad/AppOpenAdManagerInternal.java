/*
 * Requests and shows app open ads on top of NativeAdManagerInternal, marked as an open-ad manager
 * at construction. requestAd first checks PrivacyStatusProvider.isMediationSplash: when it is
 * false, it posts adFailedToLoad with ERROR_MSA_SPLASH_MODEL to the UI thread and stops; otherwise
 * it enables preload and defers to the base class. The same flag gates showAd, which takes an ad
 * from getAd and keeps it in cachedAd so releaseLoadedAds can unregister it. Native ads are shown
 * through an AppOpenAdSession and OpenNativeAdActivity, and other ads register their view
 * directly. showStartTime, set at launch, gives the duration reported when the ad closes.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdError;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.utils.PrivacyStatusProvider;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;

import ads.nativead.NativeAdManagerInternal;
import ads.nativead.ReportingNativeAd;

/**
 * 开屏广告的内部管理类，负责请求与展示。
 */
class AppOpenAdManagerInternal extends NativeAdManagerInternal {
    private static final String TAG = "AppOpenAdManagerInternal";
    private AppOpenAdCallback callback;
    private long showStartTime;
    private INativeAd cachedAd;
    /**
     * Written by requestAd, which requestAdInBackground runs on a pool thread, and read by showAd;
     * volatile makes the latest write visible across threads. It stays false until the first
     * requestAd, so showAd returns false before any request.
     */
    private volatile boolean mediationEnabled;

    AppOpenAdManagerInternal(Context context, String pid) {
        super(context, pid);
        mIsOpenAd = true;
    }

    /**
     * Reports the time since launch together with the close reason: a show started at 1000 ms and
     * closed at 4500 ms reports 3500.
     */
    private void recordResult(int result) {
        reportClose(System.currentTimeMillis() - showStartTime, result);
    }

    public void requestAdInBackground() {
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("AppOpenAdManagerInternal", "requestAd") {
            @Override
            public void execute() {
                requestAd(false);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void releaseLoadedAds() {
        super.releaseLoadedAds();
        if (cachedAd != null) {
            cachedAd.unregisterView();
            cachedAd = null;
        }
    }

    @Override
    public void requestAd(boolean show) {
        mediationEnabled = PrivacyStatusProvider.isMediationSplash(mContext);
        if (!mediationEnabled) {
            MLog.i(TAG, "Is No Mediation Splash");
            // The failure is posted to the UI thread, and the listener is checked when the post
            // runs.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdListener != null) {
                        mAdListener.adFailedToLoad(MiAdError.ERROR_MSA_SPLASH_MODEL);
                    }
                }
            });
            return;
        }

        // Preload is enabled only on the mediation path, just before the base request.
        setPreloadEnabled(true);

        super.requestAd(show);
    }

    protected void setCallback(AppOpenAdCallback callback) {
        this.callback = callback;
    }

    boolean showAd(Activity activity) {
        MLog.d(TAG, "showAd");
        if (!mediationEnabled) {
            return false;
        }
        // Each call replaces cachedAd with the ad returned by getAd; a null ad ends the show with
        // false.
        cachedAd = getAd();
        if (cachedAd == null) {
            return false;
        }

        MLog.d(TAG, "registerViewForInteraction");
        try {
            if (cachedAd.isNativeAd()) {
                return showNativeAd(activity, cachedAd);
            } else {
                String adType = cachedAd.getAdTypeName();
                // Ads whose type name contains one of these markers are cast to ReportingNativeAd
                // and given the activity; all other non-native ads register with a null view.
                if (!TextUtils.isEmpty(adType) &&
                        (adType.contains("uti") || adType.contains("abi")
                                || adType.contains("azi") || adType.contains("aziv")
                                || adType.contains("abo")
                                || adType.contains("pgi") || adType.contains("pgo"))) {
                    return ((ReportingNativeAd) cachedAd).registerViewForInteraction(activity);
                } else {
                    return cachedAd.registerViewForInteraction(null);
                }
            }
        } catch (Exception e) {
            // Any exception while showing is logged and the method returns false.
            MLog.e(TAG, "showAd error", e);
        }

        return false;
    }

    // close reasons reported: 0 skipped, 1 completed, 2 clicked
    private boolean showNativeAd(Activity activity, INativeAd ad) {
        AppOpenAdSession currentAdSession = new AppOpenAdSession(ad);
        // Completed and skipped each fire their own callback and then onAdDismissed; a click fires
        // only onAdDismissed; a show error records no result and fires no dismiss.
        currentAdSession.setRenderer(new AdShowListener() {
            @Override
            public void onAdCompleted() {
                recordResult(1);
                if (callback != null) {
                    callback.onAdCompleted();
                    callback.onAdDismissed();
                }
            }

            @Override
            public void onAdClicked() {
                recordResult(2);
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }

            @Override
            public void onAdSkipped() {
                recordResult(0);
                if (callback != null) {
                    callback.onAdSkipped();
                    callback.onAdDismissed();
                }
            }

            @Override
            public void onAdShowError(String reason) {
                if (callback != null) {
                    callback.onAdShowError(reason);
                }
            }
        });

        // The start time is set just before launch; if the activity cannot be started, the method
        // returns false.
        showStartTime = System.currentTimeMillis();
        try {
            OpenNativeAdActivity.launch(activity);
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "can not start in this activity : " + e);
        }
        return false;
    }
}
