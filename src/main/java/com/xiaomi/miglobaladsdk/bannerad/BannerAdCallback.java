package com.xiaomi.miglobaladsdk.bannerad;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/**
 * BannerAd Callback
 * Including Loading and actions
 */
public interface BannerAdCallback extends NativeAdManager.NativeAdManagerListener {


    /**
     * 如果广告加载完成则执行此回调
     * @param width 广告宽度
     * @param height 广告高度
     */
    void adLoaded(int width, int height);

    /**
     * 如果广告展示完成，用户主动关闭，则执行此回调
     */
    void adClosed();
}
