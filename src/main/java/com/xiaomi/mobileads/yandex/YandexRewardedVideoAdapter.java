/*
 * Loads Yandex rewarded ads for the mediation SDK. loadNativeAd checks the extras and context,
 * keeps a weak app callback from "extra_object", and applies consent from
 * "is_non_personalized_ad". It then builds a YandexRewardedVideo for "placementid" on the UI
 * thread and loads it. Yandex events are forwarded both to that callback and to the adapter's
 * notify methods. registerViewForInteraction shows the ad. mWeakCallback is shared by the adapter
 * and every YandexRewardedVideo it creates, and a load replaces it only when a callback is
 * supplied.
 */
package com.xiaomi.mobileads.yandex;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class YandexRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "YandexRewardedVideoAdapter";

    /**
     * Held weakly so the adapter does not keep the app's callback alive; once it is collected,
     * events reach only the adapter's notify methods.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> serviceParameters) {
        MLog.i(TAG, "load Yandex RewardedVideo");
        if (!extrasAreValid(serviceParameters)) {
            MLog.i(TAG, "load Yandex RewardedVideo failed: extras are not valid");
            // Invalid extras and a null context both report the same failure code.
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // An exception in this block, such as from a non-Boolean consent value, is only logged;
        // notifyNativeAdFailed is not called on this path.
        try {
            Object object = serviceParameters.get("extra_object");
            if (object instanceof RewardedVideoAdCallback) {
                mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) object);
            }

            if (serviceParameters.containsKey("is_non_personalized_ad")) {
                // A present key with a null value fails on unboxing and lands in the catch.
                // Consent is the inverse of the flag: true for non-personalized gives
                // setUserConsent(false).
                boolean isNonPersonalizedAd = (Boolean) serviceParameters.get("is_non_personalized_ad");
                MobileAds.setUserConsent(!isNonPersonalizedAd);
                MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            }

            // A missing key gives null, which is passed as is to setAdUnitId.
            final String placementId = (String) serviceParameters.get("placementid");
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YandexRewardedVideo yandexRewardedVideo = new YandexRewardedVideo(context, placementId);
                    yandexRewardedVideo.loadAd();
                }
            });
        } catch (Exception e) {
            MLog.e(TAG, "had exception", e);
        }
    }

    @Override
    public String getAdKeyType() {
        return "ydr";
    }

    @Override
    public String getReportPkgName(String adKeyType) {
        return "ydr";
    }

    @Override
    public int getReportRes(String adKeyType) {
        return 0;
    }

    @Override
    public void removeAdapterListener() {
        MLog.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    @Override
    public long getDefaultCacheTime() {
        // 1,800,000 ms is 30 minutes.
        return 1800000L;
    }

    /**
     * Wraps one RewardedAd, exposes it as the ad object, and relays its events to the outer
     * adapter.
     */
    public class YandexRewardedVideo extends BaseNativeAd {
        private Context mContext;
        private RewardedAd mRewardedAd;

        /**
         * The listener is set before loadAd so that this request's load result reaches it.
         */
        private void loadAd() {
            AdRequest request = new AdRequest.Builder().build();
            mRewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
                @Override
                public void onAdLoaded() {
                    MLog.i(TAG, "onAdLoaded");
                    YandexRewardedVideoAdapter.this.notifyNativeAdLoaded(YandexRewardedVideo.this);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    // A failed load detaches the listener and destroys the ad; failure is reported
                    // only when an error object is given.
                    unregisterView();
                    if (adRequestError != null) {
                        MLog.e(TAG, "onAdFailedToLoad, onError: " + adRequestError.getDescription());
                        YandexRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
                    }
                }

                @Override
                public void onAdShown() {
                    MLog.i(TAG, "onAdShown");
                }

                @Override
                public void onAdDismissed() {
                    MLog.i(TAG, "onAdDismissed");
                    if (mWeakCallback != null) {
                        RewardedVideoAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdDismissed();
                        }
                    }
                    notifyRewardedAdDismissed(YandexRewardedVideo.this);
                }

                @Override
                public void onAdClicked() {
                    MLog.i(TAG, "onAdClicked");
                    notifyNativeAdClick(YandexRewardedVideo.this);
                }

                @Override
                public void onRewarded(@NonNull Reward reward) {
                    MLog.i(TAG, "onRewarded");
                    if (mWeakCallback != null) {
                        RewardedVideoAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdCompleted();
                            callback.onAdRewarded();
                        }
                    }
                    notifyRewardedAdCompleted(YandexRewardedVideo.this);
                    notifyRewardedAdRewarded(YandexRewardedVideo.this);
                }

                @Override
                public void onImpression(@Nullable ImpressionData impressionData) {
                    MLog.d(TAG, "onImpression");
                    if (mWeakCallback != null) {
                        RewardedVideoAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdStarted();
                        }
                    }
                    notifyNativeAdImpression(YandexRewardedVideo.this);
                }

                @Override
                public void onReturnedToApplication() {
                }

                @Override
                public void onLeftApplication() {
                    MLog.i(TAG, "onLeftApplication");
                }
            });
            mRewardedAd.loadAd(request);
        }

        @Override
        public String getAdTypeName() {
            return "ydr";
        }

        @Override
        public Object getAdObject() {
            return mRewardedAd;
        }

        @Override
        public boolean registerViewForInteraction(View mainView) {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRewardedAd != null && mRewardedAd.isLoaded()) {
                        mRewardedAd.show();
                    }
                }
            });
            return true;
        }

        @Override
        public void unregisterView() {
            if (mRewardedAd != null) {
                MLog.i(TAG, "unregisterView");
                mRewardedAd.setRewardedAdEventListener(null);
                mRewardedAd.destroy();
            }
        }

        private YandexRewardedVideo(Context context, String placementId) {
            // The application context replaces the caller's context, so the RewardedAd does not
            // hold that Context instance, such as an Activity.
            this.mContext = context.getApplicationContext();
            mRewardedAd = new RewardedAd(mContext);
            mRewardedAd.setAdUnitId(placementId);
        }
    }
}
