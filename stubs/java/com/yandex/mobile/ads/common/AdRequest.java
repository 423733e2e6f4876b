// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.common;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
