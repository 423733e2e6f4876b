/*
 * Public facade for in-stream video ads that drives an InstreamVideoAdInternal and relays its
 * listener events. The caller sets a callback, loads or preloads into a container, checks isReady,
 * then calls showAd; onPause and onResume pass lifecycle changes down to the loader. Every load
 * path ends in one loadInternal, which stores the container, its size and an optional loading view
 * as expose extras before requestAd. The internal manager has this object as its listener, and
 * each event goes on to the caller's InstreamVideoAdCallback only if one is set.
 */
package com.xiaomi.miglobaladsdk.instream;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public class InstreamVideoAdManager implements NativeAdManager.NativeAdManagerListener {
    private static final String TAG = "InstreamVideoAdManager";

    /**
     * Created once in the constructor, which also registers this object as its listener.
     */
    private final InstreamVideoAdInternal mInstreamVideoAdManagerInternal;
    /**
     * Receives forwarded events; events that arrive while this is null are dropped, not queued.
     */
    private InstreamVideoAdCallback mInstreamVideoAdCallback;

    /**
     * @param tagId   广告位
     */
    public InstreamVideoAdManager(Context context, String tagId) {
        this(context, tagId, null);
    }

    /**
     * @param tagId   广告位
     */
    public InstreamVideoAdManager(Context context, String tagId, String loadWhen) {
        mInstreamVideoAdManagerInternal = new InstreamVideoAdInternal(context, tagId);
        mInstreamVideoAdManagerInternal.setAdListener(this);
        // Every request from this manager carries the is_instream extra set to true.
        mInstreamVideoAdManagerInternal.setExposeExtra("is_instream", true);
        // A null loadWhen is passed straight through as the load-when tag.
        setLoadWhen(loadWhen);
    }

    public void destroyAd() {
        if (mInstreamVideoAdManagerInternal != null) {
            // The paid listener is cleared before destroy; the caller's callback stays set.
            mInstreamVideoAdManagerInternal.setPaidEventListener(null);
            mInstreamVideoAdManagerInternal.destroy();
        }
    }

    public String getAdType() {
        return mInstreamVideoAdManagerInternal.getBestAdName();
    }

    /**
     * 后台是否开启广告位请求
     */
    public boolean isAdPositionOpen() {
        if (mInstreamVideoAdManagerInternal != null) {
            return mInstreamVideoAdManagerInternal.canLoadAds();
        }
        return false;
    }

    /**
     * 预加载之后 判断广告是否准备就绪可以展示
     *
     * @return boolean
     */
    public boolean isReady() {
        // Uses trigger 1, while showAd checks with trigger 2; both go through handleLoadTrigger.
        return isReady(1);
    }

    /**
     * 预加载之后 判断广告是否准备就绪可以展示
     *
     * @param viewWhen 设置展示行为发生时机
     * @return boolean
     */
    public boolean isReady(String viewWhen) {
        if (mInstreamVideoAdManagerInternal != null) {
            // Sets viewWhen first, then runs the same check as isReady().
            mInstreamVideoAdManagerInternal.setViewWhen(viewWhen);
        }
        return isReady();
    }

    /**
     * 控制广告请求
     */
    public void loadAd(ViewGroup container) {
        // isAd true sends MATCH_PARENT for both sides; preLoad false marks a full request rather
        // than a preload.
        loadInternal(container, true, 0, 0, false);
    }

    /**
     * 控制广告请求
     */
    public void loadAdWithUserAction(ViewGroup container, String userAction) {
        if (mInstreamVideoAdManagerInternal != null) {
            // The user action is set before loadAd, so it is already in place when requestAd runs.
            mInstreamVideoAdManagerInternal.setUserAction(userAction);
        }
        loadAd(container);
    }

    /**
     * 绑定外部intent，对应onPause接口
     */
    public void onPause() {
        if (mInstreamVideoAdManagerInternal != null) {
            // Pauses only the loader keyed "gis" in the internal pool.
            mInstreamVideoAdManagerInternal.pauseAd();
        }
    }

    /**
     * 绑定外部intent，对应onResume接口
     */
    public void onResume() {
        if (mInstreamVideoAdManagerInternal != null) {
            mInstreamVideoAdManagerInternal.resumeAd();
        }
    }

    /**
     * 只预加载广告，如果要展示广告时，再执行 {@link #loadAd(ViewGroup)}、{@link #loadAd(ViewGroup, View)}、{@link #loadAd(ViewGroup, int, int)} 接口
     */
    public void preload(ViewGroup adViewContainer) {
        // Same as loadAd(container) except that preLoad is true.
        loadInternal(adViewContainer, true, 0, 0, true);
    }

    /**
     * 广告请求回调
     */
    public void setInstreamAdCallback(InstreamVideoAdCallback instreamVideoAdCallback) {
        // Stored here for the forwarding methods and also handed to the internal manager as its
        // extra object.
        this.mInstreamVideoAdCallback = instreamVideoAdCallback;
        mInstreamVideoAdManagerInternal.setExtraObject(instreamVideoAdCallback);
    }

    public void setLoadWhen(String loadWhen) {
        if (mInstreamVideoAdManagerInternal != null) {
            mInstreamVideoAdManagerInternal.setLoadWhen(loadWhen);
        }
    }

    public void setOnAdPaidEventListener(OnAdPaidEventListener adPaidEventListener) {
        // A null listener is ignored, so this cannot clear one; destroyAd does that.
        if (adPaidEventListener != null && mInstreamVideoAdManagerInternal != null) {
            mInstreamVideoAdManagerInternal.setPaidEventListener(adPaidEventListener);
        }
    }

    /**
     * 预加载之后，如要展示广告，调用
     *
     * @return boolean
     */
    public boolean showAd() {
        if (mInstreamVideoAdManagerInternal != null) {
            // SHOW is reported before readiness is checked, so it is sent even when nothing is
            // shown. If isReady(2) is false, the && skips the internal showAd, which also keeps a
            // missing internal manager from being dereferenced.
            mInstreamVideoAdManagerInternal.reportEvent("SHOW");
        }
        return isReady(2) && mInstreamVideoAdManagerInternal.showAd();
    }

    /**
     * 控制广告请求
     *
     * @param loadingView 可传 loading View
     */
    public void loadAd(ViewGroup container, View loadingView) {
        // The loading view goes into the ad_loading_view extra; the other load paths set that
        // extra to null.
        loadInternal(container, loadingView, true, 0, 0, false);
    }

    /**
     * 控制广告请求
     */
    public void preload(ViewGroup containerView, int width, int height) {
        // isAd is false, so width and height are sent as given: 640 and 360 become container_width
        // 640 and container_height 360.
        loadInternal(containerView, false, width, height, true);
    }

    /**
     * 控制广告请求
     */
    public void loadAd(ViewGroup containerView, int width, int height) {
        loadInternal(containerView, false, width, height, false);
    }

    /**
     * 控制广告请求
     */
    public void loadAdWithUserAction(ViewGroup containerView, int width, int height, String userAction) {
        if (mInstreamVideoAdManagerInternal != null) {
            mInstreamVideoAdManagerInternal.setUserAction(userAction);
        }
        loadAd(containerView, width, height);
    }

    /**
     * 控制广告请求
     */
    public void loadAdWithUserAction(ViewGroup container, View loadingView, String userAction) {
        if (mInstreamVideoAdManagerInternal != null) {
            mInstreamVideoAdManagerInternal.setUserAction(userAction);
        }
        loadAd(container, loadingView);
    }

    @Override
    public void adClicked(INativeAd nativeAd) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adClicked(nativeAd);
        }
    }

    @Override
    public void adDisliked(INativeAd nativeAd, int errorCode) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adDisliked(nativeAd, errorCode);
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adFailedToLoad(errorCode);
        }
    }

    @Override
    public void adImpression(INativeAd iNativeAd) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adImpression(iNativeAd);
        }
    }

    @Override
    public void adLoaded() {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adLoaded();
        }
    }

    /**
     * Returns false when there is no internal manager; otherwise returns the result of
     * handleLoadTrigger for the given trigger.
     */
    private boolean isReady(int triggerType) {
        if(mInstreamVideoAdManagerInternal!=null){
            return mInstreamVideoAdManagerInternal.handleLoadTrigger(triggerType);
        }
        return false;
    }

    private void loadInternal(ViewGroup adViewContainer, View loadingView, boolean isAd, int width, int height, boolean preLoad) {
        // A missing container, or one not yet given layout params, is logged and no request is
        // made, so no callback follows.
        if (adViewContainer == null || adViewContainer.getLayoutParams() == null) {
            MLog.e(TAG, "containerView should not be null and layoutParams should not be null");
            return;
        }
        // With isAd true, width and height are ignored: loadAd(container) sends MATCH_PARENT for
        // both sides even for a fixed-size container.
        int launchWidth = isAd ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        int launchHeight = isAd ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        // All four extras are written on every load, so a null loading view replaces one set by an
        // earlier load.
        mInstreamVideoAdManagerInternal.setExposeExtra("container_width", launchWidth);
        mInstreamVideoAdManagerInternal.setExposeExtra("container_height", launchHeight);
        mInstreamVideoAdManagerInternal.setExposeExtra("ad_container_view", adViewContainer);
        mInstreamVideoAdManagerInternal.setExposeExtra("ad_loading_view", loadingView);
        // preLoad true only preloads; loadAd passes false.
        this.mInstreamVideoAdManagerInternal.requestAd(preLoad);
    }

    private void loadInternal(ViewGroup container, boolean isAd, int width, int height, boolean preLoad) {
        loadInternal(container, null, isAd, width, height, preLoad);
    }
}
