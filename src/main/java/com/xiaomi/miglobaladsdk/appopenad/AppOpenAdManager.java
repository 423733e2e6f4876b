/*
 * Public entry point for app open ads, wrapping an AppOpenAdManagerInternal that the constructor
 * creates, listens to and fills with renderers. Loading goes through requestAdInBackground, and
 * both readiness and showing go through handleLoadTrigger, with type 1 from isReady and 2 from
 * showAd. Load, impression and click events from the internal manager are forwarded to the
 * AppOpenAdCallback set by setAppOpenAdCallback, which is also handed to the internal manager for
 * show-time events. destroyAd clears callbacks before destroying, while recycleAd only releases
 * loaded ads.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;

import java.util.concurrent.Callable;

/**
 * Used for loading and showing app open ads.
 */
public class AppOpenAdManager implements NativeAdManager.NativeAdManagerListener {
    private AppOpenAdManagerInternal mAppOpenAdManagerInternal;
    private AppOpenAdCallback mAppOpenAdCallback;

    /**
     * @param context Context
     * @param pid app_open ad posId
     */
    public AppOpenAdManager(Context context, String pid) {
        this(context, pid, null);
    }

    /**
     * @param context Context
     * @param pid app_open ad posId
     * @param loadWhen the scene in which the ad is loaded
     */
    public AppOpenAdManager(Context context, String pid, String loadWhen) {
        // The wrapper registers itself as the internal manager's listener, so load, impression and
        // click events come back through the ad* methods below.
        mAppOpenAdManagerInternal = new AppOpenAdManagerInternal(context, pid);
        mAppOpenAdManagerInternal.setAdListener(this);
        setLoadWhen(loadWhen);

        //register render
        for (String className : OpenAdRendererType.getRendererClassNames()) {
            // Classes for which Commons.createObject returns null are skipped; every instance it
            // creates is registered.
            AdRenderer adRenderer = Commons.createObject(className, AdRenderer.class);
            if (adRenderer != null) {
                mAppOpenAdManagerInternal.registerRenderer(adRenderer);
            }
        }
    }

    @Override
    public void adLoaded() {
        if (mAppOpenAdCallback != null) {
            mAppOpenAdCallback.onAdLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mAppOpenAdCallback != null) {
            mAppOpenAdCallback.onAdLoadedFailed(errorCode);
        }
    }

    /**
     * Impressions map to onAdDisplayed; the ad argument is not passed on.
     */
    @Override
    public void adImpression(INativeAd ad) {
        if (mAppOpenAdCallback != null) {
            mAppOpenAdCallback.onAdDisplayed();
        }
    }

    @Override
    public void adClicked(INativeAd ad) {
        if (mAppOpenAdCallback != null) {
            mAppOpenAdCallback.onAdClicked();
        }
    }

    @Override
    public void adDisliked(INativeAd nativeAd, int priority) {
        //do nothing
    }

    public boolean isAdPositionOpen() {
        if (mAppOpenAdManagerInternal != null) {
            return mAppOpenAdManagerInternal.canLoadAds();
        }
        return false;
    }

    /**
     * The view scene is stored on the internal manager before the readiness check with trigger
     * type 1 runs.
     */
    public boolean isReady(String viewWhen) {
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.setViewWhen(viewWhen);
        }
        return isReady();
    }

    public boolean isReady() {
        return isReady(1);
    }

    /**
     * Type 1 comes from isReady and 2 from showAd; without an internal manager the answer is
     * false.
     */
    private boolean isReady(int type) {
        if (mAppOpenAdManagerInternal != null) {
            return mAppOpenAdManagerInternal.handleLoadTrigger(type);
        }
        return false;
    }

    /**
     * The user action is stored before the load, so it goes with this request.
     */
    public void loadAdWithUserAction(String userAction) {
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.setUserAction(userAction);
        }
        loadAd();
    }

    public void loadAd() {
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.requestAdInBackground();
        }
    }

    /**
     * @return name of the loaded ad type, or null
     */
    public String getAdType() {
        // Returns null whenever no callback is set, even if an ad has loaded.
        if (mAppOpenAdCallback != null && mAppOpenAdManagerInternal != null) {
            return mAppOpenAdManagerInternal.getBestAdName();
        }
        return null;
    }

    public INativeAd getAd(String viewWhen) {
        // The lookup runs on the UI thread, and the calling thread blocks until it returns the ad.
        return ThreadHelper.runOnUiThreadBlockingNoException((new Callable<INativeAd>() {
            public INativeAd call() {
                return mAppOpenAdManagerInternal != null ? mAppOpenAdManagerInternal.getAdWithViewWhen(viewWhen) : null;
            }
        }));
    }

    public INativeAd getAd() {
        return ThreadHelper.runOnUiThreadBlockingNoException((new Callable<INativeAd>() {
            public INativeAd call() {
                return mAppOpenAdManagerInternal != null ? mAppOpenAdManagerInternal.getAd() : null;
            }
        }));
    }
    public boolean showAd(Activity activity) {
        if (mAppOpenAdManagerInternal != null) {
            // SHOW is reported before the readiness check, so it is reported even when showAd then
            // returns false.
            mAppOpenAdManagerInternal.reportEvent("SHOW");
        }

        if (isReady(2)) {
            return mAppOpenAdManagerInternal.showAd(activity);
        }
        return false;
    }


    public void setAppOpenAdCallback(AppOpenAdCallback callback) {
        // The callback is kept here for load events and handed to the internal manager twice, as
        // extra object and as show callback; passing null clears all three.
        this.mAppOpenAdCallback = callback;
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.setExtraObject(callback);
            mAppOpenAdManagerInternal.setCallback(callback);
        }
    }

    public void setLoadWhen(String value) {
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.setLoadWhen(value);
        }
    }

    public void setOnAdPaidEventListener(OnAdPaidEventListener listener) {
        // A null listener is ignored here, so destroyAd clears the paid listener on the internal
        // manager directly.
        if (listener != null && mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.setPaidEventListener(listener);
        }
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.setLoadConfig(loadConfig);
        }
    }


    /**
     * 摧毁AD
     */
    public void destroyAd() {
        // The callbacks and the paid listener are cleared first, then the internal manager is
        // destroyed.
        setAppOpenAdCallback(null);
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.setPaidEventListener(null);
            mAppOpenAdManagerInternal.destroy();
        }

    }

    /**
     * 回收广告
     */
    public void recycleAd() {
        // Unlike destroyAd, this leaves the callbacks set and only releases loaded ads.
        if (mAppOpenAdManagerInternal != null) {
            mAppOpenAdManagerInternal.releaseLoadedAds();
        }

    }

}
