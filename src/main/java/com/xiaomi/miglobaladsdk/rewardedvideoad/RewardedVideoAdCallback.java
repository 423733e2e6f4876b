package com.xiaomi.miglobaladsdk.rewardedvideoad;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/**
 * 激励广告回调
 */
public interface RewardedVideoAdCallback extends NativeAdManager.NativeAdManagerListener {

    /**
     * 广告播放完成
     */
    void onAdCompleted();

    /**
     * 广告关闭
     */
    void onAdDismissed();

    /**
     * 可给用户发放奖励
     */
    void onAdRewarded();

    /**
     * 广告开始展示
     */
    void onAdStarted();
}
