// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {

    public InterstitialAd(Context context) {
        super(context);
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        setEvents(listener);
    }
}
