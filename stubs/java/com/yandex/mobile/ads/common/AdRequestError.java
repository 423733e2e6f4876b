// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.common;

public class AdRequestError {
    public static final int NO_FILL = 4;

    private final int mCode;
    private final String mDescription;

    public AdRequestError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public static AdRequestError noFill(String adUnitId) {
        return new AdRequestError(NO_FILL, "Ad request completed successfully, but there are no ads available for "
                + adUnitId);
    }
}
