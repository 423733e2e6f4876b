/*
 * Loads one AdMob banner through the mediation SDK's native-ad adapter interface and wraps it as a
 * BaseNativeAd. loadNativeAd validates the extras map and copies the floor price, personalization
 * flag and adaptive flag into adapter fields. It picks the first requested size, optionally turned
 * into an anchored adaptive size, then on the UI thread builds an AdmobBannerAd whose loadAd reads
 * those same fields into the request. AdView listener callbacks report load, failure and click
 * back through the adapter's notify methods, and the impression is reported once, from either a
 * paid event or a delayed post after the view is attached. The container view lives in the outer
 * adapter, so both removeAdapterListener and the inner unregisterView can empty it.
 */
package com.xiaomi.mobileads.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.Map;

public class AdmobBannerAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobBannerAdapter";

    /**
     * Container the banner was last attached to; set by AdmobBannerAd.registerViewForInteraction,
     * and emptied and cleared by removeAdapterListener or unregisterView.
     */
    private ViewGroup mContainerView;
    /**
     * Requested sizes from the "banner_ad_sizes" extra, of which only the first entry is used; it
     * is not reset at the start of a load, so extras without the key reuse the previous list.
     */
    private List<BannerAdSize> mBannerSizes;
    private boolean mIsAdaptiveBanner;
    private boolean mIsNonPersonalizedAd;
    /**
     * Floor price from the "floorPrice" extra, reset to null on each load that passes validation
     * and sent with the request only when non-empty.
     */
    private String mPriceFloor;

    public String getAdKeyType() {
        return "abb";
    }

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    public long getDefaultCacheTime() {
        return 60 * 60 * 1000;
    }

    @Override
    public String getReportPkgName(String mDataType) {
        return "abb";
    }

    public int getReportRes(String dataType) {
        return 0;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        try {
            MLog.i(TAG, "load Ab banner");
            // Each failure path below reports through notifyNativeAdFailed and returns before any
            // AdView is created.
            if (!extrasAreValid(extras)) {
                MLog.i(TAG, "load admob banner failed : extras are invalid");
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }
            if (context == null) {
                MLog.i(TAG, "context is null");
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }
            // Cleared first so a floor from an earlier load does not carry over; a non-String
            // value leaves it null.
            mPriceFloor = null;
            if (extras.containsKey("floorPrice")) {
                Object object = extras.get("floorPrice");
                if (object instanceof String) {
                    mPriceFloor = (String) object;
                }
            }
            // Only an explicit false rejects the load, and a missing key allows it; this failure
            // carries a text reason instead of a numeric code.
            if (extras.containsKey("support_webview")
                    && !(boolean) extras.get("support_webview")) {
                MLog.e(TAG, "Failed: webview banner is not supported!");
                notifyNativeAdFailed("webview not supported");
                return;
            }
            // Left unchanged when the key is absent, so the value from an earlier load persists.
            if (extras.containsKey("is_non_personalized_ad")) {
                mIsNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
                MLog.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
            }
            final String placementId = (String) extras.get("placementid");
            // Unboxed directly, so a missing "is_adaptivebanner" key throws NullPointerException,
            // which the catch below reports as failure code 10009.
            mIsAdaptiveBanner = (boolean) extras.get("is_adaptivebanner");
            MLog.d(TAG, "IS ADAPTIVE BANNER" + mIsAdaptiveBanner);
            if (extras.containsKey("banner_ad_sizes")) {
                mBannerSizes = (List<BannerAdSize>) extras.get("banner_ad_sizes");
            }
            if (mBannerSizes == null || mBannerSizes.isEmpty()) {
                MLog.e(TAG, "AdSize cannot be null");
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }
            // Only the first size is used; for example [320x50, 300x250] yields a 320x50 AdView
            // unless the adaptive path replaces it.
            BannerAdSize adSize = mBannerSizes.get(0);
            MLog.d(TAG, "width" + adSize.getWidth() + "height" + adSize.getHeight());
            AdSize admobAdSize = new AdSize(adSize.getWidth(), adSize.getHeight());
            // Width in dp taken before the adaptive swap; a width of 0 makes getAdSize measure the
            // screen instead.
            int width = admobAdSize.getWidth();
            final Context applicationContext = getApplicationContext(context);
            if (mIsAdaptiveBanner) {
                admobAdSize = getAdSize(context, width);
                MLog.d(TAG, "adaptive width" + admobAdSize.getWidth() + "height" + admobAdSize.getHeight());
            }
            final AdSize adSizeFinal = admobAdSize;
            // Creation and loading run later on the UI thread; the outcome arrives through the
            // AdView's listener, not from this method.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AdmobBannerAd(applicationContext, placementId, adSizeFinal).loadAd();
                }
            });
        } catch (Exception e) {
            // Any runtime error while reading the extras, such as a failed cast, is reported as
            // failure code 10009.
            MLog.e(TAG, "load Ab banner error:", e);
            notifyNativeAdFailed(String.valueOf(10009));
        }
    }

    @Override
    public void removeAdapterListener() {
        // Detaches the SDK listener so later AdView callbacks notify nobody, and empties the
        // shared container, which detaches the banner from it.
        setNativeAdAdapterListener(null);
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    /**
     * Returns an anchored adaptive size for the current orientation, whose height AdMob derives
     * from the width in dp.
     */
    private AdSize getAdSize(Context context, int width) {
        int currentWidth = width;
        // A width of 0 means the screen width: pixels are converted to dp, e.g. 1080 px at density
        // 2.75 gives 392 dp; without a WindowManager 320 dp is used.
        if (width == 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                currentWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            } else {
                currentWidth = 320;
            }
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, currentWidth);
    }

    /**
     * One loaded banner whose usability is tied to mAdView, which is destroyed and nulled on load
     * failure or unregister.
     */
    private class AdmobBannerAd extends BaseNativeAd {
        private AdView mAdView;
        private boolean mIsAdImpress;
        /**
         * Revenue in micros from the last paid event, -1 until one arrives; the currency stays USD
         * until then.
         */
        private long mAdValue;
        private String mAdCurrencyCode;

        private AdmobBannerAd(Context context, String placementID, AdSize adSize) {
            mIsAdImpress = false;
            mAdValue = -1;
            mAdCurrencyCode = "USD";
            mAdView = new AdView(context);
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(placementID);
            // onAdOpened is treated as the click for this wrapper.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    MLog.d(TAG, "recall onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    MLog.d(TAG, "onAdFailedToLoad: " + loadAdError.getCode());
                    AdmobBannerAdapter.this.notifyNativeAdFailed("" + loadAdError.getCode());
                    // Destroying the view on failure makes hasExpired return true, so this wrapper
                    // cannot be shown.
                    if (mAdView != null) {
                        mAdView.destroy();
                        mAdView.setAdListener(null);
                        mAdView = null;
                    }
                }

                @Override
                public void onAdLoaded() {
                    MLog.d(TAG, "onAdLoaded");
                    AdmobBannerAdapter.this.notifyNativeAdLoaded(AdmobBannerAd.this);

                    // Attached only after a successful load; the paid event also counts as the
                    // impression, deduplicated by notifyAdImpression.
                    mAdView.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            mAdValue = adValue.getValueMicros();
                            mAdCurrencyCode = adValue.getCurrencyCode();
                            notifyAdImpression();
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    MLog.d(TAG, "onAdOpened");
                    notifyNativeAdClick(AdmobBannerAd.this);
                }
            });
        }

        /**
         * Builds the request from adapter fields set in loadNativeAd: "npa"="1" asks AdMob for
         * non-personalized ads, and the floor goes under "rusd".
         */
        private void loadAd() {
            Bundle extras = new Bundle();
            if (mIsNonPersonalizedAd) {
                MLog.d(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }
            if (!TextUtils.isEmpty(mPriceFloor)) {
                extras.putString("rusd", mPriceFloor);
                MLog.d(TAG, "rusd: " + mPriceFloor);
            }
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                mAdView.loadAd(adRequest);
            } catch (NullPointerException e) {
                MLog.e(TAG, "loadAd", e);
                AdmobBannerAdapter.this.notifyNativeAdFailed("ADMOB loadAd failed");
            }
        }

        /**
         * mIsAdImpress keeps the impression to at most once per wrapper, though both the paid
         * event and the delayed post call this.
         */
        private void notifyAdImpression() {
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(this);
            }
        }

        @Override
        public String getAdTypeName() {
            return "abb";
        }

        /**
         * Schedules the impression 1000 ms later on the UI thread; if posting throws, the error is
         * only printed and no impression is scheduled.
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
        public boolean hasExpired() {
            // Also expired once mAdView is gone, that is after a load failure or unregisterView.
            return super.hasExpired() || mAdView == null;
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
            MLog.d(TAG, "register View");
            // Cleared before the checks so a rejected container is never left recorded.
            mContainerView = null;
            if (container == null) {
                MLog.e(TAG, "Container is null!");
                return false;
            }
            if (container instanceof ViewGroup) {
                mContainerView = (ViewGroup) container;
            } else {
                MLog.e(TAG, "Container is not ViewGroup!");
                return false;
            }
            if (mAdView != null) {
                mAdView.resume();
                // The AdView may still sit in an earlier container; adding a view that already has
                // a parent throws IllegalStateException, so it is removed first.
                ViewGroup parent = (ViewGroup) mAdView.getParent();
                if (parent != null) {
                    parent.removeView(mAdView);
                }
                // Emptied so the banner is the container's only child.
                mContainerView.removeAllViews();
                mContainerView.addView(mAdView);
                // Attachment counts as an impression after one second if no paid event has
                // reported it first.
                postNotifyAdImpression();
                return true;
            } else {
                MLog.e(TAG, "mAdView is null!");
                return false;
            }
        }

        @Override
        public void unregisterView() {
            MLog.d(TAG, "unregister View");
            if (mContainerView != null) {
                mContainerView.removeAllViews();
                mContainerView = null;
            }
            // Afterwards hasExpired is true and registerViewForInteraction returns false.
            if (mAdView != null) {
                mAdView.destroy();
                mAdView.setAdListener(null);
                mAdView.setOnPaidEventListener(null);
                mAdView = null;
            }
        }

        @Override
        public Object getAdObject() {
            return mAdView;
        }
    }

    /**
     * Prefers the application context; returns the given context unchanged when it is null or has
     * no application context.
     */
    private Context getApplicationContext(Context context) {
        return context != null && context.getApplicationContext() != null ?
                context.getApplicationContext() : context;
    }
}
