/*
 * Adapts the Google Mobile Ads native-ad loader to the SDK's NativeAdAdapter contract.
 * loadNativeAd checks its inputs and then, on a background executor, builds an AdmobAdsAdapter.
 * That adapter reads placement, layout, consent and floor-price values from the extras map, builds
 * an AdLoader and AdRequest, and asks for one to five ads. Each loaded NativeAd is wrapped in an
 * AdmobNativeAd, pooled and reported to the caller; a shared count of loaded plus failed responses
 * decides which report is the final one. Clicks, impressions, paid events and video events are
 * forwarded from the loader's listeners to the pooled wrappers, and removeAdapterListener releases
 * the most recently loaded wrapper.
 */
package com.xiaomi.mobileads.admob;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdmobNativeAdapter extends NativeAdAdapter {

    private static final String TAG = "AdmobNativeAdapter";

    /**
     * Most recently loaded wrapper. Every onNativeAdLoaded overwrites it, and
     * removeAdapterListener destroys it and clears it.
     */
    private AdmobNativeAd mAdmobNativeAd = null;

    /**
     * Upper bound on ads per request. getRequestAdSize clamps load_size to it, so a load_size of 8
     * asks for 5.
     */
    private static final int MAX_AD_SIZE = 5;

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        // Invalid extras and a null context both fail with the same code before any background
        // work starts, so no loader is built.
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // Building the loader and the request runs off the caller's thread. Any exception there,
        // such as a ClassCastException from a mistyped extra, becomes a failure notification
        // instead of escaping on the executor thread.
        ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh inner adapter is made for each call, so its result pool and failure
                    // counter start empty for every load.
                    AdmobAdsAdapter mAdmobAdsAdapter = new AdmobAdsAdapter(context, extras);
                    mAdmobAdsAdapter.loadAds();
                } catch (Exception e) {
                    notifyNativeAdFailed("Admob load error");
                    MLog.e(TAG, "Admob load ad failed", e);
                }
            }
        });
    }

    @Override
    public String getAdKeyType() {
        return "ab";
    }

    @Override
    public long getDefaultCacheTime() {
        // Cached ads last 3,600,000 ms, which is one hour.
        return 3600000L;
    }

    @Override
    public int getReportRes(String adKeyType) {
        return 0;
    }

    @Override
    public String getReportPkgName(String adKeyType) {
        return "ab";
    }

    @Override
    public void removeAdapterListener() {
        // Only the wrapper held in mAdmobNativeAd is released here: its dismiss listener is
        // detached and its NativeAd is destroyed before the reference is dropped.
        super.removeAdapterListener();
        if (mAdmobNativeAd != null) {
            mAdmobNativeAd.setOnAdDismissedListener(null);
            mAdmobNativeAd.unregisterView();
            mAdmobNativeAd = null;
        }
    }

    /**
     * Holds per-load state and receives the AdMob load callback. mResultPool and
     * mAdFailedToLoadSize are written from the loader callbacks, and the load counts as complete
     * once their sum equals getRequestAdSize().
     */
    public class AdmobAdsAdapter implements NativeAd.OnNativeAdLoadedListener {
        private Context mContext;
        private Map<String, Object> mExtras;
        private List<INativeAd> mResultPool;
        private AtomicInteger mAdFailedToLoadSize;

        public AdmobAdsAdapter(Context context, Map<String, Object> extras) {
            mAdFailedToLoadSize = new AtomicInteger();
            // Synchronized because the AdMob callbacks and the delayed impression runnable both
            // read it.
            mResultPool = Collections.synchronizedList(new ArrayList<INativeAd>());
            // Uses the application context, so the loader does not keep the caller's context.
            mContext = context.getApplicationContext();
            mExtras = extras;
        }

        //找到对应的Admob广告选项
        private int getAdChoicesOptions(LoadConfigBean loadConfigBean) {
            // 1 is the default when loadConfigBean is null or its positionAB matches none of the
            // three checked positions. The three branches map the SDK's position constants to the
            // integer placement codes that NativeAdOptions takes.
            int result = 1;
            if (loadConfigBean != null) {
                if (loadConfigBean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_LEFT) {
                    result = 0;
                } else if (loadConfigBean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT) {
                    result = 3;
                } else if (loadConfigBean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_RIGHT) {
                    result = 2;
                }
            }
            return result;
        }

        // 加载广告
        private AdLoader getAdLoader(boolean shouldReturnUrlsForImageAssets, int mediaAspectRatio, LoadConfigBean loadConfigBean, String placementId) {
            // Video starts muted. Custom controls are requested only when the caller supplied
            // native_media_aspect_ratio, because that flag is reused here.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .setCustomControlsRequested(shouldReturnUrlsForImageAssets).build();
            MLog.d(TAG, "mediaAspectRatio=" + mediaAspectRatio);
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(getAdChoicesOptions(loadConfigBean))
                    .setMediaAspectRatio(mediaAspectRatio)
                    .build();

            // This adapter receives each loaded NativeAd through onNativeAdLoaded. The anonymous
            // AdListener handles failures, clicks and impressions for all ads from this loader.
            return new AdLoader
                    .Builder(mContext, placementId)
                    .forNativeAd(AdmobAdsAdapter.this)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            MLog.d(TAG, "onAdClicked");
                            // The listener is shared by every ad from this loader, and the click
                            // is credited to the first pooled ad. An empty pool means nothing is
                            // notified.
                            if (!mResultPool.isEmpty()) {
                                AdmobNativeAd admobNativeAd = (AdmobNativeAd) mResultPool.get(0);
                                admobNativeAd.notifyNativeAdClick(admobNativeAd);
                            }

                        }

                        @Override
                        public void onAdClosed() {
                            MLog.d(TAG, "onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            MLog.e(TAG, "onAdFailedToLoad: " + adError.getMessage());
                            // Each failure counts as one response. Example with load_size 3: two
                            // ads load, then one failure makes 2+1 == 3, so the list of two is
                            // reported as loaded. If all three fail, the third failure reports
                            // that failure's error code.
                            mAdFailedToLoadSize.incrementAndGet();
                            if (mResultPool.size() + mAdFailedToLoadSize.intValue() ==
                                    getRequestAdSize()) {
                                if (mResultPool.isEmpty()) {
                                    notifyNativeAdFailed(String.valueOf(adError.getCode()));
                                } else {
                                    // Goes through getOuterAdapter because the enclosing instance
                                    // of this anonymous listener is AdmobAdsAdapter, not the outer
                                    // NativeAdAdapter.
                                    getOuterAdapter().notifyNativeAdLoaded(mResultPool);
                                }
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            MLog.d(TAG, "onAdImpression");
                            // The impression is reported one second later on the UI thread,
                            // through postNotifyAdImpression.
                            postNotifyAdImpression();
                        }

                        @Override
                        public void onAdLoaded() {
                            MLog.d(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdOpened() {
                            MLog.d(TAG, "onAdOpened");
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();

        }

        // 获取最大广告加载个数
        private Integer getRequestAdSize() {
            // Defaults to 1 when extras are null or load_size is absent or not an Integer. Values
            // above MAX_AD_SIZE are clamped, while zero or negative values pass through unchanged.
            int loadNativeAdSize = 1;
            if (mExtras != null && mExtras.containsKey("load_size")) {
                Object value = mExtras.get("load_size");
                if (value instanceof Integer) {
                    loadNativeAdSize = (int) value;
                }
            }
            if (loadNativeAdSize > MAX_AD_SIZE) {
                loadNativeAdSize = MAX_AD_SIZE;
            }
            MLog.d(TAG, "loadNativeAdSize: " + loadNativeAdSize);
            return loadNativeAdSize;
        }

        // 通知广告呈现了
        private void notifyAdImpression(AdmobNativeAd admobNativeAd) {
            // mIsAdImpress makes the impression one-shot. Whichever comes first, the delayed post
            // from onAdImpression or onPaidEvent, sends the notification, and the later one is
            // ignored.
            if (admobNativeAd != null && !admobNativeAd.isAdImpress()) {
                admobNativeAd.setAdImpress(true);
                admobNativeAd.notifyNativeAdImpression(admobNativeAd);
            }
        }

        // 通知广告展示
        private void postNotifyAdImpression() {
            try {
                // Runs 1000 ms later on the UI thread. The first pooled ad is used because the
                // impression callback carries no ad.
                ThreadHelper.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mResultPool.isEmpty()) {
                            AdmobNativeAd admobNativeAd = (AdmobNativeAd) mResultPool.get(0);
                            notifyAdImpression(admobNativeAd);
                        }
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void registerVideoLifecycleCallbacks(final AdmobNativeAd admobNativeAd) {
            // Ads without media content or without a video controller get no callbacks. Each of
            // the five lifecycle events is forwarded to the wrapper before the default handler
            // runs.
            if (admobNativeAd.getNativeAd() != null && admobNativeAd.getNativeAd().getMediaContent() != null) {
                VideoController videoController = admobNativeAd.getNativeAd().getMediaContent().getVideoController();
                if (videoController == null) {
                    return;
                }
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                    @Override
                    public void onVideoEnd() {
                        MLog.d(TAG, "onVideoEnd");
                        admobNativeAd.notifyVideoEnd();
                        super.onVideoEnd();
                    }

                    @Override
                    public void onVideoMute(boolean isMuted) {
                        MLog.d(TAG, "onVideoMute");
                        admobNativeAd.notifyVideoMute(isMuted);
                        super.onVideoMute(isMuted);
                    }

                    @Override
                    public void onVideoPause() {
                        MLog.d(TAG, "onVideoPause");
                        admobNativeAd.notifyVideoPause();
                        super.onVideoPause();
                    }

                    @Override
                    public void onVideoPlay() {
                        MLog.d(TAG, "onVideoPlay");
                        admobNativeAd.notifyVideoPlay();
                        super.onVideoPlay();
                    }

                    @Override
                    public void onVideoStart() {
                        MLog.d(TAG, "onVideoStart");
                        admobNativeAd.notifyVideoStart();
                        super.onVideoStart();
                    }
                });
            }
        }

        public void loadAds() {
            // placementid is cast directly, so a non-String value throws, and loadNativeAd's catch
            // reports the failure.
            final String placementId = (String) mExtras.get("placementid");
            MLog.d(TAG, "placementId: " + placementId);
            // The pool is cleared so that a repeated loadAds on this instance starts its loaded
            // count from zero.
            mResultPool.clear();
            LoadConfigBean loadConfigBean = null;
            if (mExtras.containsKey("load_config_adapter")) {
                loadConfigBean = (LoadConfigBean) mExtras.get("load_config_adapter");
            }

            // The mere presence of native_media_aspect_ratio turns on custom video controls. Its
            // value is used only if it is an Integer; otherwise the aspect ratio stays 1.
            final boolean shouldReturnUrlsForImageAssets = mExtras.containsKey("native_media_aspect_ratio");
            int mediaAspectRatio = 1;
            if (shouldReturnUrlsForImageAssets) {
                Object value = mExtras.get("native_media_aspect_ratio");
                if (value instanceof Integer) {
                    mediaAspectRatio = (int) value;
                }
                MLog.d(TAG, "mediaAspectRatio=" + mediaAspectRatio);
            }

            AdLoader adLoader = getAdLoader(shouldReturnUrlsForImageAssets, mediaAspectRatio, loadConfigBean, placementId);

            boolean isNonPersonalizedAd = false;
            if (mExtras.containsKey("is_non_personalized_ad")) {
                Object npa = mExtras.get("is_non_personalized_ad");
                if (npa instanceof Boolean) {
                    isNonPersonalizedAd = (boolean) npa;
                }
                MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            }
            // Network-extras bundle for the AdMob adapter. It collects the npa flag and the floor
            // price.
            Bundle extras = new Bundle();
            if (isNonPersonalizedAd) {
                MLog.d(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }
            AdRequest.Builder adRequestBuilder;
            // The content URL is set only when it is non-empty and at most 512 characters long. A
            // longer URL is dropped, and the request is built without one.
            if (loadConfigBean != null && !TextUtils.isEmpty(loadConfigBean.cuppContentUrl) && loadConfigBean.cuppContentUrl.length() <= 512) {
                adRequestBuilder = new AdRequest.Builder().setContentUrl(loadConfigBean.cuppContentUrl);
            } else {
                adRequestBuilder = new AdRequest.Builder();
            }
            if (mExtras != null && mExtras.containsKey("floorPrice")) {
                String floorPriceStr;
                Object floorObj = mExtras.get("floorPrice");
                // The floor price is forwarded under rusd only when it is a non-empty String;
                // values of any other type are ignored.
                if (floorObj instanceof String) {
                    floorPriceStr = ((String) floorObj);
                    if (!TextUtils.isEmpty(floorPriceStr)) {
                        extras.putString("rusd", floorPriceStr);
                        MLog.d(TAG, "rusd: " + floorPriceStr);
                    }
                }
            }
            // The npa and rusd keys are already in the bundle when it is attached.
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            AdRequest adRequest = adRequestBuilder.build();
            // loadAds asks for several ads in one request. A size of 1 or less uses the single-ad
            // loadAd.
            if (getRequestAdSize() > 1) {
                adLoader.loadAds(adRequest, getRequestAdSize());
            } else {
                adLoader.loadAd(adRequest);
            }
        }

        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            MLog.d(TAG, "onNativeAdLoaded: " + nativeAd.getHeadline());
            // Also stored in the outer field, so the outer adapter keeps only the latest ad.
            final AdmobNativeAd admobNativeAd = mAdmobNativeAd = new AdmobNativeAd(nativeAd);
            mResultPool.add(admobNativeAd);
            registerVideoLifecycleCallbacks(admobNativeAd);
            // The second argument marks the last expected response. Example with load_size 2 and
            // no failures: the first ad gives 1+0 != 2, so false is passed, and the second gives
            // 2+0 == 2, so true is passed.
            if (mResultPool.size() + mAdFailedToLoadSize.intValue() == getRequestAdSize()) {
                notifyNativeAdLoaded(admobNativeAd, true);
            } else {
                notifyNativeAdLoaded(admobNativeAd, false);
            }
            // A paid event records the value in micros and the currency code, then counts as the
            // impression if none has been reported yet.
            nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    long valueMicros = adValue.getValueMicros();
                    String currencyCode = adValue.getCurrencyCode();
                    admobNativeAd.setValue(valueMicros, currencyCode);
                    notifyAdImpression(admobNativeAd);
                }
            });
        }

        /**
         * Lets the anonymous AdListener reach the outer NativeAdAdapter.
         */
        final AdmobNativeAdapter getOuterAdapter() {
            return AdmobNativeAdapter.this;
        }
    }

    /**
     * Wraps one AdMob NativeAd as an SDK BaseNativeAd. It copies the text and image URLs at
     * construction, keeps the impression flag and the paid value, and hands out the raw NativeAd
     * as the ad object for renderers.
     */
    private static class AdmobNativeAd extends BaseNativeAd {
        private NativeAd nativeAd;
        private boolean mIsAdImpress;
        private long mAdValue;
        private String mAdCurrencyCode;

        public AdmobNativeAd(NativeAd nativeAd) {
            mIsAdImpress = false;
            // -1 and USD stay in place until onPaidEvent calls setValue.
            mAdValue = -1;
            mAdCurrencyCode = "USD";
            this.nativeAd = nativeAd;
            setUpData(nativeAd);
        }

        private void setUpData(NativeAd nativeAd) {
            if (nativeAd == null) {
                return;
            }
            String title = nativeAd.getHeadline();
            // The concatenation turns a null headline into the text "null", so the title is never
            // null.
            setTitle("" + title);

            if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
                setAdIconUrl(nativeAd.getIcon().getUri().toString());
            }

            List<NativeAd.Image> imageList = nativeAd.getImages();
            // Only the first image's URI becomes the cover; a null URI gives an empty cover URL.
            if (!imageList.isEmpty()) {
                Uri imageUri = imageList.get(0).getUri();
                setAdCoverImageUrl(imageUri != null ? imageUri.toString() : "");
            }
            String content = nativeAd.getBody();
            setAdBody(content);
            String ad_call_to_action = nativeAd.getCallToAction();
            setAdCallToAction(ad_call_to_action);
        }

        @Override
        public String getAdTypeName() {
            return "ab";
        }

        @Override
        public Object getAdObject() {
            return this.getNativeAd();
        }

        public NativeAd getNativeAd() {
            return nativeAd;
        }

        /**
         * All three overloads do nothing and return true. Interaction is bound by the renderer
         * through NativeAdView.setNativeAd.
         */
        @Override
        public boolean registerViewForInteraction(View mainView) {
            return true;
        }

        @Override
        public boolean registerViewForInteraction(@NonNull View mainView, @NonNull List<View> clickableViews) {
            return true;
        }

        @Override
        public boolean registerViewForInteraction(@NonNull View mainView, @NonNull List<View> clickableViews, @Nullable View... creativeViews) {
            return true;
        }

        @Override
        public boolean isNativeAd() {
            return true;
        }

        @Override
        public void unregisterView() {
            // The paid listener is cleared before destroy. The nulled field makes repeated calls a
            // no-op, and getAdObject returns null afterwards.
            if (nativeAd != null) {
                nativeAd.setOnPaidEventListener(null);
                nativeAd.destroy();
                nativeAd = null;
            }
        }

        public boolean isAdImpress() {
            return mIsAdImpress;
        }

        public void setAdImpress(boolean adImpression) {
            mIsAdImpress = adImpression;
        }

        /**
         * Called from onPaidEvent. The parameters shadow the fields, hence the explicit this.
         */
        public void setValue(long mAdValue, String mAdCurrencyCode) {
            this.mAdValue = mAdValue;
            this.mAdCurrencyCode = mAdCurrencyCode;
        }

        @Override
        public long getAdValue() {
            return mAdValue;
        }

        @Override
        public String getAdCurrencyCode() {
            return mAdCurrencyCode;
        }

    }
}
