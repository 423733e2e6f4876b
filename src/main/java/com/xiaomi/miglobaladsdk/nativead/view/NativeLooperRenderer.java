/*
 * Turns native ads into views, either one ad at a time or many ads combined into one AdView that
 * pages through them. preLoad builds such a combined view when pre-looping is enabled and queues
 * it. fetchLooperView calls preLoad and hands out the oldest queued view, both under the instance
 * lock. currentAdView and currentAd record what is being shown, for notifyOptimalAdComing and
 * getCurrentAd, and clearCurrent resets both.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererRegistry;

import java.util.ArrayList;
import java.util.List;

import util.CollectionUtils;
import util.TimeWindowUtils;

import model.AdConfigManager;

import banner.BannerPageTransformer;

public class NativeLooperRenderer {
    private static final String TAG = "NativeLooperRenderer";
    private Context context;
    private int loopCount;
    private boolean preLoopEnabled;
    private AdView currentAdView;
    private ArrayList<AdView> cachedViews;
    private INativeAd currentAd;
    private String placementId;

    public NativeLooperRenderer(Context context, String placementId, boolean preLoopEnabled) {
        this.context = context;
        this.preLoopEnabled = preLoopEnabled;
        this.placementId = placementId;
        // Read once per instance; the pager delay is this count times
        // TimeWindowUtils.INTERVAL_UNIT_MILLIS.
        loopCount = AdConfigManager.getInstance().getSlideInterval(placementId);
        cachedViews = new ArrayList<>();
    }


    /**
     * Tries three sources in order: a banner custom ad gets a new full-width, wrap-height
     * FrameLayout to show into; otherwise the ad's existing view; otherwise a view the ad creates
     * when the registry has a renderer for it. Returns null when none applies.
     */
    public View renderAdView(INativeAd nativeAd, AdRendererRegistry registry) {
        currentAd = nativeAd;
        if (nativeAd instanceof ICustomAd) {
            ICustomAd customAd = (ICustomAd) nativeAd;
            if (customAd.isBannerAd()) {
                View bannerContainer = new FrameLayout(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                bannerContainer.setLayoutParams(layoutParams);
                customAd.showBannerView(bannerContainer);
                return bannerContainer;
            }
        }

        if (nativeAd.getAdView() != null) {
            return nativeAd.getAdView();
        } else if (nativeAd.getAdView() == null && registry.isAdRenderer() &&
                registry.getRendererForAd(nativeAd) != null) {
            View adView = nativeAd.createAdView(context);
            if (adView != null) {
                return adView;
            }
        }
        return null;
    }

    /**
     * Wraps the rendered view in an AdView bound to the ad. The view is removed from any old
     * parent first because a view can have only one parent. If rendering returns null, getParent
     * throws, the catch logs it, and null is returned.
     */
    public AdView wrapAdView(INativeAd nativeAd, AdRendererRegistry registry) {
        if (nativeAd != null) {
            try {
                AdView adView = new AdView(context);
                adView.setNative(nativeAd);
                View nativeAdadView = renderAdView(nativeAd, registry);
                if (nativeAdadView.getParent() != null &&
                        nativeAdadView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) nativeAdadView.getParent()).removeView(nativeAdadView);
                }
                adView.addView(nativeAdadView);
                return adView;
            } catch (Exception e) {
                MLog.e(TAG, "getAdView exception : " + e.getMessage());
            }
        }
        return null;
    }

    public void clearCurrent() {
        currentAdView = null;
        currentAd = null;
    }

    /**
     * Each call that gets past both checks appends one entry, and that entry is null when no ad
     * produced a view. The lock is the same one fetchLooperView holds, and it is reentrant.
     */
    public void preLoad(List<INativeAd> nativeAdList, AdRendererRegistry registry, int richMediaStyle) {
        MLog.d(TAG, "preLoopRender: " + preLoopEnabled);

        if (!preLoopEnabled) {
            return;
        }

        if (CollectionUtils.isEmpty(nativeAdList)) {
            MLog.d(TAG, "getAd is 0");
            return;
        }

        synchronized (this) {
            cachedViews.add(buildLooperView(nativeAdList, registry, loopCount, richMediaStyle));
        }
    }

    /**
     * With pre-looping disabled, nothing is added, so only views queued earlier can be returned.
     */
    public AdView fetchLooperView(List<INativeAd> mNativeAdList, AdRendererRegistry registry, int richMediaStyle) {

        synchronized (this) {
            preLoad(mNativeAdList, registry, richMediaStyle);

            if (!CollectionUtils.isEmpty(cachedViews)) {
                return cachedViews.remove(0);
            }
        }
        return null;
    }


    public void notifyOptimalAdComing() {
        if (currentAdView != null) {
            currentAdView.onOptimalAdComing();
        }
    }

    /**
     * Ads yielding no view are skipped, using the same source order as renderAdView. One resulting
     * view gets a plain AdView. Two or more get the pager layout, which rotates every loopCount
     * units.
     */
    private AdView buildLooperView(List<INativeAd> nativeAdList, AdRendererRegistry registry, int loopCount, int richMediaStyle) {
        List<View> viewList = new ArrayList<>();

        for (INativeAd incomingNativeAd : nativeAdList) {

            if (incomingNativeAd instanceof ICustomAd) {
                ICustomAd customAd = (ICustomAd) incomingNativeAd;
                if (customAd.isBannerAd()) {
                    View bannerContainer = new FrameLayout(context);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                    bannerContainer.setLayoutParams(layoutParams);
                    customAd.showBannerView(bannerContainer);
                    viewList.add(bannerContainer);
                    continue;
                }
            }

            if (incomingNativeAd.getAdView() != null) {
                viewList.add(incomingNativeAd.getAdView());
            } else if (incomingNativeAd.getAdView() == null && registry.isAdRenderer()
                    && registry.getRendererForAd(incomingNativeAd) != null) {
                View adView = incomingNativeAd.createAdView(context);
                if (adView != null) {
                    viewList.add(adView);
                }
            }
        }

        if (CollectionUtils.isEmpty(viewList)) {
            return null;
        }

        MLog.d(TAG, "getLooperRenderer viewList size: " + viewList.size());


        if (viewList.size() == 1) {
            AdView nativeAdView = new AdView(context);
            nativeAdView.addNativeAds(nativeAdList);
            View singleView = viewList.get(0);
            if (singleView.getParent() instanceof ViewGroup) {
                ((ViewGroup) singleView.getParent()).removeView(singleView);
            }
            nativeAdView.addView(singleView);
            MLog.d(TAG, "return viewPageGroup");
            return nativeAdView;
        }

        AdView bannerAdView = (AdView) LayoutInflater.from(context).inflate(R.layout.style_view_page_ad_layout, null, false);
        BannerViewPager viewPager = bannerAdView.findViewById(R.id.vp);
        CircleIndicator indicator = bannerAdView.findViewById(R.id.rect_indicator);
        // Rich media style 1 runs the pager without the dot indicator.
        if (richMediaStyle != 1) {
            viewPager.setIndicatorView(indicator);
        }

        bannerAdView.addNativeAds(nativeAdList);
        viewPager.setLoopTime((long) (loopCount * TimeWindowUtils.INTERVAL_UNIT_MILLIS));

        // Counts ads, not built views, so three ads with only two views still loop infinitely.
        if (nativeAdList.size() <= 2) {
            viewPager.setInfiniteLoop(false);
        }

        viewPager.setData(viewList, new BannerPageTransformer(), richMediaStyle, placementId);

        return bannerAdView;
    }

    public void setCurrentAdView(AdView adView) {
        this.currentAdView = adView;
    }

    public INativeAd getCurrentAd() {
        return currentAd;
    }

}
