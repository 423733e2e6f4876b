// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.StandInFullScreenAd;

/** A rewarded ad: the reward (one "coin") is given when the ad has been seen and is closed. */
public class RewardedAd extends StandInFullScreenAd {
    private RewardedAdEventListener mListener;

    public RewardedAd(Context context) {
        super(context);
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        mListener = listener;
        setEvents(listener);
    }

    @Override
    protected void onCompleted() {
        if (mListener != null) {
            // The reward is fixed at one coin, whereas the SDK takes it from the ad unit's
            // settings.
            mListener.onRewarded(new Reward() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "coin";
                }
            });
        }
    }
}
