/*
 * Caller-facing interstitial events: load result, display, click, dismiss and dislike, with error
 * codes for dislike and failed loads.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public interface InterstitialAdCallback {

    void adDisliked(INativeAd nativeAd, int errorCode);

    void onAdClicked();

    void onAdDismissed();

    void onAdDisplayed();

    void onAdLoaded();

    void onAdLoadedFailed(int errorCode);
}
