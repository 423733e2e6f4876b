// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestError;

import standin.ads.StandInAds;

public class NativeAdLoader {
    private NativeAdLoadListener mListener;
    private int mGeneration;

    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(final NativeAdRequestConfiguration configuration) {
        final int generation = ++mGeneration;
        StandInAds.post(() -> {
            NativeAdLoadListener listener = mListener;
            if (generation != mGeneration || listener == null) {
                return;
            }
            String adUnitId = configuration.getAdUnitId();
            // The request parameters are ignored: a known placement always fills, and any other id
            // gets no fill.
            if (StandInAds.isKnownPlacement(StandInAds.YANDEX, adUnitId)) {
                listener.onAdLoaded(new NativeAd(StandInAds.creative(StandInAds.YANDEX, adUnitId, null)));
            } else {
                listener.onAdFailedToLoad(AdRequestError.noFill(adUnitId));
            }
        });
    }

    public void cancelLoading() {
        mGeneration++;
    }
}
