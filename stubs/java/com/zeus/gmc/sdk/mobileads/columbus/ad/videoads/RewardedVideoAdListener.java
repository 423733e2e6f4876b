// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads;

import com.zeus.gmc.sdk.mobileads.columbus.ad.StandInFullScreenAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

public interface RewardedVideoAdListener extends StandInFullScreenAd.Events {
    void onError(NativeAdError error);

    void onRewardedVideoCompleted();
}
