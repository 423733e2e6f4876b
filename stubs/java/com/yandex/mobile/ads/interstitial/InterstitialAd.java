// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAdEventListener mListener;

    public InterstitialAd(Context context) {
        super(context);
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLoaded() {
        if (mListener != null) {
            mListener.onAdLoaded();
        }
    }

    @Override
    protected void onFailedToLoad(AdRequestError error) {
        if (mListener != null) {
            mListener.onAdFailedToLoad(error);
        }
    }

    @Override
    protected void onShown(ImpressionData impressionData) {
        if (mListener != null) {
            mListener.onAdShown();
            mListener.onImpression(impressionData);
        }
    }

    @Override
    protected void onClicked() {
        if (mListener != null) {
            mListener.onAdClicked();
            mListener.onLeftApplication();
        }
    }

    @Override
    protected void onDismissed() {
        if (mListener != null) {
            mListener.onAdDismissed();
        }
    }
}
