/*
 * Adapts a Yandex interstitial ad to the mediation SDK's native-ad adapter contract. loadNativeAd
 * checks the extras and context, keeps a weak reference to an optional InterstitialAdCallback and
 * applies the consent flag. It then posts creation and loading of a YandexInterstitialAd to the UI
 * thread. That ad's Yandex listener turns load results, clicks and impressions into the base
 * class's notify calls, and forwards dismiss and impression events to the stored callback. The ad
 * is shown only when the host later calls registerViewForInteraction on it, and unregisterView
 * tears it down.
 */
package com.xiaomi.mobileads.yandex;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class YandexInterstitialAdapter extends NativeAdAdapter {

    private static final String TAG = "YandexInterstitialAdapter";

    /**
     * Caller's callback for display and dismiss events, held weakly so this adapter does not keep
     * it from being garbage-collected. It is replaced only when a load's extras carry a callback,
     * so otherwise a value from an earlier load stays. It reads as null once the callback has been
     * collected.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;

    @Override
    public void loadNativeAd(final Context context, Map<String, Object> extras) {

        // Invalid extras and a null context both fail early with the same error code, before any
        // Yandex object is created.
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        try {
            Object objectCall = extras.get("extra_object");
            // Only an InterstitialAdCallback under "extra_object" is kept; any other value or a
            // missing key is ignored.
            if(objectCall instanceof InterstitialAdCallback) {
                mWeakCallback = new WeakReference<>((InterstitialAdCallback) objectCall);
            }
            if (extras.containsKey("is_non_personalized_ad")) {
                Boolean isNonPersonalizedAd = (Boolean) extras.get("is_non_personalized_ad");
                // The flag is inverted, so true for non-personalized means consent false. It is
                // set through the static MobileAds call, not on the per-ad request.
                MobileAds.setUserConsent(!isNonPersonalizedAd);
                MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            }
            final String placementId = (String) extras.get("placementid");
            // The Yandex ad is built and loaded on the UI thread. Nothing here keeps the instance,
            // so it reaches the host only through notifyNativeAdLoaded in its listener.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YandexInterstitialAd yandexInterstitialAd = new YandexInterstitialAd(context, placementId);
                    yandexInterstitialAd.load();
                }
            });
        } catch (Exception e) {
            MLog.e(TAG, "had exception", e);
        }
    }

    @Override
    public void removeAdapterListener() {
        MLog.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    @Override
    public long getDefaultCacheTime() {
        return 30 * 60 * 1000; // 默认缓存30分钟
    }

    @Override
    public String getAdKeyType() {
        return "ydi";
    }

    @Override
    public String getReportPkgName(String s) {
        // Ignores its argument and reports the same key as getAdKeyType and getAdTypeName.
        return "ydi";
    }

    @Override
    public int getReportRes(String s) {
        return 0;
    }

    /**
     * Wraps one Yandex InterstitialAd. The constructor only sets the ad unit, the request and the
     * listener; nothing is requested until load is called.
     */
    private class YandexInterstitialAd extends BaseNativeAd {

        private InterstitialAd mInterstitialAd;

        private AdRequest mAdRequest;

        private YandexInterstitialAd(final Context context, final String placementId) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(placementId);
            //Creating an ad targeting object
            mAdRequest = new AdRequest.Builder().build();
            // Clicks and loads go to the adapter's notify methods, dismiss goes to the stored
            // callback, and an impression goes to both.
            mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdClicked() {
                    MLog.d(TAG, "onAdClicked");
                    notifyNativeAdClick(YandexInterstitialAd.this);
                }

                @Override
                public void onAdDismissed() {
                    MLog.d(TAG, "onAdDismissed");
                    if(mWeakCallback != null) {
                        InterstitialAdCallback callback = mWeakCallback.get();
                        if(callback != null) {
                            callback.onAdDismissed();
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdRequestError error) {
                    MLog.d(TAG, "onAdFailedToLoad");
                    if (error != null) {
                        MLog.d(TAG, "onAdFailedToLoad: " + error.getCode());
                        YandexInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(error.getCode()));
                    }
                }

                @Override
                public void onAdLoaded() {
                    MLog.d(TAG, "onAdLoaded");
                    YandexInterstitialAdapter.this.notifyNativeAdLoaded(YandexInterstitialAd.this);
                }

                @Override
                public void onAdShown() {
                    MLog.d(TAG, "onAdShown");
                }

                @Override
                public void onImpression(@Nullable ImpressionData data) {
                    MLog.d(TAG, "onImpression");
                    if(mWeakCallback != null) {
                        InterstitialAdCallback callback = mWeakCallback.get();
                        if(callback != null) {
                            // The callback hears onAdDisplayed on Yandex's impression event, not
                            // on onAdShown, which only logs.
                            callback.onAdDisplayed();
                        }
                    }
                    notifyNativeAdImpression(YandexInterstitialAd.this);
                }

                @Override
                public void onLeftApplication() {
                    MLog.d(TAG, "onLeftApplication");
                }

                @Override
                public void onReturnedToApplication() {
                    MLog.d(TAG, "onReturnedToApplication");
                }
            });
        }

        private void load() {
            if (mInterstitialAd != null) {
                mInterstitialAd.loadAd(mAdRequest);
                MLog.i(TAG, "load ad");
            }
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The passed view is not used. Showing is posted to the UI thread and happens only if
            // the ad has finished loading, so true is returned even when nothing is shown.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
            return true;
        }

        @Override
        public void unregisterView() {
            if (mInterstitialAd != null) {
                // The listener is cleared before destroy, so no later Yandex event reaches the
                // adapter or the callback.
                mInterstitialAd.setInterstitialAdEventListener(null);
                mInterstitialAd.destroy();
            }
            MLog.d(TAG, "unregisterView");
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public String getAdTypeName() {
            return "ydi";
        }
    }
}
