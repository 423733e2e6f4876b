// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Holds a native ad's views: counts the impression once on screen, and a click on its views. */
public class NativeAdView extends FrameLayout {
    private NativeAd mNativeAd;
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mIconView;
    private MediaView mMediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = clickable(view);
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = clickable(view);
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = clickable(view);
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setIconView(View view) {
        mIconView = clickable(view);
    }

    public View getIconView() {
        return mIconView;
    }

    public void setMediaView(MediaView view) {
        mMediaView = view;
        clickable(view);
    }

    public MediaView getMediaView() {
        return mMediaView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        if (nativeAd != null && isAttachedToWindow()) {
            nativeAd.recordImpression(null);
        }
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An impression counts as soon as the view is attached, whether or not it shows; the real
        // SDK judges by what is visible on screen.
        if (mNativeAd != null) {
            mNativeAd.recordImpression(null);
        }
    }

    private View clickable(View view) {
        if (view != null) {
            view.setOnClickListener(v -> {
                if (mNativeAd != null) {
                    mNativeAd.performClick(null);
                }
            });
        }
        return view;
    }

    public void destroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }
}
