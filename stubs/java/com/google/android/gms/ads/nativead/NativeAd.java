// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads.nativead;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Collections;
import java.util.List;

import standin.ads.StandInAds;

/** A native ad: text only (the stand-in has no images or video to give). */
public class NativeAd {
    private final StandInAds.Creative mCreative;
    private final AdListener mAdListener;
    private final MediaContent mMediaContent = new MediaContent();
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mImpressed;
    private boolean mDestroyed;

    public NativeAd(StandInAds.Creative creative, AdListener adListener) {
        mCreative = creative;
        mAdListener = adListener;
    }

    public String getHeadline() {
        return mCreative.title;
    }

    public String getBody() {
        return mCreative.body;
    }

    public String getCallToAction() {
        return mCreative.callToAction;
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public MediaContent getMediaContent() {
        return mMediaContent;
    }

    /**
     * Stored but never called here, while the real ad reports paid events through this listener.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    /** Called by NativeAdView once the ad is on screen; counts one impression. */
    public boolean recordImpression(Bundle bundle) {
        if (mDestroyed || mImpressed) {
            return false;
        }
        mImpressed = true;
        mAdListener.onAdImpression();
        return true;
    }

    public void performClick(Bundle bundle) {
        if (!mDestroyed) {
            mAdListener.onAdClicked();
            mAdListener.onAdOpened();
        }
    }

    public void destroy() {
        mDestroyed = true;
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
