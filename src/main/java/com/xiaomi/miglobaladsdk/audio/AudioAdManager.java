/*
 * Wraps an AudioAdManagerInternal for audio ads. The constructor tags requests with is_audio and
 * registers this object as the internal listener, so load, impression, click and dislike events
 * come back here and pass on to the callback set through setAudioAdCallback. Callers set load
 * timing and config, call loadAd, check isReady, then showAd; destroyAd releases the internal
 * manager.
 */
package com.xiaomi.miglobaladsdk.audio;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public class AudioAdManager implements NativeAdManager.NativeAdManagerListener {

    /**
     * Created once in the constructor and never replaced; every public call delegates to it.
     */
    private final AudioAdManagerInternal mAudioAdManagerInternal;
    /**
     * Null until setAudioAdCallback is called; listener events that arrive while it is null are
     * dropped.
     */
    private AudioAdCallback mAudioAdCallback;

    public AudioAdManager(Context context, String strategyId) {
        this(context, strategyId, null);
    }

    public AudioAdManager(Context context, String strategyId, String tag) {
        mAudioAdManagerInternal = new AudioAdManagerInternal(context, strategyId);
        mAudioAdManagerInternal.setAdListener(this);
        mAudioAdManagerInternal.setExposeExtra("is_audio", true);
        setLoadWhen(tag);
    }


    /**
     * 设置控制加载时机的标识
     * @param tag 加载时机标识
     */
    public void setLoadWhen(String tag) {
        if (mAudioAdManagerInternal != null) {
            mAudioAdManagerInternal.setLoadWhen(tag);
        }
    }

    /**
     * 查看广告是否可以展示
     */
    public boolean isReady() {
        // The readiness query uses trigger type 1; showAd() sends type 2 to the same internal
        // call.
        return isReady(1);
    }

    /**
     * 查看广告是否可以展示，并记录展示时机标识
     * @param when 控制展示时机的标识
     */
    public boolean isReady(String when) {
        // Stores the timing tag first, then runs the same type 1 check as isReady().
        if (mAudioAdManagerInternal != null) {
            mAudioAdManagerInternal.setViewWhen(when);
        }
        return isReady();
    }

    private boolean isReady(int type) {
        if (mAudioAdManagerInternal != null) {
            return mAudioAdManagerInternal.handleLoadTrigger(type);
        }
        return false;
    }


    public void setLoadConfig(LoadConfigBean loadConfig){
        if (mAudioAdManagerInternal != null) {
            mAudioAdManagerInternal.setLoadConfig(loadConfig);
        }
    }

    public void loadAd() {
        // No container and a 0x0 size; with autoPlay false these values reach the expose extras
        // unchanged.
        loadAd(null, 0, 0);
    }

    public void loadAd(ViewGroup adContainer, int width, int height) {
        loadInternal(adContainer, false, width, height, false);
    }

    /**
     * 要求带用户行为
     *
     * @param userAction 用户行为
     */
    public void loadAdWithUserAction(String userAction) {
        if (mAudioAdManagerInternal != null) {
            mAudioAdManagerInternal.setUserAction(userAction);
        }
        loadAd();
    }

    private void loadInternal(ViewGroup adContainer, boolean autoPlay, int width, int height, boolean canUseMobileNetwork){
        // The only caller passes autoPlay false, so w and h are always the caller's width and
        // height; MATCH_PARENT would apply only with autoPlay true.
        int w =  autoPlay? ViewGroup.LayoutParams.MATCH_PARENT : width;
        int h =  autoPlay? ViewGroup.LayoutParams.MATCH_PARENT: height;
        mAudioAdManagerInternal.setExposeExtra("container_width", w);
        mAudioAdManagerInternal.setExposeExtra("container_height", h);
        mAudioAdManagerInternal.setExposeExtra("ad_container_view", adContainer);
        mAudioAdManagerInternal.requestAd(canUseMobileNetwork);
    }

    public void showAd(){
        if (mAudioAdManagerInternal != null) {
            // SHOW is reported before readiness is checked, so it is recorded even when no ad is
            // ready to show.
            mAudioAdManagerInternal.reportEvent("SHOW");
        }
        if (isReady(2)) {
            // Binds the loaded ad with a null container and ignores the boolean result.
            mAudioAdManagerInternal.registerContainerView((ViewGroup) null);
        }

    }

    public void showAd(ViewGroup containerView){
        // Unlike showAd(), this path reports no SHOW event and skips the readiness check.
        mAudioAdManagerInternal.registerContainerView(containerView);
    }

    /**
     * 设置音频类型
     * @param type 音频类型
     */
    public void setType(String type){
        mAudioAdManagerInternal.setExposeExtra("audio_type", type);
    }

    public void setAudioAdCallback(final AudioAdCallback callback) {
        this.mAudioAdCallback = callback;
        // The callback is kept here for forwarding the base listener events and is also set on the
        // internal manager as its extra object.
        mAudioAdManagerInternal.setExtraObject(callback);
    }

    /**
     * 用于查询广告位逻辑层是否开启
     *
     * @return 广告逻辑层开启返回true，否则返回false
     */
    public boolean isAdPositionOpen() {
        if (mAudioAdManagerInternal != null) {
            return mAudioAdManagerInternal.canLoadAds();
        }
        return false;
    }

    public void destroyAd() {
        if (mAudioAdManagerInternal != null) {
            // The paid-event listener is cleared before destroy. mAudioAdCallback stays set, so
            // later listener events are still forwarded.
            mAudioAdManagerInternal.setPaidEventListener(null);
            mAudioAdManagerInternal.destroy();
        }
    }

    /**
     * From here on, each listener method forwards its event unchanged to mAudioAdCallback when one
     * is set.
     */
    @Override
    public void adLoaded() {
        if (mAudioAdCallback != null) {
            mAudioAdCallback.adLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mAudioAdCallback != null) {
            mAudioAdCallback.adFailedToLoad(errorCode);
        }
    }

    @Override
    public void adImpression(INativeAd ad) {
        if (mAudioAdCallback != null) {
            mAudioAdCallback.adImpression(ad);
        }
    }

    @Override
    public void adClicked(INativeAd ad) {
        if (mAudioAdCallback != null) {
            mAudioAdCallback.adClicked(ad);
        }
    }

    @Override
    public void adDisliked(INativeAd ad, int action) {
        if (mAudioAdCallback != null) {
            mAudioAdCallback.adDisliked(ad, action);
        }
    }

    public void setOnAdPaidEventListener(OnAdPaidEventListener listener) {
        // A null listener is ignored, so destroyAd is the only shown path that clears the
        // paid-event listener.
        if (listener != null && mAudioAdManagerInternal != null) {
            mAudioAdManagerInternal.setPaidEventListener(listener);
        }
    }
}
