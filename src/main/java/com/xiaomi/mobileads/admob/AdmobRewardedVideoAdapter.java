/*
 * Loads a rewarded video ad through the Google Mobile Ads SDK and relays its lifecycle to the host
 * SDK's adapter listener and to an optional caller callback. loadNativeAd checks the extras and
 * context, captures the callback weakly and the non-personalized flag, then on the UI thread reads
 * the floor price and has a fresh inner ad object start the request. The inner object keeps the
 * loaded RewardedAd, attaches paid-event and full-screen callbacks, and reports load success or
 * failure back through the outer adapter. Showing happens in registerViewForInteraction(Activity),
 * which delivers completion and reward. An impression is reported at most once per ad object,
 * either straight from a paid event or one second after the SDK's impression callback.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdmobRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobRewardedVideoAdapter";
    /**
     * Assigned only when the extras carry "is_non_personalized_ad"; otherwise it keeps whatever an
     * earlier load set, and the inner load reads it when building the request.
     */
    private boolean mIsNonPersonalizedAd;
    /**
     * The weak reference does not keep the caller's callback reachable, so each use checks both
     * the reference and the object it points to for null.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;
    /**
     * Reset and re-read on the UI thread at each load, just before the inner ad object reads it to
     * build its request extras.
     */
    private String mPriceFloor;


    @Override
    public String getAdKeyType() {
        return "abr";
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        return 60 * 60 * 1000L;
    }

    @Override
    public String getReportPkgName(String str) {
        return "abr";
    }

    @Override
    public int getReportRes(String str) {
        return 0;
    }

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        MLog.i(TAG, "loadAdmob");
        if (!extrasAreValid(extras)) {
            MLog.i(TAG, "loadAdmob failed: extras are not valid");
            // Invalid extras and a null context both fail with the code 10009 sent as a string,
            // and no request is made.
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // Stored only when the value is a RewardedVideoAdCallback; any other value leaves
        // mWeakCallback as it was.
        final Object rewardedVideoAdCallback = extras.get("extra_object");
        if (rewardedVideoAdCallback instanceof RewardedVideoAdCallback) {
            mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) rewardedVideoAdCallback);
        }

        final String placementId = (String) extras.get("placementid");

        if (extras.containsKey("is_non_personalized_ad")) {
            // The unboxing cast throws if the value is null or not a Boolean, and this happens
            // before any work is posted.
            mIsNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
            MLog.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }
        // The floor price read and the request run later on the UI thread, so this method returns
        // before anything is loaded.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPriceFloor = null;
                if (extras.containsKey("floorPrice")) {
                    Object priceFloorObj = extras.get("floorPrice");
                    if (priceFloorObj instanceof String) {
                        mPriceFloor = (String) priceFloorObj;
                    }
                }
                // Each load makes a new ad object, and it reports its result through this
                // adapter's notifyNativeAd* methods.
                new AdmobRewardedVideoAd(context).load(placementId);
            }
        });
    }

    @Override
    public void removeAdapterListener() {
        MLog.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    /**
     * Wraps one RewardedAd: it loads it, keeps its paid value and currency, shows it, and turns
     * SDK callbacks into host notifications.
     */
    public class AdmobRewardedVideoAd extends BaseNativeAd {
        private Context mContext;
        private RewardedAd mRewardedVideoAd;
        private boolean mIsAdImpress = false;
        /**
         * Stays -1 until a paid event arrives, then holds the value in micros; for example, 1500
         * micros is 0.0015 of the currency unit.
         */
        private long mAdValue = -1L;
        /**
         * Stays "USD" until a paid event replaces it with the currency code the SDK reports.
         */
        private String mAdCurrencyCode = "USD";


        @Override
        public String getAdCurrencyCode() {
            return mAdCurrencyCode;
        }

        private AdmobRewardedVideoAd(Context context) {
            // Keeps only the application context, so this object does not hold on to the caller's
            // Activity.
            mContext = context.getApplicationContext();
        }

        private void load(String placementId) {
            try {
                Bundle extras = new Bundle();
                if (mIsNonPersonalizedAd) {
                    MLog.d(TAG, "Admob set isNonPersonalizedAd");
                    // The extras bundle is attached as network extras for AdMobAdapter; it stays
                    // empty if neither flag nor floor applies.
                    extras.putString("npa", "1");
                }
                if (!TextUtils.isEmpty(mPriceFloor)) {
                    extras.putString("rusd", mPriceFloor);
                    MLog.d(TAG, "rusd: " + mPriceFloor);
                }
                // Loading is asynchronous, and exactly one of the two callbacks below reports the
                // outcome.
                RewardedAd.load(mContext, placementId,
                        new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build(),
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                unregisterView();
                                MLog.e(TAG, "onAdFailedToLoad: " + loadAdError.getCode());
                                AdmobRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(loadAdError.getCode()));
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                MLog.i(TAG, "onAdLoaded");
                                // Stored before the listeners are attached and before loaded is
                                // reported, so getAdObject and showing both see it.
                                mRewardedVideoAd = rewardedAd;
                                mRewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@NonNull AdValue adValue) {
                                        // A paid event records the value and currency and reports
                                        // the impression at once; mIsAdImpress keeps the later
                                        // delayed report from repeating it.
                                        mAdValue = adValue.getValueMicros();
                                        mAdCurrencyCode = adValue.getCurrencyCode();
                                        notifyAdImpression();
                                    }
                                });
                                mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        MLog.d(TAG, "onClick");
                                        notifyNativeAdClick(AdmobRewardedVideoAd.this);
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MLog.i(TAG, "onAdClosed_abr");
                                        if (mWeakCallback != null) {
                                            RewardedVideoAdCallback callback = mWeakCallback.get();
                                            if (callback != null) {
                                                callback.onAdDismissed();
                                            }
                                        }
                                        // The caller's callback is told first, then the host
                                        // listener.
                                        notifyRewardedAdDismissed(AdmobRewardedVideoAd.this);
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        MLog.i(TAG, "onAdImpression");
                                        // The report is delayed by one second; if a paid event has
                                        // already reported the impression, the delayed call does
                                        // nothing.
                                        postNotifyAdImpression();
                                    }
                                });
                                // Loaded is reported only after both listeners are attached, so no
                                // event from the ad can come before it.
                                AdmobRewardedVideoAdapter.this.notifyNativeAdLoaded(AdmobRewardedVideoAd.this);
                            }
                        });
            } catch (Exception e) {
                MLog.e(TAG, "onAdFailedToLoad error: ", e);
                // An exception thrown while building or starting the request is reported with an
                // empty error code.
                AdmobRewardedVideoAdapter.this.notifyNativeAdFailed("");
            }
        }

        /**
         * mIsAdImpress makes this report once per ad object, whichever of the paid-event or
         * delayed-impression paths comes first.
         */
        private void notifyAdImpression() {
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(AdmobRewardedVideoAd.this);
            }
        }


        private void postNotifyAdImpression() {
            try {
                ThreadHelper.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdImpression();
                    }
                }, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public String getAdTypeName() {
            return "abr";
        }

        @Override
        public long getAdValue() {
            return mAdValue;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Showing needs an Activity, so registering a plain View is refused.
            return false;
        }

        @Override
        public boolean registerViewForInteraction(final Activity activity) {
            // Returns true at once; the show runs later on the UI thread and is skipped if no ad
            // is loaded or the Activity has been collected.
            final WeakReference<Activity> mWeakActivity = new WeakReference<>(activity);
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRewardedVideoAd != null && mWeakActivity.get() != null) {
                        mRewardedVideoAd.show(mWeakActivity.get(), new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                MLog.i(TAG, "onAdRewarded_abr");
                                if (mWeakCallback != null) {
                                    RewardedVideoAdCallback callback = mWeakCallback.get();
                                    if (callback != null) {
                                        // On reward, completed is sent before rewarded, to the
                                        // caller's callback first and then to the host listener.
                                        callback.onAdCompleted();
                                        callback.onAdRewarded();
                                    }
                                }
                                notifyRewardedAdCompleted(AdmobRewardedVideoAd.this);
                                notifyRewardedAdRewarded(AdmobRewardedVideoAd.this);
                            }
                        });
                    }
                }
            });
            return true;
        }

        @Override
        public void unregisterView() {
            // Only the callbacks are detached; the RewardedAd stays referenced, so getAdObject
            // still returns it.
            if (mRewardedVideoAd != null) {
                MLog.i(TAG, "unregisterView");
                mRewardedVideoAd.setFullScreenContentCallback(null);
                mRewardedVideoAd.setOnPaidEventListener(null);
            }
        }
    }
}
