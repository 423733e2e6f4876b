/*
 * Native ad manager for in-stream video that adds pause, resume and show steps to the base class.
 * Pause and resume reach only the loader registered in the pool under "gis", and they do nothing
 * when no such loader exists. showAd takes an ad via getAd, keeps it in nativeAd, and registers it
 * for interaction with no view.
 */
package com.xiaomi.miglobaladsdk.instream;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import ads.nativead.NativeAdManagerInternal;

class InstreamVideoAdInternal extends NativeAdManagerInternal {

    /**
     * Last ad taken by showAd; each call replaces it, even with null.
     */
    private INativeAd nativeAd;

    /**
     * @param positionId 广告位
     */
    InstreamVideoAdInternal(Context context, String positionId) {
        super(context, positionId);
    }

    public void pauseAd() {
        NativeAdLoader adLoader2 = mAdPool.getLoader("gis");
        if (adLoader2 != null) {
            adLoader2.pause();
        }
    }

    public void resumeAd() {
        NativeAdLoader adLoader2 = mAdPool.getLoader("gis");
        if (adLoader2 != null) {
            adLoader2.resume();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    boolean showAd() {
        MLog.d("InstreamVideoAdManagerInternal", "showAd");
        nativeAd = getAd();
        if (nativeAd != null) {
            MLog.d("InstreamVideoAdManagerInternal", "registerViewForInteraction");
            return nativeAd.registerViewForInteraction(null);
        }
        return false;
    }
}
