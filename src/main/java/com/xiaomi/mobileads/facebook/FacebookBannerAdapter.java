/*
 * Loads one Facebook banner for the host ad SDK from server-sent extras and shows it in a
 * container the caller gives. loadNativeAd runs a chain of checks: extras, context, the
 * non-personalized flag, webview support and banner size. Any rejection calls notifyNativeAdFailed
 * and returns with no request made. On success it wraps an AdView in a FacebookBannerAd and starts
 * the load, and that object's listener callbacks pass load, error, click and impression events
 * back to the adapter. mPayLoad is set in loadNativeAd and read later in loadAd. mContainerView is
 * shared between the inner ad and removeAdapterListener.
 */
package com.xiaomi.mobileads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

public class FacebookBannerAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookBannerAdapter";
    private static final int BANNER_HEIGHT_50 = 50;
    private static final int BANNER_HEIGHT_90 = 90;
    private static final int BANNER_HEIGHT_250 = 250;

    /**
     * Holds the application context when one exists, otherwise the context passed to loadNativeAd;
     * the AdView is built with it.
     */
    private Context mContext;
    /**
     * Bid payload for the request; an empty string means a plain, non-bid load.
     */
    private String mPayLoad;
    /**
     * Only the first entry is read, and only its height picks the AdSize.
     */
    private List<BannerAdSize> mBannerSizes;
    private AdSize mAdSize;
    /**
     * Set by registerViewForInteraction and cleared by unregisterView and removeAdapterListener,
     * so either path can empty the host container.
     */
    private ViewGroup mContainerView;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> serverExtras) {
        MLog.i(TAG, "load Fb banner");
        if (!extrasAreValid(serverExtras)) {
            MLog.i(TAG, "load facebook banner failed : extras are invalid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // When the key is present its value is cast to boolean; true ends the load with code 10016
        // before any request.
        if (serverExtras.containsKey("is_non_personalized_ad")) {
            boolean isNonPersonalizedAd = (boolean) serverExtras.get("is_non_personalized_ad");
            MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            if (isNonPersonalizedAd) {
                MLog.d(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        // Only an explicit false rejects the load; a missing key lets it continue.
        if(serverExtras.containsKey("support_webview")) {
            boolean supportWebView = (boolean) serverExtras.get("support_webview");
            if (!supportWebView) {
                MLog.e(TAG, "Failed: webview banner is not supported!");
                notifyNativeAdFailed("webview not supported");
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
        String placementId = (String) serverExtras.get("placementid");

        if (serverExtras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List<BannerAdSize>) serverExtras.get("banner_ad_sizes");
        }

        // A missing or empty size list fails with 10009.
        if (mBannerSizes != null && !mBannerSizes.isEmpty()) {

            // Example: a first size of height 250 gives RECTANGLE_HEIGHT_250, height 90 gives
            // BANNER_HEIGHT_90, and height 300 fails with 20004.
            int height = mBannerSizes.get(0).getHeight();
            MLog.d(TAG, "height: " + height);
            if (height == BANNER_HEIGHT_90) {
                mAdSize = AdSize.BANNER_HEIGHT_90;
            } else if (height == BANNER_HEIGHT_250) {
                mAdSize = AdSize.RECTANGLE_HEIGHT_250;
            } else if (height == BANNER_HEIGHT_50) {
                mAdSize = AdSize.BANNER_HEIGHT_50;
            } else {
                MLog.e(TAG, "BannerAdSize is not supported! Height == " + height);
                notifyNativeAdFailed(String.valueOf(20004));
                return;
            }
        } else {
            MLog.e(TAG, "AdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        mContext = getApplicationContext(context);
        // No result is returned here; loadAd registers the new object as listener, so success or
        // failure arrives through its callbacks.
        FacebookBannerAd facebookBannerAd = new FacebookBannerAd(mContext, placementId, mAdSize);
        facebookBannerAd.loadAd();
    }

    @Override
    public String getReportPkgName(String placementId) {
        return "fbb";
    }

    @Override
    public int getReportRes(String placementId) {
        return 0;
    }

    @Override
    public String getAdKeyType() {
        return "fbb";
    }

    @Override
    public long getDefaultCacheTime() {
        // 60 × 60 × 1000 = 3,600,000 ms, one hour.
        return 60 * 60 * 1000L;
    }

    /**
     * Wraps one AdView and acts as its listener, so one instance maps to one load request and its
     * events.
     */
    private class FacebookBannerAd extends BaseNativeAd implements AdListener {
        private AdView mAdView;

        private FacebookBannerAd(Context context, String placementId, com.facebook.ads.AdSize adSize) {
            mAdView = new AdView(context, placementId, adSize);
        }

        private void loadAd() {
            // A non-empty payload adds withBid to the load config; otherwise the same config is
            // built without it.
            if (!TextUtils.isEmpty(mPayLoad)) {
                MLog.d(TAG, "loaded->request facebook bid banner ad");
                mAdView.loadAd(mAdView.buildLoadAdConfig().withAdListener(this)
                        .withBid(mPayLoad)
                        .build());
            } else {
                MLog.e(TAG, "loaded->request facebook banner ad");
                mAdView.loadAd(mAdView.buildLoadAdConfig().withAdListener(this).build());
            }
        }

        @Override
        public boolean registerViewForInteraction(View mFbBannerView) {
            // Cleared first so that a rejected view leaves no earlier container for later cleanup
            // to empty.
            mContainerView = null;
            if (mFbBannerView == null) {
                MLog.e(TAG, "Container is null!");
                return false;
            }

            if (!(mFbBannerView instanceof ViewGroup)) {
                MLog.e(TAG, "Container is not ViewGroup!");
                return false;
            }

            mContainerView = (ViewGroup) mFbBannerView;

            if (mContainerView != null && mAdView != null) {
                MLog.i(TAG, "registerViewForInteraction");
                // Any existing children are removed, and the AdView is detached from a previous
                // parent, because an Android View can have only one parent and addView would throw
                // otherwise.
                mContainerView.removeAllViews();
                removeViewFromParent(mAdView);
                mContainerView.addView(mAdView);
            }

            return true;
        }

        @Override
        public void unregisterView() {
            // Both references are set to null after cleanup, so a second call does nothing; any
            // exception thrown during teardown is discarded.
            try {
                if (mContainerView != null) {
                    mContainerView.removeAllViews();
                    mContainerView = null;
                }

                if (mAdView != null) {
                    mAdView.destroy();
                    mAdView = null;
                }
            } catch (Exception ignored) {
            }

        }

        @Override
        public String getAdTypeName() {
            return "fbb";
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public Object getAdObject() {
            return mAdView;
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            MLog.d(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            MLog.d(TAG, "onAdLoaded");
            FacebookBannerAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, AdError adError) {
            MLog.d(TAG, "onError:" + adError.getErrorCode() + adError.getErrorMessage());
            // Reports the SDK's numeric error code as a string; the message is only logged.
            FacebookBannerAdapter.this.notifyNativeAdFailed("" + adError.getErrorCode());
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
            MLog.d(TAG, "onLoggingImpression");
            notifyNativeAdImpression(this);
        }

        private void removeViewFromParent(View view) {
            // A null parent means the view is not attached and there is nothing to remove.
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView == null) {
                return;
            }
            parentView.removeView(view);
        }
    }

    @Override
    public void removeAdapterListener() {
        // Detaches the adapter listener and empties the container, but leaves destroying the
        // AdView to unregisterView.
        setNativeAdAdapterListener(null);
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    /**
     * Returns the given context unchanged when it is null or has no application context.
     */
    private Context getApplicationContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }

        return context.getApplicationContext();
    }
}
