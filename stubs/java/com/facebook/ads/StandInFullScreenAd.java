// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;

import standin.ads.StandInAds;

/** The common part of the stand-in's interstitial and rewarded video ads (not in the real SDK). */
public abstract class StandInFullScreenAd<L extends AdListener> implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private StandInAds.Creative mCreative;
    L mListener;

    StandInFullScreenAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public LoadAdConfig.Builder<L> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        mListener = config.listener;
        LoadAdConfig.load(this, config, creative -> mCreative = creative);
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public boolean isAdLoaded() {
        return mCreative != null;
    }

    /** Shows the ad on its own screen; a loaded ad is shown once. */
    public boolean show() {
        final StandInAds.Creative creative = mCreative;
        if (creative == null) {
            return false;
        }
        mCreative = null;
        StandInAds.showFullScreen(mContext, creative, new StandInAds.FullScreen() {
            @Override
            public void onShown() {
                if (mListener != null) {
                    displayed();
                    mListener.onLoggingImpression(StandInFullScreenAd.this);
                }
            }

            @Override
            public void onClicked() {
                if (mListener != null) {
                    mListener.onAdClicked(StandInFullScreenAd.this);
                }
            }

            @Override
            public void onCompleted() {
                if (mListener != null) {
                    completed();
                }
            }

            @Override
            public void onDismissed() {
                if (mListener != null) {
                    dismissed();
                }
            }
        });
        return true;
    }

    void displayed() {
    }

    void completed() {
    }

    abstract void dismissed();

    @Override
    public void destroy() {
        mCreative = null;
        mListener = null;
    }
}
