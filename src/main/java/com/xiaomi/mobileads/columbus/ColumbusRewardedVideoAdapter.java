/*
 * Adapts a Columbus RewardedVideoAd to the mediation SDK's NativeAdAdapter contract. loadNativeAd
 * reads the placement, an optional callback, a bid payload and bucket values from the server
 * extras into adapter fields. It then builds the inner ColumbusRewardedVideoAd, whose constructor
 * copies those fields into a new RewardedVideoAd and registers itself as that ad's listener, so
 * the fields must be set before construction. The inner class then forwards load, click,
 * impression, completion, dismissal and error events both to the weakly held callback and to the
 * adapter's notify methods. Showing happens through registerViewForInteraction, and unregisterView
 * destroys the ad.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ColumbusRewardedVideoAdapter extends NativeAdAdapter {
    private final String TAG = "ColumbusRewardedVideoAdapter";
    private String mPlacementID;
    /**
     * Held weakly so the adapter does not keep the caller's callback alive; it is only assigned
     * when "extra_object" is a RewardedVideoAdCallback, and otherwise keeps its earlier value or
     * null.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;

    /**
     * These three are only overwritten when the matching extra is present as a String, so a value
     * from an earlier load on the same adapter stays in effect otherwise.
     */
    private String mPayLoad;
    private String mDcid;
    private String mConfigBucketId;

    @Override
    public String getAdKeyType() {
        return "mir";
    }

    @Override
    public String getReportPkgName(String key) {
        return "mir";
    }

    @Override
    public int getReportRes(String key) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // Cache lifetime in milliseconds: 40 * 60 * 1000 = 2,400,000, i.e. 40 minutes.
        return 40 * 60 * 1000;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> serverExtras) {
        // When the inherited validity check rejects the extras, failure is reported with code
        // 10009 and no ad is created.
        if (!extrasAreValid(serverExtras)) {
            MLog.i(TAG, "load columbus rewarded video failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        try {
            // If "load_config_adapter" holds a LoadConfigBean whose initActivity still refers to
            // an activity, that activity replaces the passed context; a value of another type
            // throws and lands in the catch below.
            LoadConfigBean loadConfigBean = serverExtras.containsKey("load_config_adapter") ? (LoadConfigBean) serverExtras.get("load_config_adapter") : null;
            if (loadConfigBean != null && loadConfigBean.initActivity.get() != null) {
                context = loadConfigBean.initActivity.get();
            }
            mPlacementID = (String) serverExtras.get("placementid");
            Object callbackObj = serverExtras.get("extra_object");
            if (callbackObj instanceof RewardedVideoAdCallback) {
                mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) callbackObj);
            }

            if (serverExtras.containsKey("payLoad")) {
                Object payLoad = serverExtras.get("payLoad");
                if (payLoad instanceof String) {
                    mPayLoad = (String) payLoad;
                }
            }
            if (serverExtras.containsKey("dcid")) {
                Object dcid = serverExtras.get("dcid");
                if (dcid instanceof String) {
                    mDcid = (String) dcid;
                }
            }

            if (serverExtras.containsKey("configBucketId")) {
                Object configBucketId = serverExtras.get("configBucketId");
                if (configBucketId instanceof String) {
                    mConfigBucketId = (String) configBucketId;
                }
            }

            // Built last because the constructor reads mPlacementID, mPayLoad, mDcid and
            // mConfigBucketId; any exception in this block is only logged, and no failure is
            // notified for it.
            new ColumbusRewardedVideoAd(context).loadAd();
        } catch (Exception e) {
            MLog.e(TAG, "loadNativeAd Exception", e);
        }

    }

    private class ColumbusRewardedVideoAd extends BaseNativeAd implements RewardedVideoAdListener {
        private RewardedVideoAd mRewardedVideoAd;

        private ColumbusRewardedVideoAd(Context context) {
            mRewardedVideoAd = new RewardedVideoAd(context, mPlacementID);
            mRewardedVideoAd.setBid(mPayLoad);
            mRewardedVideoAd.setBucket(mDcid, mConfigBucketId);
            mRewardedVideoAd.setAdListener(this);
        }

        @Override
        public String getAdTypeName() {
            return "mir";
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        public void loadAd() {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.loadAd();
            }
        }

        /**
         * The view argument is ignored: this shows the full-screen ad, returning true only when
         * the ad exists and reports itself loaded, false otherwise.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            if (mRewardedVideoAd != null) {
                if (mRewardedVideoAd.isAdLoaded()){
                    mRewardedVideoAd.show();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void unregisterView() {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
            }
        }

        @Override
        public void onAdLoaded() {
            // Passes this wrapper, not the raw ad, so the SDK receives a BaseNativeAd whose
            // getAdObject yields the RewardedVideoAd.
            ColumbusRewardedVideoAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }


        @Override
        public void onLoggingImpression() {
            notifyNativeAdImpression(this);
        }

        /**
         * Completion always implies reward here: the callback gets onAdCompleted then
         * onAdRewarded, followed by the adapter's completed and rewarded notifications in the same
         * order.
         */
        @Override
        public void onRewardedVideoCompleted() {
            MLog.i(TAG, "onRewardedVideoCompleted");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback mAdCallback = mWeakCallback.get();
                if (null != mAdCallback) {
                    mAdCallback.onAdCompleted();
                    mAdCallback.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public void onAdClosed() {
            if (mWeakCallback != null) {
                RewardedVideoAdCallback mAdCallback = mWeakCallback.get();
                if (null != mAdCallback) {
                    MLog.i(TAG, "onAdDismissed()");
                    mAdCallback.onAdDismissed();
                }
            }
            notifyRewardedAdDismissed(this);
        }


        /**
         * A null error is dropped, so no failure is reported for it.
         */
        @Override
        public void onError(NativeAdError nativeAdError) {
            if (nativeAdError != null) {
                ColumbusRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(nativeAdError.getErrorCode()));
            }
        }
    }
}
