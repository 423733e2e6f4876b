// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdError(InterstitialAdError error);

    void onLoggingImpression();

    void onAdClicked();

    void onAdClosed();
}
