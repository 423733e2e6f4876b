// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestError;

import java.util.ArrayList;
import java.util.List;

import standin.ads.StandInAds;

public class NativeBulkAdLoader {
    private NativeBulkAdLoadListener mListener;

    public NativeBulkAdLoader(Context context) {
    }

    public void setNativeBulkAdLoadListener(NativeBulkAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAds(final NativeAdRequestConfiguration configuration, final int count) {
        StandInAds.post(() -> {
            NativeBulkAdLoadListener listener = mListener;
            if (listener == null) {
                return;
            }
            String adUnitId = configuration.getAdUnitId();
            if (!StandInAds.isKnownPlacement(StandInAds.YANDEX, adUnitId)) {
                listener.onAdsFailedToLoad(AdRequestError.noFill(adUnitId));
                return;
            }
            List<NativeAd> ads = new ArrayList<>();
            // This always gives exactly count ads, or an empty list for zero or less, whereas the
            // SDK may return fewer.
            for (int i = 0; i < count; i++) {
                ads.add(new NativeAd(StandInAds.creative(StandInAds.YANDEX, adUnitId, null)));
            }
            listener.onAdsLoaded(ads);
        });
    }
}
