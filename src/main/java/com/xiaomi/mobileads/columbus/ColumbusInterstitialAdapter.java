/*
 * Loads an interstitial from the SDK for the host adapter framework. loadNativeAd checks the
 * extras and chooses a context: the Activity stored in a LoadConfigBean if it is still alive,
 * otherwise the one passed in. It stores the placement, callback, payload and bucket values in
 * fields, then builds and loads an inner ColumbusInterstitialAd. That ad's anonymous listener
 * forwards SDK events to the adapter's notify methods and to a weakly held InterstitialAdCallback.
 * registerViewForInteraction shows the loaded ad without using the passed view, and unregisterView
 * destroys the SDK ad.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ColumbusInterstitialAdapter extends NativeAdAdapter {
    private static final String TAG = "ColumbusInterstitialAdapter";
    private Map<String, Object> mExtras;
    private String mPlacementId;
    private String mPayLoad;
    /**
     * Held weakly; each use checks both the reference and get() for null.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    private String mDcid;
    private String mConfigBucketId;

    /**
     * 通过三方sdk加载插页广告
     *
     * @param appContext
     * @param extras
     */
    @Override
    public void loadNativeAd(Context appContext, Map<String, Object> extras) {
        mExtras = extras;
        Context context = appContext;
        // Any exception from the casts below or from creating and loading the SDK ad is caught and
        // reported as a load failure. For example, a ClassCastException from a non-String
        // "placementid" ends up here.
        try {
            if (!extrasAreValid(mExtras)) {
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }
            // Optional. When present it must be a LoadConfigBean, or the cast throws into the
            // catch below. Its initActivity replaces the passed context while that Activity is
            // still alive.
            LoadConfigBean loadConfigAdapter = null;
            if (mExtras.containsKey("load_config_adapter")) {
                loadConfigAdapter = (LoadConfigBean) mExtras.get("load_config_adapter");
            }
            // 优先使用初始化时的Activity
            if (loadConfigAdapter != null && loadConfigAdapter.initActivity.get() != null) {
                context = loadConfigAdapter.initActivity.get();
            }
            // Must be read before the ColumbusInterstitialAd constructor, which passes
            // mPlacementId to the SDK.
            mPlacementId = (String) mExtras.get("placementid");
            Object object = extras.get("extra_object");
            if (object instanceof InterstitialAdCallback) {
                mWeakCallback = new WeakReference<>((InterstitialAdCallback) object);
            }
            // Optional string extras: a value that is not a String is ignored and the earlier
            // value is kept. The constructor reads mDcid and mConfigBucketId, and loadAd reads
            // mPayLoad.
            if (mExtras.containsKey("payLoad")) {
                Object payLoadObj = mExtras.get("payLoad");
                if (payLoadObj instanceof String) {
                    mPayLoad = (String) payLoadObj;
                }
            }
            if (mExtras.containsKey("dcid")) {
                Object dcidObj = mExtras.get("dcid");
                if (dcidObj instanceof String) {
                    mDcid = (String) dcidObj;
                }
            }
            if (mExtras.containsKey("configBucketId")) {
                Object configBucketIdObj = mExtras.get("configBucketId");
                if (configBucketIdObj instanceof String) {
                    mConfigBucketId = (String) configBucketIdObj;
                }
            }

            ColumbusInterstitialAd columbusInterstitialAd = new ColumbusInterstitialAd(context);
            columbusInterstitialAd.loadAd();
        } catch (Exception e) {
            notifyNativeAdFailed("Zeus-Columbus load error");
            MLog.e(TAG, "Load error", e);
        }

    }

    @Override
    public String getAdKeyType() {
        return "mii";
    }

    @Override
    public long getDefaultCacheTime() {
        // return Mi广告加载后的缓存时长，默认为40min
        return 40 * 60 * 1000;
    }

    // 返回三方广告报告包名
    @Override
    public String getReportPkgName(String apName) {
        return "mii";
    }

    @Override
    public int getReportRes(String apName) {
        return 0;
    }

    /**
     * 包装三方sdk的插页广告（mii）
     */
    private class ColumbusInterstitialAd extends BaseNativeAd {
        /**
         * Created in the constructor and never reassigned; destroy() leaves the reference in
         * place.
         */
        private InterstitialAd mInterstitialAd;

        private ColumbusInterstitialAd(Context context) {
            mInterstitialAd = new InterstitialAd(context, mPlacementId);
            mInterstitialAd.setBucket(mDcid, mConfigBucketId);
            mInterstitialAd.setAdEventListener(new InterstitialAdListener() {
                /**
                 * 当原生插页广告发生曝光时调用该方法。
                 */
                @Override
                public void onLoggingImpression() {
                    // The caller's onAdDisplayed runs before the framework is told about the
                    // impression.
                    MLog.d(TAG, "onLoggingImpression");
                    if (mWeakCallback != null) {
                        InterstitialAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdDisplayed();
                        }
                    }
                    notifyNativeAdImpression(ColumbusInterstitialAd.this);
                }

                /**
                 * 原生插页广告加载失败时调用该方法。
                 *
                 * @param errorCode 错误信息，通过该参数业务层可以知道加载失败的原因。
                 */
                @Override
                public void onAdError(InterstitialAdError errorCode) {
                    MLog.d(TAG, "onAdError " + errorCode.getErrorCode());
                    // The SDK error code is forwarded as its decimal string.
                    ColumbusInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(errorCode.getErrorCode()));
                }

                /**
                 * 当原生插页广告内容加载完成之后调用该方法。
                 */
                @Override
                public void onAdLoaded() {
                    MLog.d(TAG, "onAdLoaded");
                    // Only the framework is notified of the load; the InterstitialAdCallback is
                    // not called here.
                    ColumbusInterstitialAdapter.this.notifyNativeAdLoaded(ColumbusInterstitialAd.this);
                }

                /**
                 * 当原生插页广告被关闭时调用该方法。
                 */
                @Override
                public void onAdClosed() {
                    // Only the caller's callback hears about the close; the framework is not
                    // notified.
                    MLog.d(TAG, "onAdClosed");
                    if (mWeakCallback != null) {
                        InterstitialAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdDismissed();
                        }
                    }
                }

                /**
                 * 当原生插页广告被点击的时候调用该方法。
                 */
                @Override
                public void onAdClicked() {
                    MLog.d(TAG, "onAdClicked");
                    notifyNativeAdClick(ColumbusInterstitialAd.this);
                }
            });
        }

        private void loadAd() {
            if (mInterstitialAd != null) {
                // The bid payload is applied just before loading; it is null unless a String
                // "payLoad" extra has been seen.
                mInterstitialAd.setBid(mPayLoad);
                mInterstitialAd.loadAd();
            }
        }

        @Override
        public Object getAdObject() {
            // Returns this wrapper, not the SDK InterstitialAd object.
            return this;
        }
        @Override
        public String getAdTypeName() {
            return "mii";
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The passed view is not used. The ad is shown only if it has loaded, yet the method
            // returns true either way, so the return value does not show whether anything was
            // displayed.
            if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.registerViewForInteraction();
                MLog.d(TAG, "show ad");
            }
            return true;
        }

        @Override
        public void unregisterView() {
            // Destroys the SDK ad but keeps the reference, so registerViewForInteraction still
            // checks isAdLoaded() on it afterwards.
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
            MLog.d(TAG,"unregisterView");
        }
    }
}
