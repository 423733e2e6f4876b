// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public interface AdManagerListener {
    void onAdsLoaded();

    void onAdError(NativeAdError error);
}
