// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The error a request for a placement that isn't served gets. */
    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(standin.ads.StandInAds.NO_FILL, "No fill for " + adUnitId);
    }
}
