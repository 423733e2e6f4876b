/*
 * Wraps a RewardedVideoAdManagerInternal and relays its load, failure, click, impression and
 * dislike events to a single RewardedVideoAdCallback. The constructor registers this object as the
 * internal manager's listener, and any callback set later is also handed to the internal manager
 * as its extra object. A caller sets timing and load config, requests with loadAd or preLoadAd,
 * waits for adLoaded, checks isReady and then calls showAd.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/**
 * 激励视频广告控制器，将内部广告回调转发给RewardedVideoAdCallback
 */
public class RewardedVideoAdManager implements NativeAdManager.NativeAdManagerListener {

    private final String TAG = "RewardedVideoAdManager";

    /**
     * Created once in the constructor. Entry points that check it for null return false, do
     * nothing, or report a load failure when it is missing.
     */
    private RewardedVideoAdManagerInternal mRewardedVideoAdManagerInternal;

    /**
     * The only downstream listener. While it is null, the forwarding methods below drop every
     * event and load failures go unreported.
     */
    private RewardedVideoAdCallback mRewardedVideoAdCallback;


    public RewardedVideoAdManager(Context context, String placementId) {
        this(context, placementId, null);
    }

    public RewardedVideoAdManager(Context context, String placementId, String when) {
        mRewardedVideoAdManagerInternal = new RewardedVideoAdManagerInternal(context, placementId);
        // Registering this object as the listener routes internal events through the forwarding
        // methods at the end of this class, which lets the callback be swapped or cleared later.
        mRewardedVideoAdManagerInternal.setAdListener(this);
        setLoadWhen(when);
    }

    /**
     * @param when 通过when指定此广告位请求时机，以区分业务方
     */
    public void setLoadWhen(String when) {
        if (mRewardedVideoAdManagerInternal != null) {
            mRewardedVideoAdManagerInternal.setLoadWhen(when);
        }
    }

    /**
     * 使用当前activity构建加载配置
     *
     * @param activity 当前activity
     */
    public void setLoadConfig(Activity activity) {
        if (mRewardedVideoAdManagerInternal != null) {
            mRewardedVideoAdManagerInternal.setLoadConfig(new LoadConfigBean.Builder().setActivity(activity).build());
        }
    }

    /**
     * 设置加载配置，具体见LoadConfigBean
     */
    public void setLoadConfig(LoadConfigBean loadConfigBean) {
        if (mRewardedVideoAdManagerInternal != null) {
            mRewardedVideoAdManagerInternal.setLoadConfig(loadConfigBean);
        }
    }

    /**
     * 预加载广告，内部对象不存在时回调加载失败
     */
    public void preLoadAd() {
        if (mRewardedVideoAdManagerInternal != null) {
            // Passing true marks the request as a preload, whereas loadAd passes false. With no
            // internal manager, the callback instead receives adFailedToLoad with code -1.
            mRewardedVideoAdManagerInternal.requestAd(true);
        } else {
            if (mRewardedVideoAdCallback != null) {
                mRewardedVideoAdCallback.adFailedToLoad(-1);
            }
        }
    }

    /**
     * 请求广告，内部对象不存在时回调加载失败
     */
    public void loadAd() {
        if (mRewardedVideoAdManagerInternal != null) {
            mRewardedVideoAdManagerInternal.requestAd(false);
        } else {
            if (mRewardedVideoAdCallback != null) {
                mRewardedVideoAdCallback.adFailedToLoad(-1);
            }
        }
    }

    /**
     * 设置额外标记后请求广告
     *
     * @param loadType 额外标记
     */
    public void loadAdWithUserAction(String loadType) {
        if (mRewardedVideoAdManagerInternal != null) {
            // The user action is set before loadAd so the request it starts carries loadType.
            // loadAd still runs when the internal manager is missing, and then reports -1.
            mRewardedVideoAdManagerInternal.setUserAction(loadType);
        }
        loadAd();
    }


