// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
