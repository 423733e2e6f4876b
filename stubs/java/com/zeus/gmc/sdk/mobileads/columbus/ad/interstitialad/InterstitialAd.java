// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad;

import android.content.Context;

import com.zeus.gmc.sdk.mobileads.columbus.ad.StandInFullScreenAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

public class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdEventListener(InterstitialAdListener listener) {
        mListener = listener;
        setEvents(listener);
    }

    /** Shows the loaded ad. */
    public void registerViewForInteraction() {
        showAd();
    }

    @Override
    protected void onFailed(NativeAdError error) {
        if (mListener != null) {
            mListener.onAdError(new InterstitialAdError(error.getErrorCode(), error.getErrorMessage()));
        }
    }
}
