/*
 * Connects Columbus NativeAd and NativeAdManager loads to the NativeAdAdapter callbacks.
 * loadNativeAd copies server extras into the outer fields and then picks a path. A load_size of at
 * most 1 loads one ad through ColumbusNativeAd, and anything larger loads a batch through
 * ColumbusAdsAdapter. Both inner classes read those outer fields when they build their SDK
 * request, so the extras must be parsed before either load starts. Every loaded SDK ad is wrapped
 * in ColumbusNativeAd, which copies its content and weights into BaseNativeAd and forwards
 * impression and click events. getAdListForLocal wraps ads from AdCachePool the same way, with no
 * network load.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.cache.AdCachePool;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdManagerListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdManager;
import com.zeus.gmc.sdk.mobileads.columbus.common.DspWeightConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumbusNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "ColumbusNativeAdAdapter";
    private Context mContext;
    private String mPlacementId;
    private String mPositionid;
    private Map<String, Object> mExtras;
    private String mPayLoad;
    private String mDcid;
    private String mConfigBucketId;
    // Async loading mode, 0 is synchronous, 1 is asynchronous, 0 by default
    private Integer mIsAsync = 0;

    /**
     * Has two modes of use: the no-arg constructor plus loadAd performs a live load, while the
     * one-arg constructor wraps an SDK ad that has already loaded.
     */
    private class ColumbusNativeAd extends BaseNativeAd implements AdListener {
        private NativeAd mNativeAd;
        private boolean mIsNativeBannerAd;

        public ColumbusNativeAd() {
        }

        /**
         * The listener is attached and the data copied only when the ad is non-null and loaded;
         * otherwise the wrapper holds the ad with empty fields. mIsNativeBannerAd stays false on
         * this path, so updateData marks wrapped batch and cache ads as non-banner.
         */
        public ColumbusNativeAd(NativeAd nativeAd) {
            mNativeAd = nativeAd;
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                mNativeAd.setAdEventListener(this);
                updateData(nativeAd);
            }
        }

        public void loadAd(boolean isNativeBannerAd) {
            loadAd(null, isNativeBannerAd);
        }

        /**
         * pkgs may be null, which is what the one-arg overload passes. The banner flag is stored
         * before loading because updateData reads it once onAdLoaded fires.
         */
        public void loadAd(String pkgs, boolean isNativeBannerAd) {
            MLog.d(TAG, "Zeus-Columbus: mPlacementId:", mPlacementId);
            this.mIsNativeBannerAd = isNativeBannerAd;
            mNativeAd = new NativeAd(mContext, mPlacementId, mPositionid);
            mNativeAd.setAdEventListener(this);
            mNativeAd.setBid(mPayLoad);
            mNativeAd.setBucket(mDcid, mConfigBucketId);
            mNativeAd.setAsync(mIsAsync != null && mIsAsync == 1);
            mNativeAd.loadAd(pkgs);
        }

        @Override
        public String getAdTypeName() {
            return "mi";
        }

        @Override
        public boolean isNativeAd() {
            return true;
        }

        @Override
        public int isLocalAd() {
            // Reports the SDK's source type, or 0 when no ad has been created yet.
            if (mNativeAd != null) {
                return mNativeAd.getSourceType();
            }
            return 0;
        }

        private void updateData(NativeAd nativeAd) {
            setTitle(nativeAd.getAdTitle());
            setPackageName(nativeAd.getDownloadPackageName());
            setAdBody(nativeAd.getAdBody());
            setAdCoverImageUrl(nativeAd.getAdCoverImageUrl());
            setAdIconUrl(nativeAd.getAdIconUrl());
            setAdCallToAction(nativeAd.getAdCallToAction());
            setAdSocialContext(nativeAd.getSponsored());
            setAdId(nativeAd.getID());
            setAdEx(nativeAd.getAdPassback());
            setAdStarRate(nativeAd.getAdStarRating());
            setAdWeight(nativeAd.getWeight());
            setIsNativeBannerAd(mIsNativeBannerAd);
            setCategoryName(nativeAd.getCategoryName());
            // Builds a dsp-to-weight map. If two entries share a dsp, the later one wins. A null
            // or empty list still sets an empty map.
            Map<String, Integer> map = new HashMap<String, Integer>();
            List<DspWeightConfig> list = nativeAd.getDspWeight();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    map.put(list.get(i).getDsp(), list.get(i).getWeight());
                    MLog.i(TAG, "Bidding->dsp==" + list.get(i).getDsp() + "&weight=" + list.get(i).getWeight());
                }
            } else {
                MLog.i(TAG, "Bidding->dspweight error");
            }

            // set adapter mi's weight
            MLog.i(TAG, "Bidding->mi getWeight" + nativeAd.getWeight());
            setDspWeight(map);
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public String getRealTagID() {
            if (mNativeAd != null) {
                return mNativeAd.getAdInfoTagId();
            }
            return null;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Returns false for a null view, so the caller can report that registration failed.
            if (view == null)
                return false;

            mNativeAd.registerViewForInteraction(view);
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickableViews) {
            // The multi-view form also needs a non-empty clickable list; a null or empty list
            // returns false without registering anything.
            if (view == null || clickableViews == null || clickableViews.isEmpty()) {
                return false;
            }

            mNativeAd.registerViewForInteraction(view, clickableViews);
            return true;
        }

        @Override
        public void unregisterView() {
            if (mNativeAd != null) {
                mNativeAd.unregisterView();
            }
        }

        @Override
        public void onAdLoaded(NativeAd ad) {
            // Succeeds only when the callback is for this instance's own ad and that ad reports
            // loaded; any other callback is reported as a failure.
            if (mNativeAd.equals(ad) && mNativeAd.isAdLoaded()) {
                MLog.i(TAG, "onAdLoaded");
                updateData(ad);
                ColumbusNativeAdapter.this.notifyNativeAdLoaded(this);
            } else {
                ColumbusNativeAdapter.this.notifyNativeAdFailed("response is null");
            }
        }

        @Override
        public void onAdError(NativeAdError nativeAdError) {
            MLog.e(TAG, "Zeus-Columbus error code:" + nativeAdError.getErrorCode() + ", Zeus-Columbus error msg:" + nativeAdError.getErrorMessage());
            // The SDK error code is passed on as the failure reason string.
            ColumbusNativeAdapter.this.notifyNativeAdFailed(String.valueOf(nativeAdError.getErrorCode()));
        }

        @Override
        public void onLoggingImpression(NativeAd ad) {
            notifyNativeAdImpression(this);
        }

        @Override
        public void onAdClicked(NativeAd ad) {
            notifyNativeAdClick(this);
        }

    }

    /**
     * Loads requestAdSize ads in one request; the whole result set comes back through onAdsLoaded.
     */
    public class ColumbusAdsAdapter implements AdManagerListener {
        private NativeAdManager mNativeAdsMgr;

        public void loadNativeAd(int requestAdSize) {
            loadNativeAd(requestAdSize, null);
        }

        public void loadNativeAd(int requestAdSize, String pkgs) {
            MLog.d(TAG, "loadNativeAd: " + requestAdSize);
            mNativeAdsMgr = new NativeAdManager(mContext, mPlacementId, requestAdSize, mPositionid);
            mNativeAdsMgr.setListener(this);
            mNativeAdsMgr.setBid(mPayLoad);
            mNativeAdsMgr.setBucket(mDcid, mConfigBucketId);
            mNativeAdsMgr.loadAds(pkgs);
        }

        @Override
        public void onAdsLoaded() {
            // Walks the requested count, capped at the size of the returned list. A list shorter
            // than requestSize is walked only to its end. Unloaded or null entries are skipped.
            int requestSize = mNativeAdsMgr.getRequestAdsSize();
            final List<INativeAd> tmpPool = new ArrayList<INativeAd>();
            if (mNativeAdsMgr.getAdsList() != null) {
                // For example, requestSize 3 with a returned list of 2 walks indices 0 and 1.
                for (int i = 0; i < Math.min(requestSize, mNativeAdsMgr.getAdsList().size()); i++) {
                    NativeAd nativeAd = mNativeAdsMgr.getAdsList().get(i);
                    if (nativeAd != null && nativeAd.isAdLoaded()) {
                        tmpPool.add(new ColumbusNativeAd(nativeAd));
                    }
                }
            }
            MLog.d(TAG, "ResultPool: " + tmpPool.size());
            if (tmpPool.isEmpty()) {
                // An empty pool, whether from a null list or no loaded entries, is reported as a
                // failure with code string "10002" instead of an empty success.
                notifyNativeAdFailed(String.valueOf(10002));
            } else {
                notifyNativeAdLoaded(tmpPool);
            }
        }

        @Override
        public void onAdError(NativeAdError error) {
            MLog.e(TAG, "Columbus NativeAdManager error code:" + error.getErrorCode());
            notifyNativeAdFailed(String.valueOf(error.getErrorCode()));
        }
    }

    @Override
    public void loadNativeAd(Context context, final Map<String, Object> serverExtras) {
        mContext = context;
        mExtras = serverExtras;
        // mContext and mExtras are assigned before validation, so they hold this call's values
        // even when the call fails at this point.
        if (!extrasAreValid(serverExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        boolean isNativeBanner = false;
        if (serverExtras.containsKey("is_native_banner")) {
            Object isBannerObj = serverExtras.get("is_native_banner");
            if (isBannerObj instanceof Boolean) {
                isNativeBanner = (Boolean) isBannerObj;
            }
        }
        mPlacementId = (String) mExtras.get("placementid");
        mPositionid = (String) mExtras.get("positionid");
        // The cast unboxes an Integer. A missing-typed or null value throws, and the catch falls
        // back to 1. Values of 1 or less, including 0 or negative, take the single-ad path.
        int requestAdSize = 1;
        if (mExtras.containsKey("load_size")) {
            try {
                requestAdSize = (int) mExtras.get("load_size");
            } catch (Exception e) {
                requestAdSize = 1;
            }
        }
        String packages = null;
        // Only a String is used. An empty string ends up like null, because TextUtils.isEmpty
        // below routes it to the overloads that pass null.
        if (mExtras.get("except_packages") instanceof String) {
            packages = (String) mExtras.get("except_packages");
        }
        // The next four fields change only when their key is present with the expected type.
        // Otherwise they keep the value from an earlier call on this adapter.
        if (mExtras.containsKey("payLoad")) {
            Object payLoadObj = mExtras.get("payLoad");
            if (payLoadObj instanceof String) {
                mPayLoad = (String) payLoadObj;
            }
        }
        if (mExtras.containsKey("dcid")) {
            Object dcid = mExtras.get("dcid");
            if (dcid instanceof String) {
                mDcid = (String) dcid;
            }
        }
        if (mExtras.containsKey("configBucketId")) {
            Object configBucketId = mExtras.get("configBucketId");
            if (configBucketId instanceof String) {
                mConfigBucketId = (String) configBucketId;
            }
        }
        if (mExtras.containsKey("isAsync")) {
            Object isAsync = mExtras.get("isAsync");
            if (isAsync instanceof Integer) {
                mIsAsync = (Integer) isAsync;
            }
        }
        // For example, load_size 3 with no except_packages goes to
        // ColumbusAdsAdapter.loadNativeAd(3), and load_size 1 with packages goes to
        // ColumbusNativeAd.loadAd(packages, isNativeBanner).
        try {
            if (TextUtils.isEmpty(packages)) {
                if (requestAdSize > 1) {
                    new ColumbusAdsAdapter().loadNativeAd(requestAdSize);
                } else {
                    new ColumbusNativeAd().loadAd(isNativeBanner);
                }
            } else {
                if (requestAdSize > 1) {
                    new ColumbusAdsAdapter().loadNativeAd(requestAdSize, packages);
                } else {
                    new ColumbusNativeAd().loadAd(packages, isNativeBanner);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while setting up either load are turned into a failure callback
            // instead of reaching the caller.
            notifyNativeAdFailed("Zeus-Columbus load error");
            MLog.e(TAG, "Load error", e);
        }
    }

    @Override
    public String getAdKeyType() {
        // Returns the same constant no matter what the argument is; the same holds for the two
        // report methods below.
        return "mi";
    }

    @Override
    public String getReportPkgName(String s) {
        return "mi";
    }

    @Override
    public int getReportRes(String s) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // 1000 * 60 * 40 = 2,400,000 ms, which is 40 minutes.
        return 1000 * 60 * 40;
    }

    @Override
    public List<INativeAd> getAdListForLocal(String dcid, String configBucketId, int reqNum) {
        // Cached ads are looked up by dcid and config bucket. Unloaded or null entries are
        // dropped, and a null or empty cache gives an immutable empty list.
        List<NativeAd> nativeAds = AdCachePool.getNativeAds(dcid, configBucketId, reqNum);
        if (nativeAds == null || nativeAds.isEmpty()) {
            return Collections.emptyList();
        }
        List<INativeAd> result = new ArrayList<>();
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeAd nativeAd = nativeAds.get(i);
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                result.add(new ColumbusNativeAd(nativeAd));
            }
        }
        return result;
    }
}
