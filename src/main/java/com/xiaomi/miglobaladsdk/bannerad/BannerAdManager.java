/*
 * Public entry point for banner ads, layered over BannerAdManagerInternal. The constructor
 * registers this object as the internal listener and tags requests with is_banner, and listener
 * events are forwarded to the BannerAdCallback. At least one BannerAdSize must be added before
 * loadAd, which attaches the size list to the request. A loaded ad is shown either in a caller's
 * container or in an internal FrameLayout attached to an activity at a coded position.
 * hideBannerAd empties that frame, and destroyAd clears the callback and paid listener before
 * tearing down the internal manager.
 */
package com.xiaomi.miglobaladsdk.bannerad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager implements NativeAdManager.NativeAdManagerListener {

    private final String TAG = "BannerAdManager";
    private BannerAdManagerInternal mBannerAdManagerInternal;
    /**
     * Starts empty. setBannerSize appends to it, while setBannerSizeList replaces it with the
     * caller's own list object, so later appends go into that list.
     */
    private List<BannerAdSize> mBannerSizes;
    /**
     * Created once per manager and reused by every activity-positioned showAd; the ad view is
     * bound into this frame.
     */
    private ViewGroup viewGroup;
    private BannerAdCallback mBannerAdCallback;

    public BannerAdManager(Context context, String strategyId) {
        this(context, strategyId, null);
    }

    public BannerAdManager(Context context, String strategyId, String tag) {
        viewGroup = new FrameLayout(context);
        mBannerAdManagerInternal = new BannerAdManagerInternal(context, strategyId);
        mBannerAdManagerInternal.setAdListener(this);
        mBannerAdManagerInternal.setExposeExtra("is_banner", true);
        mBannerSizes = new ArrayList<>();
        setLoadWhen(tag);
    }

    /**
     * 设置控制加载时机的标识
     *
     * @param tag 加载时机标识
     */
    public void setLoadWhen(String tag) {
        if (mBannerAdManagerInternal != null) {
            mBannerAdManagerInternal.setLoadWhen(tag);
        }
    }


    /**
     * 查看广告是否可以展示
     */
    public boolean isReady() {
        // Uses trigger type 1; neither showAd variant here runs a readiness check first.
        return isReady(1);
    }

    /**
     * 查看广告是否可以展示，并记录展示时机标识
     *
     * @param when 控制展示时机的标识
     */
    public boolean isReady(String when) {
        // Stores the timing tag, then runs the same check as isReady().
        if (mBannerAdManagerInternal != null) {
            mBannerAdManagerInternal.setViewWhen(when);
        }
        return isReady();
    }

    private boolean isReady(int type) {
        if (mBannerAdManagerInternal != null) {
            return mBannerAdManagerInternal.handleLoadTrigger(type);
        }
        return false;
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        if (mBannerAdManagerInternal != null) {
            mBannerAdManagerInternal.setLoadConfig(loadConfig);
        }
    }

    /**
     * Sets whether WebView banners are supported.
     */
    public void setIsWebViewBannerSupported(boolean supported) {
        mBannerAdManagerInternal.setExposeExtra("support_webview", supported);
    }

    public void setBannerSize(BannerAdSize mBannerSize) {
        mBannerSizes.add(mBannerSize);
    }

    public void setBannerSizeList(List<BannerAdSize> mBannerSizes) {
        // A null list makes loadInternal log an error and skip the request.
        this.mBannerSizes = mBannerSizes;
    }


    /**
     * 要求带用户行为
     *
     * @param userAction 用户行为
     */
    public void loadAdWithUserAction(String userAction) {
        if (mBannerAdManagerInternal != null) {
            mBannerAdManagerInternal.setUserAction(userAction);
        }
        loadAd();
    }

    public void loadAd() {
        // Mobile network use is always passed as false.
        loadInternal(false);
    }

    private void loadInternal(boolean canUseMobileNetwork) {
        // With no sizes, no request is sent and no failure callback fires; the error is only
        // logged.
        if (mBannerSizes == null || mBannerSizes.size() == 0) {
            MLog.e(TAG, "Please setAdSize or setAdSizeList!");
            return;
        }
        if (mBannerAdManagerInternal == null) {
            return;
        }
        mBannerAdManagerInternal.setExposeExtra("banner_ad_sizes", mBannerSizes);
        mBannerAdManagerInternal.requestAd(canUseMobileNetwork);
    }


    public boolean showAd(ViewGroup containerView) {
        if (mBannerAdManagerInternal == null) {
            return false;
        }
        // SHOW is reported even when registration then fails and false is returned.
        mBannerAdManagerInternal.reportEvent("SHOW");
        return mBannerAdManagerInternal.registerContainerView(containerView);
    }

    /**
     * Position codes follow BannerAdLayouts.createLayoutParams: -1 is custom with x and y in dp,
     * and 0 to 6 are presets. An invalid code throws here, on the calling thread, before anything
     * is posted.
     */
    public boolean showAd(final Activity activity, int position, int x, int y) {
        if (activity == null) {
            MLog.e(TAG, "Activity Is Null");
            return false;
        }
        final FrameLayout.LayoutParams layoutParams = BannerAdLayouts.createLayoutParams(activity, position, x, y);

        // View changes run on the UI thread. The method returns true as soon as the task is
        // posted, before the ad is bound, and the registration result is ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                viewGroup.setLayoutParams(layoutParams);
                // A view can have only one parent, so removing the frame first lets a repeated
                // showAd move or reposition it instead of throwing.
                ViewGroup parent = (ViewGroup) viewGroup.getParent();
                if (parent != null) {
                    parent.removeView(viewGroup);
                }
                activity.addContentView(viewGroup, layoutParams);

                mBannerAdManagerInternal.registerContainerView(viewGroup);

            }
        });
        return true;
    }

    public void hideBannerAd(final Activity activity) {
        if (activity == null) {
            MLog.e(TAG, "Activity Is Null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewGroup != null) {
                    // Only the frame's children are removed. The frame stays in the activity's
                    // content view, and the internal manager is untouched.
                    viewGroup.removeAllViews();
                }
            }
        });
    }

    public void setBannerAdCallback(final BannerAdCallback callback) {
        this.mBannerAdCallback = callback;
        // The same callback, or null, is also set on the internal manager as its extra object.
        mBannerAdManagerInternal.setExtraObject(callback);
    }

    /**
     * 用于查询广告位逻辑层是否开启
     *
     * @return 广告逻辑层开启返回true，否则返回false
     */
    public boolean isAdPositionOpen() {
        if (mBannerAdManagerInternal != null) {
            return mBannerAdManagerInternal.canLoadAds();
        }
        return false;
    }

    public void destroyAd() {
        // The callback is dropped first, so events raised during or after teardown are not
        // forwarded.
        setBannerAdCallback(null);
        if (mBannerAdManagerInternal != null) {
            mBannerAdManagerInternal.setPaidEventListener(null);
            mBannerAdManagerInternal.destroy();
        }
    }

    /**
     * Each listener method forwards its event unchanged when a callback is set; the sized
     * adLoaded(width, height) is never called from here.
     */
    @Override
    public void adLoaded() {
        if (mBannerAdCallback != null) {
            mBannerAdCallback.adLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mBannerAdCallback != null) {
            mBannerAdCallback.adFailedToLoad(errorCode);
        }
    }

    @Override
    public void adImpression(INativeAd ad) {
        if (mBannerAdCallback != null) {
            mBannerAdCallback.adImpression(ad);
        }
    }

    @Override
    public void adClicked(INativeAd ad) {
        if (mBannerAdCallback != null) {
            mBannerAdCallback.adClicked(ad);
        }
    }

    @Override
    public void adDisliked(INativeAd ad, int action) {
        if (mBannerAdCallback != null) {
            mBannerAdCallback.adDisliked(ad, action);
        }
    }

    public void setOnAdPaidEventListener(OnAdPaidEventListener listener) {
        // A null listener is ignored; destroyAd is the only shown path that clears it.
        if (listener != null && mBannerAdManagerInternal != null) {
            mBannerAdManagerInternal.setPaidEventListener(listener);
        }
    }
}