    /**
     * 展示请求后的广告，此接口须在收到广告回调adLoaded后
     *
     * @return 是否展示成功
     */
    public boolean showAd(Activity activity) {
        if (mRewardedVideoAdManagerInternal == null) {
            return false;
        }
        // The SHOW event is reported on each call, before registration and whether or not an ad is
        // available. The result is false when registerAdView finds no ad.
        mRewardedVideoAdManagerInternal.reportEvent("SHOW");
        return mRewardedVideoAdManagerInternal.registerAdView(activity);
    }

    /**
     * 销毁广告，并移除回调和收益监听
     */
    public void destroyAd() {
        // The callback is cleared first, so nothing is forwarded from here on. The cast selects
        // the setPaidEventListener overload that takes an OnAdPaidEventListener.
        setRewardedVideoAdCallback(null);
        if (mRewardedVideoAdManagerInternal != null) {
            mRewardedVideoAdManagerInternal.setPaidEventListener((OnAdPaidEventListener) null);
            mRewardedVideoAdManagerInternal.destroy();
        }
    }

    /**
     * 释放已加载广告的引用
     */
    void recycleAd() {
        // Package-private; GlobalRewardManagerHolder calls it whenever an observer is removed.
        mRewardedVideoAdManagerInternal.releaseLoadedAds();
    }

    /**
     * 是否打开广告位
     *
     * @return false为未打开
     */
    public boolean isAdPositionOpen() {
        return mRewardedVideoAdManagerInternal != null && mRewardedVideoAdManagerInternal.canLoadAds();
    }

    /**
     * @return 返回当前广告sdk，若无返回null
     */
    public String getAdType() {
        // Returns null whenever no callback is set, even if an ad is loaded.
        if (mRewardedVideoAdCallback == null) {
            return null;
        }
        return mRewardedVideoAdManagerInternal.getBestAdName();
    }

    /**
     * 判断当前广告是否就绪
     */
    public boolean isReady() {
        return isReady(1);
    }

    /**
     * 判断当前广告是否就绪，when用于区分业务方
     */
    public boolean isReady(String when) {
        // The when value is recorded as the view timing, then readiness is checked through the
        // same call type 1 path that isReady() takes.
        if (mRewardedVideoAdManagerInternal != null) {
            mRewardedVideoAdManagerInternal.setViewWhen(when);
        }
        return isReady();
    }

    private boolean isReady(int callType) {
        return mRewardedVideoAdManagerInternal != null && mRewardedVideoAdManagerInternal.handleLoadTrigger(callType);
    }

    public void setRewardedVideoAdCallback(RewardedVideoAdCallback rewardedVideoAdCallback) {
        mRewardedVideoAdCallback = rewardedVideoAdCallback;
        if (mRewardedVideoAdManagerInternal != null) {
            // The same callback is handed to the internal manager as its extra object, so passing
            // null clears it there too.
            mRewardedVideoAdManagerInternal.setExtraObject(rewardedVideoAdCallback);

        }
    }

    /**
     * These five methods pass each internal event straight to the callback, or drop it when the
     * callback is null.
     */
    @Override
    public void adLoaded() {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int i) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adFailedToLoad(i);
        }
    }

    @Override
    public void adClicked(INativeAd nativeAd) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adClicked(nativeAd);
        }
    }

    @Override
    public void adImpression(INativeAd nativeAd) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adImpression(nativeAd);
        }
    }

    @Override
    public void adDisliked(INativeAd nativeAd, int i) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adDisliked(nativeAd, i);
        }
    }


    /**
     * 设置广告收益监听回调，listener为null时忽略
     */
    public void setOnAdPaidEventListener(OnAdPaidEventListener listener) {
        // A null listener is ignored, so a paid-event listener can only be cleared through
        // destroyAd.
        if (listener == null || mRewardedVideoAdManagerInternal == null) {
            return;
        }
        mRewardedVideoAdManagerInternal.setPaidEventListener(listener);
    }

}
