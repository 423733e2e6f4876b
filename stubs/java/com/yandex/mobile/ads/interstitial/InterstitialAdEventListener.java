// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.StandInFullScreenAd;

public interface InterstitialAdEventListener extends StandInFullScreenAd.Events {
    /**
     * Never called by this stub.
     */
    void onReturnedToApplication();
}
