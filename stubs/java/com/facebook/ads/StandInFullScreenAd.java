// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;

import standin.ads.FullScreenAd;
import standin.ads.StandInAds;

/**
 * The common part of the stand-in's interstitial and rewarded video ads (not in the real SDK). It
 * loads through LoadAdConfig rather than FullScreenAd's load, so a load still reaches the listener
 * it was given after destroy(), and the ad can be loaded again after destroy().
 */
public abstract class StandInFullScreenAd<L extends AdListener> extends FullScreenAd implements Ad {
    private final String mPlacementId;
    L mListener;

    StandInFullScreenAd(Context context, String placementId) {
        super(context, StandInAds.FACEBOOK);
        mPlacementId = placementId;
    }

    public LoadAdConfig.Builder<L> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        mListener = config.listener;
        LoadAdConfig.load(this, config, creative -> setCreative(creative));
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public boolean isAdLoaded() {
        return hasAd();
    }

    /** Shows the ad on its own screen; a loaded ad is shown once. */
    public boolean show() {
        return showAd();
    }

    @Override
    protected void onShown() {
        if (mListener != null) {
            displayed();
            mListener.onLoggingImpression(this);
        }
    }

    @Override
    protected void onClicked() {
        if (mListener != null) {
            mListener.onAdClicked(this);
        }
    }

    /** Called on show, with a listener, before the impression is logged. */
    void displayed() {
    }

    @Override
    public void destroy() {
        super.destroy();
        mListener = null;
    }
}
