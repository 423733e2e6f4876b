// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

import com.yandex.mobile.ads.common.AdRequestError;

import java.util.List;

public interface NativeBulkAdLoadListener {
    void onAdsLoaded(List<NativeAd> nativeAds);

    void onAdsFailedToLoad(AdRequestError error);
}
