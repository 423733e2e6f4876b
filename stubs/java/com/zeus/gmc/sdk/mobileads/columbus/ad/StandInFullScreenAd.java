// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import standin.ads.FullScreenAd;
import standin.ads.StandInAds;

/** The common part of the stand-in's interstitial and rewarded video ads (not in the real SDK). */
public abstract class StandInFullScreenAd extends FullScreenAd {
    private final String mPlacementId;
    private String mBid;
    private String mDcid;
    private String mBucketId;
    private Events mEvents;

    protected StandInFullScreenAd(Context context, String placementId) {
        super(context, StandInAds.COLUMBUS);
        mPlacementId = placementId;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    public void setBucket(String dcid, String bucketId) {
        mDcid = dcid;
        mBucketId = bucketId;
    }

    public void loadAd() {
        load(mPlacementId);
    }

    public boolean isAdLoaded() {
        return hasAd();
    }

    protected void setEvents(Events events) {
        mEvents = events;
    }

    @Override
    protected void onNoFill(String placementId) {
        onFailed(NativeAdError.noFill(placementId));
    }

    protected abstract void onFailed(NativeAdError error);

    @Override
    protected void onLoaded() {
        if (mEvents != null) {
            mEvents.onAdLoaded();
        }
    }

    @Override
    protected void onShown() {
        if (mEvents != null) {
            mEvents.onLoggingImpression();
        }
    }

    @Override
    protected void onClicked() {
        if (mEvents != null) {
            mEvents.onAdClicked();
        }
    }

    @Override
    protected void onDismissed() {
        if (mEvents != null) {
            mEvents.onAdClosed();
        }
    }

    /** The events that the interstitial and rewarded video ads' listeners share. */
    public interface Events {
        void onAdLoaded();

        void onLoggingImpression();

        void onAdClicked();

        void onAdClosed();
    }
}
