// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.common;

import android.content.Context;

import standin.ads.StandInAds;

/** The common part of the stand-in's interstitial and rewarded ads (not in the real SDK). */
public abstract class StandInFullScreenAd {
    private final Context mContext;
    private String mAdUnitId;
    private StandInAds.Creative mCreative;
    private boolean mDestroyed;

    protected StandInFullScreenAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest request) {
        StandInAds.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (StandInAds.isKnownPlacement(StandInAds.YANDEX, mAdUnitId)) {
                mCreative = StandInAds.creative(StandInAds.YANDEX, mAdUnitId, null);
                onLoaded();
            } else {
                onFailedToLoad(AdRequestError.noFill(mAdUnitId));
            }
        });
    }

    public boolean isLoaded() {
        return mCreative != null;
    }

    /** Shows the ad on its own screen; a loaded ad is shown once. */
    public void show() {
        StandInAds.Creative creative = mCreative;
        if (creative == null) {
            return;
        }
        mCreative = null;
        StandInAds.showFullScreen(mContext, creative, new StandInAds.FullScreen() {
            @Override
            public void onShown() {
                StandInFullScreenAd.this.onShown(new ImpressionData("{\"adUnitId\":\"" + mAdUnitId + "\"}"));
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

    protected abstract void onFailedToLoad(AdRequestError error);

    protected abstract void onShown(ImpressionData impressionData);

    protected abstract void onClicked();

    protected void onCompleted() {
    }

    protected abstract void onDismissed();
}
