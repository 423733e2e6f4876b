/*
 * Loads and shows one Facebook interstitial for the host ad SDK. loadNativeAd validates the extras
 * and context and refuses non-personalized requests. It then captures an optional bid payload and
 * an optional InterstitialAdCallback, creates a FacebookInterstitialAd and starts loading, with
 * that object as listener. Load results, clicks and impressions go back through the adapter's
 * notify methods. Display and dismiss events go only to the callback, if it is still reachable.
 * registerViewForInteraction ignores its view and shows the ad once it is loaded, and
 * unregisterView destroys it.
 */
package com.xiaomi.mobileads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;

public class FacebookInterstitialAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookInterstitialAdapter";
    /**
     * Bid payload for the request; empty means a plain, non-bid load.
     */
    private String mPayLoad;
    /**
     * Held weakly so the adapter does not keep the callback alive; once it is collected, display
     * and dismiss events are dropped.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> serverExtras) {
        if (!extrasAreValid(serverExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // If the key is present, a true value ends the load with code 10016 before any request.
        if (serverExtras.containsKey("is_non_personalized_ad")) {
            boolean isNonPersonalizedAd = (boolean) serverExtras.get("is_non_personalized_ad");
            MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            if (isNonPersonalizedAd) {
                MLog.d(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        // Reset on each load so that an absent or non-String payload gives a plain request.
        mPayLoad = "";
        if (serverExtras.containsKey("payLoad")) {
            Object payloadObj = serverExtras.get("payLoad");
            if (payloadObj instanceof String) {
                mPayLoad = (String) payloadObj;
            }
        }

        // Only an InterstitialAdCallback is kept; any other value, or none, sets no new callback.
        Object object = serverExtras.get("extra_object");
        if (object instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<>((InterstitialAdCallback) object);
        }

        String placementId = (String) serverExtras.get("placementid");
        // Unlike the banner adapter, this passes the given context directly, without switching to
        // the application context.
        FacebookInterstitialAd facebookInterstitialAd = new FacebookInterstitialAd(context, placementId);
        facebookInterstitialAd.load();

    }

    @Override
    public String getReportPkgName(String placementId) {
        return "fbi";
    }

    @Override
    public int getReportRes(String placementId) {
        return 0;
    }

    @Override
    public String getAdKeyType() {
        return "fbi";
    }

    @Override
    public long getDefaultCacheTime() {
        // 30 × 60 × 1000 = 1,800,000 ms, thirty minutes.
        return 30 * 60 * 1000L;
    }

    private class FacebookInterstitialAd extends BaseNativeAd implements InterstitialAdListener {
        private InterstitialAd mInterstitialAd;

        private FacebookInterstitialAd(Context context, String placementId) {
            mInterstitialAd = new InterstitialAd(context, placementId);
        }

        private void load() {
            // An empty payload builds a plain config; otherwise withBid adds the payload.
            if (TextUtils.isEmpty(mPayLoad)) {
                MLog.d(TAG, "loadad->request fb interstitial ad");
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .build());
            } else {
                MLog.d(TAG, "loadad->request facebook bid Interstitial ad");
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(mPayLoad)
                        .build());
            }
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The view argument is unused; the ad shows only once loaded, and the method returns
            // false before loading or after destroy.
            if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
                return true;
            }
            return false;
        }

        @Override
        public String getAdTypeName() {
            return "fbi";
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            MLog.d(TAG, "onAdLoaded");
            // Reports success only when the loaded ad is this wrapper's own instance; any other ad
            // is reported as a failure with a fixed message.
            if (mInterstitialAd != null && mInterstitialAd.equals(ad)) {
                FacebookInterstitialAdapter.this.notifyNativeAdLoaded(this);
            } else {
                FacebookInterstitialAdapter.this.notifyNativeAdFailed("fb interstitial fail to load");
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, AdError adError) {
            MLog.d(TAG, "fbi,ErrorCode: " + adError.getErrorCode() + " ,ErrorMessage: " + adError.getErrorMessage());
            // Reports the SDK's numeric error code as a string; the message is only logged.
            FacebookInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            // Skips the event when no callback was supplied or it has been collected.
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
        }

        @Override
        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
            notifyNativeAdImpression(this);
        }

        @Override
        public void unregisterView() {
            try {
                // Destroys the ad and clears the reference, so later calls do nothing and
                // registerViewForInteraction returns false.
                if (mInterstitialAd != null) {
                    MLog.d(TAG, "unregisterView");
                    mInterstitialAd.destroy();
                    mInterstitialAd = null;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void removeAdapterListener() {
        MLog.d(TAG, "removeAdapterListener");
        // Only detaches the listener; the interstitial itself is released by unregisterView.
        setNativeAdAdapterListener(null);
    }
}
