package com.xiaomi.miglobaladsdk.appopenad;

import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;

/**
 * Adds show, skip and completion events to the interstitial load, display and click callbacks.
 */
public interface AppOpenAdCallback extends InterstitialAdCallback {
  /**
   * Call back method for if an ad show error.
   *
   * @param error the error message
   */
  void onAdShowError(String error);

  /**
   * If user click the skip button.
   */
  void onAdSkipped();

  /**
   * If the ad play completed.
   */
  void onAdCompleted();
}
