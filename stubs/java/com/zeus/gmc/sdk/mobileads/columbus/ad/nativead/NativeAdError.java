// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public class NativeAdError {
    public static final int NO_FILL_CODE = 1001;

    private final int mErrorCode;
    private final String mErrorMessage;

    public NativeAdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public static NativeAdError noFill(String placementId) {
        return new NativeAdError(NO_FILL_CODE, "no fill for " + placementId);
    }
}
