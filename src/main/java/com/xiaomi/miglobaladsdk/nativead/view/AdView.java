/*
 * A FrameLayout that holds native ads, forwards their dislike events to one event listener, and
 * swaps its child view for a newly filled ad view on refresh. Ads come in through setNative or
 * addNativeAds, and each one gets a dislike callback that reads eventListener when the event
 * fires, so a listener set later still gets events. destroy removes the listeners from each held
 * ad and unregisters its view. After that the ad list is null.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

import ads.nativead.NativeAdManagerInternal;

import util.CollectionUtils;

public class AdView extends FrameLayout {
    /**
     * Every ad given to this view, in arrival order; destroy sets it to null.
     */
    private List<INativeAd> nativeAds = new ArrayList<>();
    /**
     * Must be set through setNativeMangerInternal before refreshAdView is called, since
     * refreshAdView calls it without a null check.
     */
    private NativeAdManagerInternal nativeManager;
    private IOnAdEventListener eventListener;
    private IOnAdRefreshListener refreshListener;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void destroy() {
        MLog.d("AdView", "destroy");
        if (eventListener != null) {
            eventListener = null;
        }
        if (!CollectionUtils.isEmpty(nativeAds)) {
            for (INativeAd nativeAd : nativeAds) {
                releaseNativeAd(nativeAd);
            }
        }
        // The list is nulled only after each ad has dropped its listeners and view registration.
        nativeAds = null;
    }

    public void onOptimalAdComing() {
        if (refreshListener != null) {
            refreshListener.OnOptimalAdComing();
        }
    }

    public void refreshAdView() {
        View resultView = nativeManager.fillAdView(this);
        // The content is replaced only when the manager returned a view and the layout already has
        // at least one child; an empty AdView is left unchanged.
        if (resultView != null && getChildCount() > 0) {
            removeAllViews();
            addView(resultView);
        }
    }

    public void setNative(INativeAd nativeAd1) {
        if (nativeAd1 != null) {
            nativeAds.add(nativeAd1);
            // Only the dislike reason reaches eventListener; the ad argument is not passed on.
            nativeAd1.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
                @Override
                public void onAdDisliked(INativeAd ad, int which) {
                    if (eventListener != null) {
                        eventListener.onAdDisliked(which);
                    }
                }
            });
        }
    }

    public void setNativeMangerInternal(NativeAdManagerInternal nativeManagerInternal) {
        nativeManager = nativeManagerInternal;
    }

    public void setOnAdEventListener(IOnAdEventListener l) {
        eventListener = l;
    }

    public void setOnAdRefreshListener(IOnAdRefreshListener l) {
        refreshListener = l;
    }

    /**
     * A null or empty list is ignored; otherwise each ad gets the same dislike forwarding that
     * setNative installs.
     */
    void addNativeAds(List<INativeAd> ads) {
        if (!CollectionUtils.isEmpty(ads)) {
            nativeAds.addAll(ads);
            for (INativeAd nativeAdInfo : ads) {
                nativeAdInfo.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
                    @Override
                    public void onAdDisliked(INativeAd ad, int which) {
                        if (eventListener != null) {
                            eventListener.onAdDisliked(which);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears every callback the ad holds and unregisters its view, so the ad no longer points back
     * into this layout.
     */
    private void releaseNativeAd(INativeAd nativeAdInfo) {
        nativeAdInfo.setAdOnClickListener(null);
        nativeAdInfo.setBannerClosedListener(null);
        nativeAdInfo.setImpressionListener(null);
        nativeAdInfo.setOnAdDislikedListener(null);
        nativeAdInfo.setOnAdCompletedListener(null);
        nativeAdInfo.setOnAdRewardedListener(null);
        nativeAdInfo.setOnAdDismissedListener(null);
        nativeAdInfo.unregisterView();
    }

    public interface IOnAdEventListener {
        void onAdDisliked(int which);
    }

    public interface IOnAdRefreshListener {
        void OnOptimalAdComing();
    }
}
