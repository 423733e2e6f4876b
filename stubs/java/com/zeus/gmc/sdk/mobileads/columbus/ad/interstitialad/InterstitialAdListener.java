// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad;

import com.zeus.gmc.sdk.mobileads.columbus.ad.StandInFullScreenAd;

public interface InterstitialAdListener extends StandInFullScreenAd.Events {
    void onAdError(InterstitialAdError error);
}
