// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads;

import android.content.Context;

import com.zeus.gmc.sdk.mobileads.columbus.ad.StandInFullScreenAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

/** A rewarded video: completed when it has been seen and is closed. */
public class RewardedVideoAd extends StandInFullScreenAd {
    private RewardedVideoAdListener mListener;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
        setEvents(listener);
    }

    public void show() {
        showAd();
    }

    @Override
    protected void onFailed(NativeAdError error) {
        if (mListener != null) {
            mListener.onError(error);
        }
    }

    @Override
    protected void onCompleted() {
        if (mListener != null) {
            mListener.onRewardedVideoCompleted();
        }
    }
}
