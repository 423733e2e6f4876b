/*
 * Optional interstitial callback whose click and display variants also receive the INativeAd
 * involved.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public interface InterstitialAdCallbackExtra extends  InterstitialAdCallback{
    void onAdClicked(INativeAd nativeAd);

    void onAdDisplayed(INativeAd nativeAd);
}
