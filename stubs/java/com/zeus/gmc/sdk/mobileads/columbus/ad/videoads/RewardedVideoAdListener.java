// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

public interface RewardedVideoAdListener {
    void onAdLoaded();

    void onError(NativeAdError error);

    void onLoggingImpression();

    void onAdClicked();

    void onRewardedVideoCompleted();

    void onAdClosed();
}
