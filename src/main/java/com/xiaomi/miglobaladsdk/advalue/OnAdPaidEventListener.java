package com.xiaomi.miglobaladsdk.advalue;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * Callback definition for invoked when an ad impression is recorded.
 */
public interface OnAdPaidEventListener {
  /**
   * Called when an ad impression is recorded. This is useful for tracking ad
   * impressions and their
   * associated pricing information.
   * @param nativeAd 广告信息
   */
  void onAdPaidEvent(INativeAd nativeAd);
}
