/*
 * Adapts a Facebook rewarded video ad to the SDK's native-ad adapter contract. loadNativeAd checks
 * the extras and context and may refuse the request for non-personalized ads. It then records an
 * optional bid payload and a weakly held caller callback, creates a FacebookRewardedVideoAd and
 * starts its load. The inner ad is its own SDK listener: load results go to the adapter's notify
 * methods, while impression, close and completion events go both to the caller's callback, if it
 * is still alive, and to the adapter listener. Showing happens through registerViewForInteraction
 * once the ad has loaded.
 */
package com.xiaomi.mobileads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class FacebookRewardedVideoAdapter extends NativeAdAdapter {

    private final static String TAG = "FacebookRewardedVideoAdapter";

    /**
     * Held weakly so this adapter does not keep the caller's callback alive; each event reads it
     * again and skips the callback once it has been collected.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;
    /**
     * Bid payload for the next load; reset to empty at the start of each loadNativeAd and read by
     * the inner ad when load() runs.
     */
    private String mPayLoad;

    /**
     * Wraps one SDK RewardedVideoAd and registers itself as that ad's listener, so every SDK event
     * for it arrives here.
     */
    public class FacebookRewardedVideoAd extends BaseNativeAd implements RewardedVideoAdListener {

        private RewardedVideoAd mRewardedVideoAd;

        private void load() {
            // An empty payload gives a plain request; any other value is passed to the SDK as the
            // bid through withBid.
            if (TextUtils.isEmpty(mPayLoad)) {
                MLog.d(TAG, "loadad->request fb rewardedVideo ad");
                mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig().withAdListener(this).build());
            } else {
                MLog.d(TAG, "loadad->request facebook bid rewardedVideo ad");
                mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig().withAdListener(this).withBid(mPayLoad).build());
            }
        }

        private FacebookRewardedVideoAd(Context context, String adUnitId) {
            mRewardedVideoAd = new RewardedVideoAd(context, adUnitId);
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public String getAdTypeName() {
            return "fbr";
        }

        @Override
        public void onAdClicked(Ad ad) {
            MLog.i(TAG, "onAdClicked_fbr");
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            MLog.i(TAG, "onAdLoaded_fbr");
            // A loaded event for any other ad object is reported as a load failure rather than a
            // load.
            if (!mRewardedVideoAd.equals(ad)) {
                FacebookRewardedVideoAdapter.this.notifyNativeAdFailed("fb rewarded video fail to load");
                return;
            }
            FacebookRewardedVideoAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            MLog.d(TAG, "onAdFailedToLoad_fbr" + ", ErrorCode: " + adError.getErrorCode()
                    + " ,ErrorMessage: " + adError.getErrorMessage());
            // Only the numeric error code is passed on as the failure reason; the message is only
            // logged.
            FacebookRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            MLog.i(TAG, "onLoggingImpression_fbr");
            // The caller hears an impression as the start of playback, before the adapter listener
            // gets its impression notice.
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdStarted();
                }
            }
            notifyNativeAdImpression(this);
        }

        @Override
        public void onRewardedVideoClosed() {
            MLog.i(TAG, "onAdClosed_fbr");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    MLog.i(TAG, "onAdDismissed()");
                    callback.onAdDismissed();
                }
            }
            notifyRewardedAdDismissed(this);
        }

        @Override
        public void onRewardedVideoCompleted() {
            MLog.i(TAG, "onAdCompleted_fbr");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    // Completion and reward are reported together, completed first, both to the
                    // caller and to the adapter listener.
                    callback.onAdCompleted();
                    callback.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The view argument is unused; the full-screen ad is shown only if the SDK reports it
            // loaded, and the result is true in both cases.
            if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()) {
                mRewardedVideoAd.show();
            }
            return true;
        }

        @Override
        public void unregisterView() {
            if (mRewardedVideoAd != null) {
                MLog.i(TAG, "unregisterView");
                // Releases the SDK ad object held by this wrapper.
                mRewardedVideoAd.destroy();
            }
        }
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> localExtras) {
        MLog.i(TAG, "loadFacebook");
        // Rejected extras and a null context fail with the same code and stop before any SDK
        // object is created.
        if (!extrasAreValid(localExtras)) {
            MLog.i(TAG, "loadFacebook failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (localExtras.containsKey("is_non_personalized_ad")) {
            boolean isNonPersonalizedAd = (Boolean) localExtras.get("is_non_personalized_ad");
            MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            // When the extras flag the request as non-personalized, no request is made and the
            // load fails with its own code.
            if (isNonPersonalizedAd) {
                MLog.d(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        mPayLoad = "";
        if (localExtras.containsKey("payLoad")) {
            Object payLoad = localExtras.get("payLoad");
            // A payload of any other type is ignored, which leaves the plain non-bid request.
            if (payLoad instanceof String) {
                mPayLoad = (String) payLoad;
            }
        }

        Object callbackObject = localExtras.get("extra_object");
        // Only a RewardedVideoAdCallback is kept; other values under this key are ignored.
        if (callbackObject instanceof RewardedVideoAdCallback) {
            mWeakCallback = new WeakReference<RewardedVideoAdCallback>((RewardedVideoAdCallback) callbackObject);
        }
        String placementId = (String)localExtras.get("placementid");
        FacebookRewardedVideoAd native_ = new FacebookRewardedVideoAd(context, placementId);
        native_.load();
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "fbr";
    }

    @Override
    public String getAdKeyType() {
        return "fbr";
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour in milliseconds: 1 × 60 × 60 × 1000 = 3,600,000.
        return 1 * 60 * 60 * 1000L;
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    @Override
    public void removeAdapterListener() {
        MLog.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }
}
