// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import standin.ads.StandInAds;

public class AdLoader {
    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mNativeListener;
    private final AdListener mAdListener;

    AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mNativeListener = builder.mNativeListener;
        mAdListener = builder.mAdListener != null ? builder.mAdListener : new AdListener() {
        };
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    /** Loads up to maxNumberOfAds ads (at most 5); each arrives by itself. */
    public void loadAds(final AdRequest adRequest, int maxNumberOfAds) {
        final int count = Math.max(1, Math.min(5, maxNumberOfAds));
        StandInAds.post(() -> {
            for (int i = 0; i < count; i++) {
                if (!StandInAds.isKnownPlacement(StandInAds.ADMOB, mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(LoadAdError.noFill(mAdUnitId));
                    continue;
                }
                if (mNativeListener != null) {
                    mNativeListener.onNativeAdLoaded(new NativeAd(
                            StandInAds.creative(StandInAds.ADMOB, mAdUnitId, adRequest.getContentUrl()), mAdListener));
                }
            }
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the real builder applies them to the native ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
