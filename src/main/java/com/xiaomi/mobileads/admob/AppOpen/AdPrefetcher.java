/*
 * Loads and holds at most one app-open ad, shows it, and forwards its load, paid-value, click,
 * impression, show-error and close events to a single AppOpenAdListener. fetchAd returns at once
 * by reporting loaded when an ad is already held; otherwise it builds a request with the optional
 * non-personalized and floor-price extras and loads a portrait ad. showAppOpenAd attaches a fresh
 * full-screen callback and shows the held ad, and dismissal drops it so the next fetchAd makes a
 * new request. The listener must be set before the load completes, because onAdLoaded reports
 * loaded and attaches the paid-event listener only when a listener is present.
 */
package com.xiaomi.mobileads.admob.AppOpen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.miui.zeus.logger.MLog;

public class AdPrefetcher {
    private static final String TAG = "AdPrefetcher";
    private Context mContext;
    /**
     * Null means no ad is held; it is set by a successful load and cleared by a failed load or by
     * dismissal.
     */
    private AppOpenAd mAppOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback mLoadCallback;
    private AppOpenAdListener mAppOpenAdListener;

    public AdPrefetcher(Context context) {
        mContext = context;
    }

    public void fetchAd(String adUnitId, boolean isNonPersonalizedAd) {
        // Same as the three-argument fetchAd with no floor price, so no floor extra is added.
        fetchAd(adUnitId, isNonPersonalizedAd, null);
    }

    /**
     * Detaches both callbacks but keeps the ad; showAppOpenAd attaches a new content callback
     * later, but the paid-event listener is set only in onAdLoaded.
     */
    public void removeListener(){
        if (mAppOpenAd != null) {
            mAppOpenAd.setOnPaidEventListener(null);
            mAppOpenAd.setFullScreenContentCallback(null);
        }
    }

    public void setAppOpenAdListener(AppOpenAdListener appOpenAdListener){
        mAppOpenAdListener = appOpenAdListener;
    }

    public void showAppOpenAd(Activity activity){
        // A missing ad or a null activity is reported as onAdShowError("AppOpenAdIsNull") and
        // nothing is shown.
        if (mAppOpenAd != null && activity != null) {
            try {
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        MLog.d(TAG, "onAdClicked");
                        if (mAppOpenAdListener != null) {
                            mAppOpenAdListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (mAppOpenAdListener != null) {
                            mAppOpenAdListener.onAdClosed();
                        }
                        // The content callback is detached after dismissal so later events from
                        // this ad reach no listener; the shown ad is released so the next fetch loads anew.
                        if(mAppOpenAd != null){
                            mAppOpenAd.setFullScreenContentCallback(null);
                            mAppOpenAd = null;
                        }
                        MLog.d(TAG, "onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        MLog.e(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        if (mAppOpenAdListener != null) {
                            mAppOpenAdListener.onAdShowError(adError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        MLog.d(TAG, "onAdImpression");
                        if (mAppOpenAdListener != null) {
                            mAppOpenAdListener.onAdImpression();
                        }
                    }
                };
                // The callback is attached before show so that events raised while showing reach
                // it.
                mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                mAppOpenAd.show(activity);
            } catch (Exception e) {
                MLog.e(TAG, "onCreate exception", e);
                if (mAppOpenAdListener != null) {
                    // Any exception from attaching or showing is reported as "AddViewException";
                    // the held ad is kept.
                    mAppOpenAdListener.onAdShowError("AddViewException");
                }
                return;
            }
        } else {
            if (mAppOpenAdListener != null) {
                mAppOpenAdListener.onAdShowError("AppOpenAdIsNull");
            }
        }
    }

    public void fetchAd(String adUnitId, boolean isNonPersonalizedAd, String priceFloor) {
        if (mContext == null) {
            if (mAppOpenAdListener != null) {
                // A null context is reported through onAdShowError, not onAdFailedToLoad, and no
                // request is made.
                mAppOpenAdListener.onAdShowError("ContextIsNull");
            }
            return;
        }
        // A held ad is reused: loaded is reported again with no new request, and the ad unit, flag
        // and floor passed in are ignored.
        if (mAppOpenAd != null) {
            if(mAppOpenAdListener != null){
                mAppOpenAdListener.onAdLoaded();
            }
            return;
        }

        // Each fetch replaces the stored load callback with a new one.
        mLoadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final AppOpenAd ad) {
                        mAppOpenAd = ad;
                        // Without a listener at load time the ad is still stored, but loaded is
                        // not reported and no paid-event listener is attached.
                        if (mAppOpenAdListener != null && mAppOpenAd != null) {
                            MLog.d(TAG, "onAppOpenAdLoaded");
                            mAppOpenAdListener.onAdLoaded();
                            mAppOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(@NonNull AdValue adValue) {
                                    long adValueMicros = adValue.getValueMicros();
                                    String currencyCode = adValue.getCurrencyCode();
                                    if(mAppOpenAdListener != null){
                                        mAppOpenAdListener.onAdPaidEvent(adValueMicros, currencyCode);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing here means the next fetchAd makes a new request instead of
                        // reporting an ad as loaded.
                        mAppOpenAd = null;
                        MLog.e(TAG, "onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
                        if (mAppOpenAdListener != null) {
                            mAppOpenAdListener.onAdFailedToLoad(loadAdError.getCode());
                        }
                    }
                };
        Bundle extras = new Bundle();
        if (isNonPersonalizedAd) {
            MLog.d(TAG, "Admob set isNonPersonalizedAd");
            extras.putString("npa", "1");
        }
        if (!TextUtils.isEmpty(priceFloor)) {
            extras.putString("rusd", priceFloor);
            MLog.d(TAG, "rusd: " + priceFloor);
        }
        AdRequest request =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
        MLog.d(TAG, "AppOpenAd.load: " + adUnitId);
        // The ad is always requested in portrait orientation.
        AppOpenAd.load(
                mContext, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, mLoadCallback);
    }
}
