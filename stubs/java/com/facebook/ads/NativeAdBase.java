// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

import standin.ads.NativeAdViews;
import standin.ads.StandInAds;

/** A native ad: text only (the stand-in has no images to give). */
public abstract class NativeAdBase implements Ad {
    private final String mPlacementId;
    private NativeAdListener mListener;
    private StandInAds.Creative mCreative;
    private final NativeAdViews mViews = new NativeAdViews();
    private boolean mImpressed;

    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_COVER_IMAGE, AD_SUBTITLE, AD_BODY, AD_CALL_TO_ACTION, AD_SOCIAL_CONTEXT,
        AD_CHOICES_ICON, AD_OPTIONS_VIEW, AD_MEDIA
    }

    NativeAdBase(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public LoadAdConfig.Builder<NativeAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        mListener = config.listener;
        // onMediaDownloaded is never called in this stub; the SDK calls it once the ad's media is
        // fetched.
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

    /**
     * Cover image and icon are always null here; the SDK gives them for a loaded ad.
     */
    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdvertiserName() {
        return mCreative != null ? mCreative.title : null;
    }

    public String getAdBodyText() {
        return mCreative != null ? mCreative.body : null;
    }

    public String getAdCallToAction() {
        return mCreative != null ? mCreative.callToAction : null;
    }

    public String getAdSocialContext() {
        // Gives the StandInAds.FACEBOOK name, not the ad's own social context.
        return mCreative != null ? StandInAds.FACEBOOK : null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    /** Counts the impression once the view is on screen, and clicks on the clickable views. */
    void register(View view, List<View> clickableViews) {
        mViews.register(view, clickableViews, this::impress, v -> {
            if (mListener != null && mCreative != null) {
                mListener.onAdClicked(this);
            }
        });
    }

    private void impress() {
        if (!mImpressed && mListener != null && mCreative != null) {
            mImpressed = true;
            mListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        mViews.unregister();
    }

    @Override
    public void destroy() {
        unregisterView();
        mListener = null;
        mCreative = null;
    }

    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static class Rating {
        private final double mValue;

        public Rating(double value) {
            mValue = value;
        }

        public double getValue() {
            return mValue;
        }
    }
}
