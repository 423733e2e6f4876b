// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.common;

import android.content.Context;

import standin.ads.FullScreenAd;
import standin.ads.StandInAds;

/** The common part of the stand-in's interstitial and rewarded ads (not in the real SDK). */
public abstract class StandInFullScreenAd extends FullScreenAd {
    private String mAdUnitId;
    private Events mEvents;

    protected StandInFullScreenAd(Context context) {
        super(context, StandInAds.YANDEX);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * The request is ignored, so only the ad unit id set earlier picks the ad.
     */
    public void loadAd(AdRequest request) {
        load(mAdUnitId);
    }

    public boolean isLoaded() {
        return hasAd();
    }

    public void show() {
        showAd();
    }

    protected void setEvents(Events events) {
        mEvents = events;
    }

    @Override
    protected void onLoaded() {
        if (mEvents != null) {
            mEvents.onAdLoaded();
        }
    }

    @Override
    protected void onNoFill(String adUnitId) {
        if (mEvents != null) {
            mEvents.onAdFailedToLoad(AdRequestError.noFill(adUnitId));
        }
    }

    @Override
    protected void onShown() {
        if (mEvents != null) {
            mEvents.onAdShown();
            mEvents.onImpression(new ImpressionData("{\"adUnitId\":\"" + mAdUnitId + "\"}"));
        }
    }

    @Override
    protected void onClicked() {
        if (mEvents != null) {
            mEvents.onAdClicked();
            mEvents.onLeftApplication();
        }
    }

    @Override
    protected void onDismissed() {
        if (mEvents != null) {
            mEvents.onAdDismissed();
        }
    }

    /** The events that the interstitial and rewarded ads' listeners share. */
    public interface Events {
        void onAdLoaded();

        void onAdFailedToLoad(AdRequestError error);

        void onAdShown();

        void onAdDismissed();

        void onAdClicked();

        void onLeftApplication();

        void onImpression(ImpressionData impressionData);
    }
}
