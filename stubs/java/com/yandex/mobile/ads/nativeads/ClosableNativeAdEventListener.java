// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

public interface ClosableNativeAdEventListener extends NativeAdEventListener {
    void closeNativeAd();
}
