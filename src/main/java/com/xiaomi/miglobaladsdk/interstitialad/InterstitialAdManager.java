/*
 * Public interstitial ad API that wraps an InterstitialAdManagerInternal and turns its native-ad
 * listener events into InterstitialAdCallback calls. A caller sets a callback, loads or preloads,
 * checks isReady and calls showAd with an Activity; destroyAd ends its use. Callbacks that
 * implement InterstitialAdCallbackExtra get click and impression events together with the ad,
 * while plain callbacks get clicks without the ad and no impression event from this class. The
 * same callback is also handed to the internal manager as its extra object, and
 * GlobalIntersManagerHolder keeps one instance of this class per tag.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/**
 * 插屏广告管理
 */

public class InterstitialAdManager
        implements NativeAdManager.NativeAdManagerListener {
    private final String TAG = "InterstitialAdManager";
    private String mPositionId;
    private InterstitialAdCallback mInterstitialAdCallback;

    /**
     * Created in the constructor, which registers this object as its listener.
     */
    private InterstitialAdManagerInternal mInterstitialAdManagerInternal;

    public InterstitialAdManager(Context context, String tagId) {
        this(context, tagId, null);
    }

    /**
     * 创建插屏广告对象
     *
     * @param tagId   子广告id
     */
    public InterstitialAdManager(Context context, String tagId, String loadWhen) {
        this.mPositionId = tagId;
        mInterstitialAdManagerInternal = new InterstitialAdManagerInternal(context, tagId);
        mInterstitialAdManagerInternal.setAdListener(this);
        setLoadWhen(loadWhen);
    }

    @Override
    public void adClicked(INativeAd nativeAd) {
        if (mInterstitialAdCallback != null) {
            // An Extra callback gets only the variant with the ad, not both.
            if (mInterstitialAdCallback instanceof InterstitialAdCallbackExtra) {
                ((InterstitialAdCallbackExtra) mInterstitialAdCallback).onAdClicked(nativeAd);
            }
            else
                mInterstitialAdCallback.onAdClicked();
        }
    }

    @Override
    public void adDisliked(INativeAd nativeAd, int errorCode) {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.adDisliked(nativeAd, errorCode);
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mInterstitialAdCallback != null) {
            // A failed load is passed on as onAdLoadedFailed with the same error code.
            mInterstitialAdCallback.onAdLoadedFailed(errorCode);
        }
    }

    @Override
    public void adImpression(INativeAd iNativeAd) {
        // Impressions reach only Extra callbacks, as onAdDisplayed with the ad; plain callbacks
        // are not told here.
        if (mInterstitialAdCallback != null && mInterstitialAdCallback instanceof InterstitialAdCallbackExtra) {
            ((InterstitialAdCallbackExtra) mInterstitialAdCallback).onAdDisplayed(iNativeAd);
        }
    }

    @Override
    public void adLoaded() {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.onAdLoaded();
        }
    }

    public void destroyAd() {
        // The callback is cleared first, which also clears the internal extra object, so events
        // raised while destroying are not forwarded through this class.
        setInterstitialAdCallback(null);
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        mInterstitialAdManagerInternal.setPaidEventListener(null);
        mInterstitialAdManagerInternal.destroy();
    }

    public String getAdType() {
        // Returns null whenever no callback is set, even if an ad has loaded.
        if (mInterstitialAdCallback == null) {
            return null;
        }
        return mInterstitialAdManagerInternal.getBestAdName();
    }

    /**
     * 后台是否开启广告位请求
     */
    public boolean isAdPositionOpen() {
        if (mInterstitialAdManagerInternal != null) {
            return mInterstitialAdManagerInternal.canLoadAds();
        }
        return false;
    }

    /**
     * 预加载之后 判断广告是否准备就绪可以展示
     *
     * @return boolean
     */
    public boolean isReady() {
        // Uses trigger 1 through handleLoadTrigger; showAd in this class does not run this check
        // itself.
        return isReady(1);
    }

    /**
     * 预加载之后 判断广告是否准备就绪可以展示
     *
     * @param viewWhen 设置展示行为发生时机
     * @return boolean
     */
    public boolean isReady(String viewWhen) {
        if (mInterstitialAdManagerInternal != null) {
            mInterstitialAdManagerInternal.setViewWhen(viewWhen);
        }
        return isReady();
    }

    public void loadAd() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        // preloadWhen is set to the string "-1" on every plain load, which replaces any value left
        // by loadAdWithPreloadWhen; requestAd(false) then makes a full load.
        mInterstitialAdManagerInternal.setPreloadWhen(String.valueOf(-1));
        mInterstitialAdManagerInternal.requestAd(false);
    }

    /**
     * @param preloadWhen 设置预加载广告的时机
     */
    public void loadAdWithPreloadWhen(String preloadWhen) {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        mInterstitialAdManagerInternal.setPreloadWhen(preloadWhen);
        mInterstitialAdManagerInternal.requestAd(false);
    }


    /**
     * 控制广告请求
     *
     * @param userAction 操作动作
     */
    public void loadAdWithUserAction(String userAction) {
        if (mInterstitialAdManagerInternal != null) {
            // Goes through loadAd, so preloadWhen is also reset to "-1".
            mInterstitialAdManagerInternal.setUserAction(userAction);
        }
        loadAd();
    }

    /**
     * 只预加载广告，如果要展示广告时，再执行 {@link #loadAd()}、{@link #loadAdWithUserAction(String)} 接口
     */
    public void preload() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        // Leaves preloadWhen as last set, unlike loadAd.
        mInterstitialAdManagerInternal.requestAd(true);
    }

    private boolean isReady(int triggerType) {
        if (mInterstitialAdManagerInternal != null) {
            return mInterstitialAdManagerInternal.handleLoadTrigger(triggerType);
        }
        return false;
    }

    /**
     * Called by GlobalIntersManagerHolder.removeObserver; it releases loaded ads without
     * destroying the manager or clearing its callback.
     */
    void recycleAd() {
        mInterstitialAdManagerInternal.releaseLoadedAds();
    }

    public void setInterstitialAdCallback(InterstitialAdCallback interstitialAdCallback) {
        // Passing null clears both this field and the internal extra object; replacing the
        // callback on a manager from GlobalIntersManagerHolder cuts that manager's link to its
        // observers.
        this.mInterstitialAdCallback = interstitialAdCallback;
        if (mInterstitialAdManagerInternal != null) {
            mInterstitialAdManagerInternal.setExtraObject(interstitialAdCallback);
        }
    }

    public void setLoadConfig(LoadConfigBean bean) {
        if (mInterstitialAdManagerInternal != null) {
            mInterstitialAdManagerInternal.setLoadConfig(bean);
        }
    }

    public void setLoadConfig(Activity activity) {
        if (mInterstitialAdManagerInternal != null) {
            // Builds a config that holds only the activity; other settings come from the builder.
            mInterstitialAdManagerInternal.setLoadConfig(new LoadConfigBean.Builder()
                    .setActivity(activity)
                    .build());
        }
    }

    public void setLoadWhen(String loadWhen) {
        if (mInterstitialAdManagerInternal != null) {
            mInterstitialAdManagerInternal.setLoadWhen(loadWhen);
        }
    }

    public void setOnAdPaidEventListener(OnAdPaidEventListener adPaidEventListener) {
        // Null is ignored, so a listener is removed only by destroyAd.
        if (adPaidEventListener != null && mInterstitialAdManagerInternal != null) {
            mInterstitialAdManagerInternal.setPaidEventListener(adPaidEventListener);
        }
    }

    /**
     * 展示广告
     *
     * @return true:支持展示
     */
    public boolean showAd(Activity activity) {

        if (mInterstitialAdManagerInternal == null) {
            return false;
        }
        // SHOW is reported before the attempt and whatever its result; readiness is not checked
        // here, so the return value is whatever the internal showAd gives.
        mInterstitialAdManagerInternal.reportEvent("SHOW");
        return mInterstitialAdManagerInternal.showAd(activity);
    }
}
