// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public interface AdListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdError(NativeAdError error);

    void onLoggingImpression(NativeAd nativeAd);

    void onAdClicked(NativeAd nativeAd);
}
