/*
 * Loads Yandex native ads for the mediation SDK, either one at a time or in bulk. loadNativeAd
 * validates its input, stores the context, extras and placement id in fields, applies the consent
 * flag and picks a request size, then posts the load to the UI thread. A size above 1 uses
 * MyYandexAdsAdapter with a bulk loader; otherwise a YandexNativeAd loads itself through a
 * NativeAdLoader. Both paths wrap each returned NativeAd in a YandexNativeAd, which copies its
 * text assets and relays clicks and impressions to the base class.
 */
package com.xiaomi.mobileads.yandex;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.nativeads.ClosableNativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YandexNativeAdapter extends NativeAdAdapter {

    private static final String TAG = "YandexNativeAdapter";
    /**
     * Upper bound on how many ads one bulk request asks for.
     */
    private static final int MAX_ICON_SIZE = 5;

    /**
     * The inner loaders read these fields when the posted runnable runs, so they hold the values
     * from the most recent loadNativeAd call.
     */
    private String mPlacementId;
    private Map<String, Object> mExtras;
    private Context mContext;

    @Override
    public void loadNativeAd(final Context context, Map<String, Object> extras) {
        // Context and extras are stored before validation, so they are overwritten even when this
        // call fails.
        mContext = context;
        mExtras = extras;
        if (!extrasAreValid(mExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        mPlacementId = (String) mExtras.get("placementid");
        if (extras.containsKey("is_non_personalized_ad")) {
            Boolean isNonPersonalizedAd = (Boolean) extras.get("is_non_personalized_ad");
            // True for non-personalized sets consent to false, through the static MobileAds call.
            MobileAds.setUserConsent(!isNonPersonalizedAd);
            MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
        }
        int size = 1;
        if (mExtras.containsKey("load_size")) {
            try {
                // A null or non-Integer value throws and is caught, which leaves size at 1. For
                // example, 8 gives min(8, 5) = 5 and 3 stays 3, while 0 or a negative value is at
                // most 1 and takes the single-ad path.
                int loadSize = (int) mExtras.get("load_size");
                MLog.d(TAG, "request size : " + loadSize);
                size = Math.min(loadSize, MAX_ICON_SIZE);
            } catch (Exception e) {

            }
        }
        final int requestAdSizeFinal = size;
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a size from 2 to 5 uses the bulk loader; any other size loads a single
                    // ad.
                    if (requestAdSizeFinal > 1) {
                        new MyYandexAdsAdapter().loadNativeAd(requestAdSizeFinal);
                    } else {
                        new YandexNativeAd().loadAd();
                    }
                } catch (Exception e) {
                    // Only exceptions thrown while starting a load are caught here; later failures
                    // arrive through the Yandex listeners.
                    notifyNativeAdFailed("YandexNativeAdapter load error");
                    MLog.e(TAG, "YandexNativeAdapter load error", e);
                }
            }
        });
    }

    @Override
    public String getAdKeyType() {
        return "yd";
    }

    @Override
    public long getDefaultCacheTime() {
        return 30 * 60 * 1000; // 默认缓存30分钟
    }

    @Override
    public String getReportPkgName(String s) {
        return "yd";
    }

    @Override
    public int getReportRes(String s) {
        return 0;
    }

    /**
     * Bulk path that requests up to the given number of ads and reports all wrapped ads to the
     * host in one notifyNativeAdLoaded call.
     */
    public class MyYandexAdsAdapter implements NativeBulkAdLoadListener {

        public void loadNativeAd(final int size) {
            MLog.d(TAG, "loadNativeAds: " + mPlacementId + "; size: " + size);
            Map<String, String> requestParams = new HashMap<String, String>();
            // Every bulk request carries this fixed "product" parameter; the single-ad path sends
            // none.
            requestParams.put("product", "rmp_icon");
            NativeAdRequestConfiguration nativeAdRequestConfiguration =
                    new NativeAdRequestConfiguration.Builder(mPlacementId)
                            .setParameters(requestParams)
                            .build();
            // The loader is a local and is not kept, so unregisterView has no bulk request to
            // cancel.
            NativeBulkAdLoader nativeBulkAdLoader = new NativeBulkAdLoader(mContext);
            nativeBulkAdLoader.setNativeBulkAdLoadListener(this);
            nativeBulkAdLoader.loadAds(nativeAdRequestConfiguration, size);
        }

        @Override
        public void onAdsFailedToLoad(@NonNull AdRequestError adRequestError) {
            MLog.e(TAG, "onNativeAdUnitFailedToLoad: " + adRequestError.getDescription());
            notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
        }

        @Override
        public void onAdsLoaded(@NonNull List<NativeAd> nativeAds) {
            try {

                // An empty result is reported as a failure with a fixed code rather than as an
                // empty load.
                if (nativeAds == null || nativeAds.size() == 0) {
                    MLog.e(TAG, "NativeAdUnit Is Null");
                    notifyNativeAdFailed(String.valueOf(10002));
                    return;
                }
                List<INativeAd> resultPool = new ArrayList<>();
                for (NativeAd nativeAd : nativeAds) {
                    resultPool.add(new YandexNativeAd(nativeAd));
                }
                MLog.d(TAG, "ResultPool: " + resultPool.size());
                notifyNativeAdLoaded(resultPool);
            } catch (Exception e) {
                MLog.e(TAG, "onNativeAdUnitLoaded exception", e);
            }
        }
    }

    /**
     * One native ad, plus its own loader on the single-ad path. The no-argument constructor is
     * followed by loadAd and receives its NativeAd in onAdLoaded, while the other constructor
     * takes an ad already returned by a bulk load. Both paths register this object as the ad's
     * event listener.
     */
    public class YandexNativeAd extends BaseNativeAd implements NativeAdLoadListener, ClosableNativeAdEventListener {

        private NativeAdLoader nativeAdLoader;

        private NativeAd nativeAd;

        public YandexNativeAd(NativeAd nativeAd) {
            if (nativeAd != null) {
                this.nativeAd = nativeAd;
                updateData(nativeAd);
                nativeAd.setNativeAdEventListener(this);
            }
        }

        private void updateData(NativeAd nativeAd) {
            // Without assets, nothing is copied.
            if (nativeAd == null || nativeAd.getAdAssets() == null) {
                return;
            }
            setTitle(nativeAd.getAdAssets().getTitle());
            setAdBody(nativeAd.getAdAssets().getBody());
            setAdCallToAction(nativeAd.getAdAssets().getCallToAction());
        }

        public YandexNativeAd() {

        }

        public void loadAd() {
            MLog.i(TAG, "loadAd: " + mPlacementId);
            NativeAdRequestConfiguration adRequestConfiguration =
                    new NativeAdRequestConfiguration.Builder(mPlacementId)
                            .build();
            nativeAdLoader = new NativeAdLoader(mContext);
            nativeAdLoader.setNativeAdLoadListener(this);
            nativeAdLoader.loadAd(adRequestConfiguration);
        }

        @Override
        public boolean isNativeAd() {
            return true;
        }

        /**
         * None of the overloads binds the view or click views; they only log and report success.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            MLog.i(TAG, "registerViewForInteraction");
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickViews) {
            MLog.i(TAG, "registerViewForInteraction");
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickViews, View... extraViews) {
            MLog.i(TAG, "registerViewForInteraction");
            return true;
        }

        @Override
        public Object getAdObject() {
            return nativeAd;
        }

        @Override
        public void unregisterView() {
            // Stops events from the ad and, on the single-ad path, detaches and cancels any
            // pending load.
            if (nativeAd != null) {
                nativeAd.setNativeAdEventListener(null);
            }
            if (nativeAdLoader != null) {
                nativeAdLoader.setNativeAdLoadListener(null);
                nativeAdLoader.cancelLoading();
            }
        }

        @Override
        public String getAdTypeName() {
            return "yd";
        }

        @Override
        public void closeNativeAd() {
            // Handles ClosableNativeAdEventListener's close event by reporting a dislike with the
            // adapter's stored context and a fixed reason code.
            notifyAdDislike(mContext, 16);
        }

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            // A null error is dropped: nothing is logged or reported.
            if (adRequestError != null) {
                MLog.e(TAG, "onAdFailedToLoad, errorMsg: " + adRequestError.getDescription());
                YandexNativeAdapter.this.notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
            }
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            if (nativeAd != null) {
                this.nativeAd = nativeAd;
                updateData(nativeAd);
                nativeAd.setNativeAdEventListener(this);
                YandexNativeAdapter.this.notifyNativeAdLoaded(this);
                MLog.i(TAG, "onAdLoadFinish");
            } else {
                // A null ad counts as no fill and fails the load with a text message instead of a
                // numeric code.
                YandexNativeAdapter.this.notifyNativeAdFailed("YandexNativeAdapter onAdLoaded no fill");
            }
        }

        @Override
        public void onAdClicked() {
            MLog.d(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onLeftApplication() {
            MLog.i(TAG, "onLeftApplication");
        }

        @Override
        public void onReturnedToApplication() {
            MLog.i(TAG, "onReturnedToApplication");
        }

        @Override
        public void onImpression(@Nullable ImpressionData impressionData) {
            MLog.d(TAG, "onImpression");
            notifyNativeAdImpression(this);
        }
    }
}
