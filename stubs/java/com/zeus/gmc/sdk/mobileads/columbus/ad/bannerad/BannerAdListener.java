// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad;

public interface BannerAdListener {
    void onAdLoaded(int width, int height);

    void onAdError(BannerAdError error);

    void onAdClicked();

    void onAdClosed();

    void onLoggingImpression();
}
