// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;

/** A rewarded video: completed (rewarded) when it has been seen and is closed. */
public class RewardedVideoAd extends StandInFullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected void onCompleted() {
        if (mListener != null) {
            mListener.onRewardedVideoCompleted();
        }
    }

    @Override
    protected void onDismissed() {
        if (mListener != null) {
            mListener.onRewardedVideoClosed();
        }
    }
}
