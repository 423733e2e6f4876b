// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.common;

public class ImpressionData {
    private final String mRawData;

    public ImpressionData(String rawData) {
        mRawData = rawData;
    }

    public String getRawData() {
        return mRawData;
    }
}
