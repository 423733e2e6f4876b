// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInFullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void displayed() {
        mListener.onInterstitialDisplayed(this);
    }

    @Override
    protected void onDismissed() {
        if (mListener != null) {
            mListener.onInterstitialDismissed(this);
        }
    }
}
