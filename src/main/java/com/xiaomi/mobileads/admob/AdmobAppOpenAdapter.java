/*
 * Loads and shows an AdMob app-open ad for the ad SDK. loadNativeAd checks extras and context,
 * keeps the caller's callback weakly and reads the personalization flag. On the UI thread it reads
 * the floor price and starts a new AdmobAppOpenAd. That ad hands fetching and showing to
 * AdPrefetcher and gets the results back as AppOpenAdListener events. It forwards them to
 * base-class notifications or to the weak callbacks, and reports an impression at most once per
 * ad.
 */
package com.xiaomi.mobileads.admob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.mobileads.admob.AppOpen.AdPrefetcher;
import com.xiaomi.mobileads.admob.AppOpen.AppOpenAdListener;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdmobAppOpenAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobAppOpenAdapter";
    private boolean mIsNonPersonalizedAd;
    private String mPriceFloor;

    @Override
    public String getReportPkgName(String adKeyType) {
        return "abo";
    }

    @Override
    public int getReportRes(String adKeyType) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // 4 hours
        return 14400000L;
    }

    @Override
    public String getAdKeyType() {
        return "abo";
    }

    /**
     * Weak references keep this adapter from holding the caller's callbacks alive; once a callback
     * is collected, its events are dropped.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    private WeakReference<AppOpenAdCallback> mOpenWeakCallback;

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        MLog.i(TAG, "loadAdmob appOpenAd");

        if (!extrasAreValid(extras)) {
            MLog.d(TAG, "notifyNativeAdFailed PARAMS_ERROR: ");
            // The same code is reported for invalid extras and for a null context.
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        Object object = extras.get("extra_object");
        // One object may implement both interfaces, so each is checked separately. Callbacks saved
        // by an earlier load stay in place when the new object matches neither.
        if (object instanceof InterstitialAdCallback) {
            InterstitialAdCallback intersCallback = (InterstitialAdCallback) object;
            mWeakCallback = new WeakReference<>(intersCallback);
        }
        if (object instanceof AppOpenAdCallback) {
            AppOpenAdCallback adCallback = (AppOpenAdCallback) object;
            mOpenWeakCallback = new WeakReference<>(adCallback);
        }

        final String placementId = (String) extras.get("placementid");

        if (extras.containsKey("is_non_personalized_ad")) {
            // When the key is absent, the value from a previous load is kept.
            mIsNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
            MLog.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }

        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset on every load so an earlier floor never carries over; only a non-empty
                // String replaces it. It is set inside the runnable, before load reads it.
                mPriceFloor = null;

                if (extras.containsKey("floorPrice")) {
                    Object obj_floor_price = extras.get("floorPrice");
                    if (obj_floor_price instanceof String) {
                        String floor_price = (String) obj_floor_price;
                        if (!TextUtils.isEmpty(floor_price)) {
                            mPriceFloor = floor_price;
                        }
                    }
                }
                AdmobAppOpenAdapter.AdmobAppOpenAd appOpenAd = new AdmobAppOpenAdapter.AdmobAppOpenAd(context, placementId);
                appOpenAd.load();
            }
        });

    }


    private class AdmobAppOpenAd extends BaseNativeAd implements AppOpenAdListener {
        private boolean mIsAdImpress = false;
        private Context mContext;
        private String mPlacementId;
        private AdPrefetcher adPrefetcher;
        private long mAdValue = -1L;
        private String mAdCurrencyCode = "USD";


        public AdmobAppOpenAd(Context context, String placementId) {
            // The application context is kept so the ad does not retain an Activity.
            mContext = context.getApplicationContext();
            mPlacementId = placementId;
            adPrefetcher = new AdPrefetcher(mContext);
        }

        /**
         * 开始加载广告
         */
        public void load() {
            // The listener is attached before fetchAd so load results reach this object.
            if (adPrefetcher != null) {
                adPrefetcher.setAppOpenAdListener(this);
                adPrefetcher.fetchAd(mPlacementId, mIsNonPersonalizedAd, mPriceFloor);
                MLog.d(TAG, "fetchAd");
            }
        }

        @Override
        public String getAdTypeName() {
            return "abo";
        }


        @Override
        public void unregisterView() {
            // Once the prefetcher is nulled, later load and show calls on this ad do nothing.
            if (adPrefetcher != null) {
                adPrefetcher.setAppOpenAdListener(null);
                adPrefetcher.removeListener();
                adPrefetcher = null;
            }
        }

        @Override
        public boolean registerViewForInteraction(Activity activity) {
            // Showing is posted to the UI thread and true is returned at once; a failure to show
            // arrives later through onAdShowError.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adPrefetcher != null) {
                        MLog.d(TAG, "showAppOpenAd");
                        adPrefetcher.showAppOpenAd(activity);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            MLog.e(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }


        @Override
        public Object getAdObject() {
            // Returning null means AdmobAdRenderer.supports is false for this ad.
            return null;
        }

        @Override
        public void onAdShowError(String errorInfo) {
            MLog.d(TAG, "onAdShowError: " + errorInfo);
            if (mOpenWeakCallback != null) {
                AppOpenAdCallback appOpenAdCallback = mOpenWeakCallback.get();
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdShowError(errorInfo);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            notifyNativeAdLoaded(this);
            MLog.d(TAG, "onAdLoaded");
        }

        /**
         * Closing is reported as onAdDismissed on the interstitial-style callback, not on the
         * app-open callback.
         */
        @Override
        public void onAdClosed() {
            MLog.d(TAG, "onAdClosed");
            if (mWeakCallback != null) {
                InterstitialAdCallback adCallback = mWeakCallback.get();
                if (adCallback != null) {
                    adCallback.onAdDismissed();
                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            notifyNativeAdFailed(String.valueOf(errorCode));
            MLog.d(TAG, "onAdFailedToLoad: " + errorCode);
        }

        @Override
        public void onAdClicked() {
            MLog.d(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdImpression() {
            MLog.d(TAG, "onAdImpression");
            postNotifyAdImpression();
        }

        @Override
        public void onAdPaidEvent(long adValue, String adCurrencyCode) {
            // Value and currency stay at -1 and "USD" until a paid event arrives; the impression
            // is then reported at once.
            mAdValue = adValue;
            mAdCurrencyCode = adCurrencyCode;
            notifyAdImpression();
        }

        private void notifyAdImpression() {
            // Whichever path comes first wins. If onAdImpression at t=0 schedules a report for
            // t=1000 and a paid event arrives at t=300, the paid event reports and the delayed run
            // finds the flag already set.
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(this);
            }
        }

        @Override
        public long getAdValue() {
            return mAdValue;
        }

        @Override
        public String getAdCurrencyCode() {
            return mAdCurrencyCode;
        }

        private void postNotifyAdImpression() {
            try {
                // Waits 1000 ms so a paid event arriving soon after can report first.
                ThreadHelper.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdImpression();
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
