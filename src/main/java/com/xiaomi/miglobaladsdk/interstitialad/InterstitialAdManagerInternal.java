/*
 * Adds show and release steps for interstitials on top of the native ad manager. showAd takes one
 * ad from the inherited getAd and registers it for interaction. releaseLoadedAds unregisters that
 * same ad after the superclass release has run.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import ads.nativead.NativeAdManagerInternal;
import ads.nativead.ReportingNativeAd;

/**
 * Interstitial ad manager that shows a loaded native ad.
 */
class InterstitialAdManagerInternal extends NativeAdManagerInternal {
    private INativeAd nativeAd;

    InterstitialAdManagerInternal(Context context, String placementName) {
        super(context, placementName);
    }

    /**
     * Returns false when there is no ad, and otherwise whatever the chosen
     * registerViewForInteraction call returns.
     */
    boolean showAd(Activity activity) {
        MLog.d("InterstitialAdManagerInternal", "showAd");
        // The fetched ad is kept in a field so that releaseLoadedAds can unregister it later. A
        // null result makes showAd return false.
        nativeAd = getAd();
        if (nativeAd != null) {
            MLog.d("InterstitialAdManagerInternal", "registerViewForInteraction");
            String nativeAdTypeName = nativeAd.getAdTypeName();
            // Ad type names containing any of these fragments are cast to ReportingNativeAd and
            // given the activity. Every other type is registered with a null view. The cast throws
            // if such an ad is not a ReportingNativeAd.
            if (!TextUtils.isEmpty(nativeAdTypeName) && (nativeAdTypeName.contains("uti") ||
                    nativeAdTypeName.contains("abi") || nativeAdTypeName.contains("azi") || nativeAdTypeName.contains("aziv") || nativeAdTypeName.contains("pgi") || nativeAdTypeName.contains("abo"))) {
                return ((ReportingNativeAd) nativeAd).registerViewForInteraction(activity);
            } else {
                return nativeAd.registerViewForInteraction(null);
            }
        } else {
            return false;
        }

    }


    @Override
    public void destroy() {
        // Only the superclass cleanup runs here. The kept ad is unregistered by releaseLoadedAds,
        // not by destroy.
        super.destroy();
    }

    @Override
    public void releaseLoadedAds() {
        super.releaseLoadedAds();
        // Unregistering and clearing the field makes a repeated release a no-op.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd = null;
        }
    }

}
