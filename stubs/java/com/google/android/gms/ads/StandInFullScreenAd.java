// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

import android.app.Activity;

import standin.ads.StandInAds;

/** The common part of the stand-in's interstitial, rewarded and app-open ads (not in the real SDK). */
public abstract class StandInFullScreenAd {
    private final StandInAds.Creative mCreative;
    private FullScreenContentCallback mCallback;
    /**
     * Stored but never called here, while the real SDK reports paid events through it.
     */
    private OnPaidEventListener mOnPaidEventListener;

    protected StandInFullScreenAd(StandInAds.Creative creative) {
        mCreative = creative;
    }

    /** Loads for the unit id: the ad on the main thread, or null with a "no fill" error. */
    protected static void load(String adUnitId, AdRequest request, LoadResult result) {
        StandInAds.post(() -> {
            if (StandInAds.isKnownPlacement(StandInAds.ADMOB, adUnitId)) {
                result.loaded(StandInAds.creative(StandInAds.ADMOB, adUnitId, request.getContentUrl()));
            } else {
                result.failed(LoadAdError.noFill(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return mCreative.placementId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return mCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return mOnPaidEventListener;
    }

    protected void showAd(Activity activity, final Runnable onCompleted) {
        // onAdFailedToShowFullScreenContent is never called here, while the real SDK reports
        // failures to show through it.
        StandInAds.showFullScreen(activity, mCreative, new StandInAds.FullScreen() {
            @Override
            public void onShown() {
                FullScreenContentCallback callback = mCallback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
            }

            @Override
            public void onClicked() {
                FullScreenContentCallback callback = mCallback;
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onCompleted() {
                if (onCompleted != null) {
                    onCompleted.run();
                }
            }

            @Override
            public void onDismissed() {
                FullScreenContentCallback callback = mCallback;
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    protected interface LoadResult {
        void loaded(StandInAds.Creative creative);

        void failed(LoadAdError error);
    }
}
