/*
 * Rewarded-video version of NativeAdManagerInternal that remembers the ad it last handed out for
 * showing, so that ad can be unregistered when loaded ads are released.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import ads.nativead.ReportingNativeAd;
import ads.nativead.NativeAdManagerInternal;

public class RewardedVideoAdManagerInternal extends NativeAdManagerInternal {
    private INativeAd nativeAd;

    RewardedVideoAdManagerInternal(Context context, String placementId) {
        super(context, placementId);
    }

    boolean registerAdView(Activity activity) {
        MLog.d("RewardedVideoAdManagerInternal", "showAd");
        // The ad taken by getAd is kept in a field so releaseLoadedAds can unregister it later.
        // With no ad available, the method returns false.
        nativeAd = getAd();
        if (nativeAd != null) {
            MLog.d("RewardedVideoAdManagerInternal", "registerViewForInteraction");
            String adname = nativeAd.getAdTypeName();
            // Type names containing utr, abr or pgr go through ReportingNativeAd and register with
            // the Activity. Any other ad registers with a null view.
            if(!TextUtils.isEmpty(adname) && (adname.contains("utr") || adname.contains("abr") || adname.contains("pgr"))){
                return ((ReportingNativeAd)nativeAd).registerViewForInteraction(activity);
            }else{
                return nativeAd.registerViewForInteraction(null);
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 在基类释放之后，再注销并清除当前展示的广告
     */
    @Override
    public void releaseLoadedAds() {
        super.releaseLoadedAds();
        // The base class releases its ads first; then the shown ad is unregistered and cleared, so
        // a repeated release skips it.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd = null;
        }
    }
}
