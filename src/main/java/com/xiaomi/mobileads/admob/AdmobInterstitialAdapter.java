/*
 * Loads an AdMob interstitial through the mediation SDK's native-ad adapter interface and shows it
 * on request. loadNativeAd checks the extras and keeps the context, a weak reference to an
 * optional InterstitialAdCallback and the personalization flag. Then, on the UI thread, it reads
 * the floor price and starts AdmobInterstitialAd.load, which sends the request and wires paid and
 * full-screen callbacks once the ad arrives. The wrapper is reported as loaded only after those
 * callbacks are set, and it is shown through registerViewForInteraction(Activity). Impressions
 * reach the adapter at most once, from either a paid event or a delayed post after AdMob's
 * impression callback.
 */
package com.xiaomi.mobileads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdmobInterstitialAdapter extends NativeAdAdapter {

    private static final String TAG = "AdmobInterstitialAdapter";

    /**
     * Read when the request is built; left unchanged if a later load's extras lack the key.
     */
    private boolean mIsNonPersonalizedAd;
    /**
     * Context passed to InterstitialAd.load, stored as given rather than converted to the
     * application context.
     */
    private Context mContext;
    /**
     * Optional caller callback from the "extra_object" extra, held weakly; each use checks that it
     * is set and not yet collected, and a load without it keeps the earlier one.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    /**
     * Set inside the posted runnable just before load, so load reads the value for this request.
     */
    private String mPriceFloor;

    @Override
    public String getAdKeyType() {
        return "abi";
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour: 60 * 60 * 1000 = 3,600,000 ms.
        return 60 * 60 * 1000;
    }

    @Override
    public String getReportPkgName(String mDataType) {
        return "abi";
    }

    @Override
    public int getReportRes(String dataType) {
        return 0;
    }

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        // Validation failures report code 10009 and return before any field is stored.
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            MLog.i(TAG, "Context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        mContext = context;
        Object object = extras.get("extra_object");
        if (object instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<>((InterstitialAdCallback) object);
        }
        final String placementID = (String) extras.get("placementid");
        if (extras.containsKey("is_non_personalized_ad")) {
            mIsNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
            MLog.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }

        // Floor parsing and the load both run on the UI thread; the result arrives later through
        // the load callback.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPriceFloor = null;
                if (extras.containsKey("floorPrice")) {
                    Object object = extras.get("floorPrice");
                    if (object instanceof String) {
                        mPriceFloor = (String) object;
                    }
                }
                new AdmobInterstitialAd().load(placementID);
            }
        });
    }

    @Override
    public void removeAdapterListener() {
        MLog.d(TAG, "removeAdapterListener");
        // Only detaches the SDK listener; the loaded InterstitialAd and its callbacks stay in
        // place until unregisterView.
        setNativeAdAdapterListener(null);
    }

    private class AdmobInterstitialAd extends BaseNativeAd {

        /**
         * Null until onAdLoaded and set back to null on failure; show and getAdObject read it.
         */
        private InterstitialAd mInterstitialAd;
        private boolean mIsAdImpress;
        /**
         * Revenue in micros from the paid event, -1 until one arrives; e.g. 2500 micros is 0.0025
         * in mAdCurrencyCode.
         */
        private long mAdValue;
        private String mAdCurrencyCode;

        private AdmobInterstitialAd() {
            mIsAdImpress = false;
            mAdValue = -1;
            mAdCurrencyCode = "USD";
        }

        private void load(String placementID) {
            Bundle extras = new Bundle();
            if (mIsNonPersonalizedAd) {
                MLog.d(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }
            if (!TextUtils.isEmpty(mPriceFloor)) {
                extras.putString("rusd", mPriceFloor);
                MLog.d(TAG, "rusd: " + mPriceFloor);
            }
            // "npa"="1" asks AdMob for non-personalized ads; the floor price goes under "rusd"
            // only when non-empty.
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            InterstitialAd.load(mContext, placementID, adRequest,
                    new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            MLog.d(TAG, "onAdFailedToLoad: " + loadAdError.getCode());
                            mInterstitialAd = null;
                            // The AdMob error code is reported as text, e.g. code 3 becomes "3".
                            AdmobInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(loadAdError.getCode()));
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            MLog.d(TAG, "onAdLoaded");
                            mInterstitialAd = interstitialAd;
                            // Callbacks are attached before the loaded report below, so a show
                            // triggered by that report already has them.
                            mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(@NonNull AdValue adValue) {
                                    mAdValue = adValue.getValueMicros();
                                    mAdCurrencyCode = adValue.getCurrencyCode();
                                    notifyAdImpression();
                                }
                            });
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    MLog.d(TAG, "onClick");
                                    notifyNativeAdClick(AdmobInterstitialAd.this);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MLog.d(TAG, "onAdDismissedFullScreenContent");
                                    // The callback may never have been supplied or may have been
                                    // collected, so both cases are checked before forwarding.
                                    if (mWeakCallback != null) {
                                        InterstitialAdCallback callback = mWeakCallback.get();
                                        if (callback != null) {
                                            callback.onAdDismissed();
                                        }
                                    }
                                }

                                @Override
                                public void onAdImpression() {
                                    MLog.d(TAG, "onAdImpression");
                                    if (mWeakCallback != null) {
                                        InterstitialAdCallback callback = mWeakCallback.get();
                                        if (callback != null) {
                                            callback.onAdDisplayed();
                                        }
                                    }
                                    // Besides telling the caller the ad is shown, schedules the
                                    // SDK impression one second later in case no paid event
                                    // reports it first.
                                    postNotifyAdImpression();
                                }
                            });
                            AdmobInterstitialAdapter.this.notifyNativeAdLoaded(AdmobInterstitialAd.this);
                        }
                    });
        }

        /**
         * mIsAdImpress limits the SDK impression to once per wrapper, whichever of the paid event
         * or the delayed post comes first.
         */
        private void notifyAdImpression() {
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(this);
            }
        }

        @Override
        public String getAdTypeName() {
            return "abi";
        }

        /**
         * Posts notifyAdImpression 1000 ms later on the UI thread; if posting throws, the error is
         * only printed.
         */
        private void postNotifyAdImpression() {
            try {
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

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public long getAdValue() {
            return mAdValue;
        }

        @Override
        public String getAdCurrencyCode() {
            return mAdCurrencyCode;
        }

        @Override
        public boolean registerViewForInteraction(View container) {
            // View-based registration is not used for interstitials: it logs and returns false
            // without showing anything.
            MLog.e(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }

        @Override
        public boolean registerViewForInteraction(Activity activity) {
            // The activity is held weakly until the posted show runs on the UI thread.
            final WeakReference<Activity> mWeakActivity = new WeakReference<>(activity);
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show is skipped without notice if no ad has loaded or the activity was
                    // collected, yet the method still returns true.
                    if (mInterstitialAd != null && mWeakActivity.get() != null) {
                        mInterstitialAd.show(mWeakActivity.get());
                    }
                }
            });
            return true;
        }

        @Override
        public void unregisterView() {
            MLog.d(TAG, "unregisterView");
            // Only detaches the callbacks; mInterstitialAd stays set, so getAdObject still returns
            // it.
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(null);
                mInterstitialAd.setOnPaidEventListener(null);
            }
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }
    }
}
