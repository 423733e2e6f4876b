// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.StandInFullScreenAd;

public interface RewardedAdEventListener extends StandInFullScreenAd.Events {
    void onRewarded(Reward reward);

    /**
     * Never called by this stub.
     */
    void onReturnedToApplication();
}
