// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

/**
 * Holds only three texts, whereas the SDK's assets carry more.
 */
public class NativeAdAssets {
    private final String mTitle;
    private final String mBody;
    private final String mCallToAction;

    NativeAdAssets(String title, String body, String callToAction) {
        mTitle = title;
        mBody = body;
        mCallToAction = callToAction;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public String getCallToAction() {
        return mCallToAction;
    }
}
