// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import standin.ads.StandInAds;

/** The common part of the stand-in's interstitial and rewarded video ads (not in the real SDK). */
public abstract class StandInFullScreenAd {
    private final Context mContext;
    private final String mPlacementId;
    private String mBid;
    private String mDcid;
    private String mBucketId;
    private StandInAds.Creative mCreative;
    private boolean mDestroyed;

    protected StandInFullScreenAd(Context context, String placementId) {
        mContext = context;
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
        StandInAds.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (StandInAds.isKnownPlacement(StandInAds.COLUMBUS, mPlacementId)) {
                mCreative = StandInAds.creative(StandInAds.COLUMBUS, mPlacementId, null);
                onLoaded();
            } else {
                onFailed(NativeAdError.noFill(mPlacementId));
            }
        });
    }

    public boolean isAdLoaded() {
        return mCreative != null;
    }

    /** Shows the ad on its own screen; a loaded ad is shown once. */
    protected void showAd() {
        StandInAds.Creative creative = mCreative;
        if (creative == null) {
            return;
        }
        mCreative = null;
        StandInAds.showFullScreen(mContext, creative, new StandInAds.FullScreen() {
            @Override
            public void onShown() {
                StandInFullScreenAd.this.onShown();
            }

            @Override
            public void onClicked() {
                StandInFullScreenAd.this.onClicked();
            }

            @Override
            public void onCompleted() {
                StandInFullScreenAd.this.onCompleted();
            }

            @Override
            public void onDismissed() {
                StandInFullScreenAd.this.onDismissed();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mCreative = null;
    }

    protected abstract void onLoaded();

    protected abstract void onFailed(NativeAdError error);

    protected abstract void onShown();

    protected abstract void onClicked();

    protected void onCompleted() {
    }

    protected abstract void onDismissed();
}
