// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.TextView;

import com.yandex.mobile.ads.common.ImpressionData;

import java.util.ArrayList;
import java.util.List;

import standin.ads.NativeAdViews;
import standin.ads.StandInAds;

/** A native ad: text only; binding puts its texts into the bound views. */
public class NativeAd {
    private final StandInAds.Creative mCreative;
    private final NativeAdAssets mAssets;
    private NativeAdEventListener mListener;
    private boolean mImpressed;

    NativeAd(StandInAds.Creative creative) {
        mCreative = creative;
        mAssets = new NativeAdAssets(creative.title, creative.body, creative.callToAction);
    }

    public NativeAdAssets getAdAssets() {
        return mAssets;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        mListener = listener;
    }

    /** Fills the bound views; the title view and the call to action are required. */
    public void bindNativeAd(NativeAdViewBinder binder) throws NativeAdException {
        if (binder.nativeAdView == null || binder.titleView == null || binder.callToActionView == null) {
            throw new NativeAdException("Required asset views are not bound");
        }
        binder.titleView.setText(mAssets.getTitle());
        setText(binder.bodyView, mAssets.getBody());
        binder.callToActionView.setText(mAssets.getCallToAction());
        // The sponsored and domain texts are fixed here, and the icon, media, age and warning
        // views are left untouched, whereas the SDK fills them from the ad's assets.
        setText(binder.sponsoredView, "Ad");
        setText(binder.domainView, StandInAds.YANDEX);
        View.OnClickListener click = v -> {
            if (mListener != null) {
                mListener.onAdClicked();
                mListener.onLeftApplication();
            }
        };
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(binder.titleView);
        clickableViews.add(binder.callToActionView);
        if (binder.bodyView != null) {
            clickableViews.add(binder.bodyView);
        }
        // A new NativeAdViews for each binding, so binding again leaves the earlier views' listeners
        // in place.
        new NativeAdViews().register(binder.nativeAdView, clickableViews, this::impress, click);
        if (binder.feedbackView != null) {
            binder.feedbackView.setOnClickListener(v -> {
                if (mListener instanceof ClosableNativeAdEventListener) {
                    ((ClosableNativeAdEventListener) mListener).closeNativeAd();
                }
            });
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private void impress() {
        if (!mImpressed && mListener != null) {
            mImpressed = true;
            mListener.onImpression(new ImpressionData("{\"adUnitId\":\"" + mCreative.placementId + "\"}"));
        }
    }
}
