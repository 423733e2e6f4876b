/*
 * Wraps a third-party banner view so the host native-ad adapter framework can load it.
 * loadNativeAd checks the server extras and, if they allow it, confirms the system WebView package
 * is installed. It then turns the requested BannerAdSize list into the SDK's AdSize list, stores
 * the optional bid payload and bucket strings, and builds and loads an inner ColumbusBannerAd.
 * That inner object is the ad passed to notifyNativeAdLoaded and also the listener for SDK events,
 * which it forwards to the adapter's notify methods and to a weakly held BannerAdCallback.
 * mContainerView is shared: registerViewForInteraction fills it, and unregisterView or
 * removeAdapterListener empty and clear it.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.AdSize;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColumbusBannerAdapter extends NativeAdAdapter {
    /**
     * The package name isAppInstalled looks up when the extras turn WebView banners on.
     */
    private static final String WEBVIEW_PKG_NAME = "com.google.android.webview";
    private static final String TAG = "ColumbusBannerAdapter";
    private List<BannerAdSize> mBannerSizes;
    private List<AdSize> mAdSizeList;
    private String mPlacementId;
    private String mPayLoad;
    /**
     * Held weakly so the adapter does not keep the caller's callback alive; each use checks both
     * the reference and get() for null.
     */
    private WeakReference<BannerAdCallback> mBannerAdCallback;
    /**
     * The container the banner view is placed in, or null when no container is attached.
     */
    private ViewGroup mContainerView;
    private Context mContext;
    /**
     * Defaults to true, so when the extras have no "support_webview" key the banner view is told
     * WebView content is allowed and no package check runs.
     */
    private Boolean mIsWebViewSupported = true;
    private String mDcid;
    private String mConfigBucketId;

    /**
     * 通过三方sdk加载Banner广告
     *
     * @param context
     * @param serverExtras
     */
    @Override
    public void loadNativeAd(Context context, Map<String, Object> serverExtras) {
        MLog.i(TAG, "load Mi banner");
        // Must be set before isAppInstalled below, which reads mContext to get the PackageManager;
        // it is later replaced by the application context.
        mContext = context; // for the check webview is available
        if (!extrasAreValid(serverExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // If the key is present and false, the code only logs and continues, passing false to the
        // view. If it is true, the load fails when the WebView package is not installed.
        if (serverExtras.containsKey("support_webview")) {
            mIsWebViewSupported = (Boolean) serverExtras.get("support_webview");
            if (!mIsWebViewSupported) {
                MLog.e(TAG, "webview banner is not supported!");
            } else if (!isAppInstalled(WEBVIEW_PKG_NAME)) {
                notifyNativeAdFailed("webview is updating and is unavailable now");
                return;
            }
        }
        // The callback is optional; a value of any other type leaves mBannerAdCallback as it was.
        Object object = serverExtras.get("extra_object");
        if (object instanceof BannerAdCallback) {
            mBannerAdCallback = new WeakReference<BannerAdCallback>((BannerAdCallback) object);
        }
        mPlacementId = (String) serverExtras.get("placementid");
        // When the key is absent, a list kept from an earlier load on this adapter is reused; a
        // null or empty list fails the load.
        if (serverExtras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List<BannerAdSize>) serverExtras.get("banner_ad_sizes");
        }
        if (mBannerSizes == null || mBannerSizes.isEmpty()) {
            MLog.e(TAG, "MiAdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // Rebuilt on every load in the same order; for example, a single 320x50 BannerAdSize
        // becomes a single AdSize(320, 50).
        mAdSizeList = new ArrayList<>();
        for (BannerAdSize adSize : mBannerSizes) {
            mAdSizeList.add(new AdSize(adSize.getWidth(), adSize.getHeight()));
        }

        // Optional string extras: a value that is not a String is ignored and the earlier value is
        // kept. mPayLoad is read in loadAd, and mDcid and mConfigBucketId are read in the
        // ColumbusBannerAd constructor.
        if (serverExtras.containsKey("payLoad")) {
            Object payLoadObj = serverExtras.get("payLoad");
            if (payLoadObj instanceof String) {
                mPayLoad = (String) payLoadObj;
            }
        }
        if (serverExtras.containsKey("dcid")) {
            Object dcidObj = serverExtras.get("dcid");
            if (dcidObj instanceof String) {
                mDcid = (String) dcidObj;
            }
        }
        if (serverExtras.containsKey("configBucketId")) {
            Object configBucketIdObj = serverExtras.get("configBucketId");
            if (configBucketIdObj instanceof String) {
                mConfigBucketId = (String) configBucketIdObj;
            }
        }
        // The banner view is created on the application context when one exists, and mContext
        // switches to that context as well.
        Context appContext = getApplicationContext(context);
        mContext = appContext;
        // All fields the constructor and loadAd read are assigned above. The result arrives later
        // through the onAdLoaded or onAdError callbacks, not from this call.
        ColumbusBannerAd columbusBannerAd = new ColumbusBannerAd(appContext, mPlacementId, mAdSizeList, mIsWebViewSupported);
        columbusBannerAd.loadAd();
    }

    @Override
    public void removeAdapterListener() {
        // Detaches the framework listener so later SDK events are not reported, then empties the
        // container the banner was shown in.
        setNativeAdAdapterListener(null);
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    @Override
    public String getAdKeyType() {
        return "mib";
    }

    @Override
    public long getDefaultCacheTime() {
        //return Mi广告加载后的缓存时长，默认为40min
        return 40 * 60 * 1000;
    }

    //返回三方广告报告包名
    @Override
    public String getReportPkgName(String apName) {
        return "mib";
    }

    @Override
    public int getReportRes(String apName) {
        return 0;
    }

    /**
     * 包装三方sdk的Banner广告
     */
    private class ColumbusBannerAd extends BaseNativeAd implements BannerAdListener {
        /**
         * Set to null by unregisterView after destroy().
         */
        private BannerAdView mBannerAdView;
        private INativeAd.IOnBannerClosedListener mIOnBannerClosedListener;
        /**
         * Configures the view completely and registers this object as its event listener before
         * loadAd is called, so all SDK events return to this instance.
         */
        public ColumbusBannerAd(Context context, String placeId, List<AdSize> adSizes, boolean isSupportedWebView) {
            MLog.e(TAG, "isSupported" + isSupportedWebView);
            mBannerAdView = new BannerAdView(context);
            mBannerAdView.setPlaceId(placeId);
            mBannerAdView.setAdSizeList(adSizes);
            mBannerAdView.setWebViewAllowed(isSupportedWebView);
            mBannerAdView.setBucket(mDcid, mConfigBucketId);
            mBannerAdView.setAdEventListener(this);
        }

        /**
         * Android's ViewGroup.addView throws IllegalStateException if the child already has a
         * parent, so the banner is detached from any previous container first.
         */
        private void removeViewFromParent(View view) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup == null) {
                return;
            }
            viewGroup.removeView(view);
        }
        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public String getAdTypeName() {
            //return Mi广告的类型名称（mi/mib/mii）
            return "mib";
        }

        /**
         * Returns the SDK view itself, or null once unregisterView has run.
         */
        @Override
        public Object getAdObject() {
            //return 三方sdk广告对象
            return mBannerAdView;
        }

        /**
         * 自渲染广告在该方法中关联View。
         *
         * @param view Mi广告容器View
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            MLog.d(TAG, "registerViewForInteraction");
            // Cleared first so that a failed call leaves no stale container behind.
            mContainerView = null;
            if (view == null) {
                MLog.e(TAG, "Container is null!");
                return false;
            }
            if (!(view instanceof ViewGroup)) {
                MLog.e(TAG, "Container is not ViewGroup!");
                return false;
            }

            mContainerView = (ViewGroup) view;
            if (mContainerView == null || mBannerAdView == null) {
                MLog.e(TAG, "mBannerAdView is null!");
                return false;
            }

            // Order matters: empty the new container, detach the banner from its old parent, then
            // add it.
            mContainerView.removeAllViews();
            removeViewFromParent(mBannerAdView);
            mContainerView.addView(mBannerAdView);
            return true;
        }

        /**
         * 三方sdk执行移除操作
         */
        @Override
        public void unregisterView() {
            // Drops the close listener, empties the container and destroys the view. This wrapper
            // cannot show the banner again after this call.
            mIOnBannerClosedListener = null;
            if (mContainerView != null) {
                mContainerView.removeAllViews();
                mContainerView = null;
            }
            if (mBannerAdView != null) {
                mBannerAdView.destroy();
                mBannerAdView = null;
            }
        }

        /**
         * 广告关闭后会回调该监听的onBannerClosed()
         */
        @Override
        public void setBannerClosedListener(INativeAd.IOnBannerClosedListener listener) {
            MLog.d(TAG, "setBannerClosedListener");
            mIOnBannerClosedListener = listener;
        }

        @Override
        public void onAdLoaded(int width, int height) {
            MLog.d(TAG, "onAdLoaded width:" + width + "height:" + height);
            // The SDK's loaded event is checked again against isAdLoaded(); if that check fails,
            // the event is reported as a failure. On success the framework is notified before the
            // caller's adLoaded receives the width and height.
            if (!mBannerAdView.isAdLoaded()) {
                ColumbusBannerAdapter.this.notifyNativeAdFailed("response is null");
            } else {
                MLog.i(TAG, "onAdLoaded");
                ColumbusBannerAdapter.this.notifyNativeAdLoaded(this);
                if (mBannerAdCallback != null) {
                    BannerAdCallback callback = mBannerAdCallback.get();
                    if (callback != null) {
                        callback.adLoaded(width, height);
                    }
                }
            }
        }

        @Override
        public void onAdError(BannerAdError bannerAdError) {
            MLog.e(TAG, "Zeus-Columbus error code:" + bannerAdError.getErrorCode() + ", Zeus-Columbus error msg:" + bannerAdError.getErrorMessage());
            // The SDK error code is forwarded as its decimal string through the same failure path
            // used for invalid extras.
            ColumbusBannerAdapter.this.notifyNativeAdFailed(String.valueOf(bannerAdError.getErrorCode()));

        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdClosed() {
            MLog.d(TAG, "onAdClosed");
            // Both the weak caller callback and the framework's close listener are notified, in
            // that order, and each one is optional.
            if (mBannerAdCallback != null) {
                BannerAdCallback callback = mBannerAdCallback.get();
                if (callback != null) {
                    callback.adClosed();
                }
            }
            if (mIOnBannerClosedListener != null) {
                mIOnBannerClosedListener.onBannerClosed();
            }
        }

        @Override
        public void onLoggingImpression() {
            notifyNativeAdImpression(ColumbusBannerAd.this);
        }

        public void loadAd() {
            MLog.d(TAG, "loadAd");
            // The bid payload is applied just before loading; it is null unless a String "payLoad"
            // extra has been seen.
            mBannerAdView.setBid(mPayLoad);
            mBannerAdView.loadAd();
        }
    }

    /**
     * returns the application context, or the given context if it has none
     */
    private Context getApplicationContext(Context context) {
        // Returns null for a null context, and returns the given context when it has no
        // application context.
        if (context != null) {
            if (context.getApplicationContext() != null) {
                return context.getApplicationContext();
            }
        }
        return context;
    }

    private boolean isAppInstalled(String packageName) {
        // Needs mContext to be non-null. A NameNotFoundException means the package is not
        // installed and gives false.
        final PackageManager packageManager = mContext.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, "isAppInstalled exception", e);
            return false;
        }
        return true;
    }
}
