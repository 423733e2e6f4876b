package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.loader.AdRendererType;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.view.AdView;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.concurrent.Callable;

import ads.nativead.NativeAdManagerInternal;

import model.AdConfigManager;

/**
 * 自研二方系接口，根据适配此接口应用广告接入.
 */
public class CustomAdManager {
    /**
     * listener to notify ads event from CustomAdManager.
     */
    public interface CustomAdManagerListener {
        void adFailedToLoad(int errorCode);

        void adImpression(ICustomAd ad);

        void adDisliked(ICustomAd ad, int option);

        void adClicked(ICustomAd ad);

        void adLoaded();
    }

    /**
     * Created only in the constructors and never set to null here; the null checks guard every
     * call anyway.
     */
    private NativeAdManagerInternal nativeAdLoader = null;
    /**
     * Number of ads requested by getAdList; it stays 1 until setLoadConfig supplies a config.
     */
    private int adSize = 1;
    /**
     * Trigger types passed to handleLoadTrigger; the public isReady methods always use
     * READY_TYPE_DEVELOPER.
     */
    public static final int READY_TYPE_DEVELOPER = 1;
    public static final int READY_TYPE_INVOKE_SHOW = 2;
    public static final int READY_TYPE_CHECK = 3;

    /**
     * init adLoader.
     *
     * @param context the context of the application
     * @param positionId the placement id of ad
     * @hide
     */
    public CustomAdManager(Context context, String positionId) {
        this(context, positionId, null);
    }

    /**
     * init adLoader.
     *
     * @param context the context of the application
     * @param positionId the placement id of ad
     * @param loadWhen the loadWhen of ad
     */
    public CustomAdManager(Context context, String positionId, String loadWhen) {
        nativeAdLoader = new NativeAdManagerInternal(context, positionId);
        setLoadWhen(loadWhen);
    }

    /**
     * init adLoader.
     *
     * @param context the context of the application
     * @param positionId the placement id of ad
     * @param enableAudio whether to register the known stream ad renderers
     * @param loadWhen the loadWhen of ad
     * @hide
     */
    public CustomAdManager(Context context, String positionId, boolean enableAudio, String loadWhen) {
        nativeAdLoader = new NativeAdManagerInternal(context, positionId);
        if (enableAudio) {
            // Renderers are created by class name; missing ones are skipped
            for (String rendererClassName : AdRendererType.getClassNames()) {
                AdRenderer renderer = Commons.createObject(rendererClassName, AdRenderer.class);
                if (renderer != null) {
                    nativeAdLoader.registerRenderer(renderer);
                }
            }
        }
        // loadWhen is applied after the renderers are registered, and null is passed through as
        // is.
        setLoadWhen(loadWhen);
    }

    /**
     * 预加载广告业务数据.
     */
    public void preloadAd() {
        preloadAd(null);
    }

    /**
     * use to preload ad.
     *
     * @param viewWhen the load when of ad
     */
    public void preloadAd(String viewWhen) {
        requestAd(true, viewWhen);
    }

    /**
     * 请求undefine业务广告.
     */
    public void loadAd() {
        loadAd(null);
    }

    /**
     * 设置用户行为并请求广告.
     *
     * @param userAction 用户行为
     */
    public void loadAdWithUserAction(String userAction) {
        if (nativeAdLoader != null) {
            // The user action is stored before the load starts, so this request
            // carries it.
            nativeAdLoader.setUserAction(userAction);
        }
        loadAd(null);
    }

    /**
     * loadAd use to load ad;.
     *
     * @param viewWhen the load when of ad
     */
    public void loadAd(String viewWhen) {
        requestAd(false, viewWhen);
    }

    /**
     * 设置load when条件.
     *
     * @param when 指定采用的指定的时机加载广告
     */
    public void setLoadWhen(String when) {
        if (nativeAdLoader != null) {
            nativeAdLoader.setLoadWhen(when);
        }
    }

    /**
     * Preload and normal load share this path and differ only by the isPreload flag; both are
     * asynchronous.
     */
    private void requestAd(final boolean isPreload, final String viewWhen) {
        if (nativeAdLoader != null) {
            nativeAdLoader.requestAdAsync(isPreload, viewWhen);
        }
    }

    /**
     * set default load parameters at AdLoader.
     *
     * @param adLoadParams AdLoadParams.
     * @deprecated 请用setLoadConfig替换
     */
    @Deprecated
    public void setLoadParams(AdLoadParams adLoadParams) {

    }

    /**
     * use to get native ad.
     *
     * @return native ad
     */
    public ICustomAd getAd() {
        if (nativeAdLoader == null) {
            return null;
        }
        // The cast assumes the loader only yields ICustomAd instances; any other INativeAd makes
        // it throw ClassCastException.
        return (ICustomAd) nativeAdLoader.getAd();
    }

    /**
     * use to get native ad.
     *
     * @param viewWhen the view when of ad
     * @return native ad
     */
    public ICustomAd getAd(String viewWhen) {
        if (nativeAdLoader == null) {
            return null;
        }
        return (ICustomAd) nativeAdLoader.getAdWithViewWhen(viewWhen);
    }

    /**
     * get adlist.
     *
     * @return native ad list
     */
    public List<INativeAd> getAdList() {
        // Runs on the UI thread and blocks the caller until done; the result may be null when
        // there is no loader.
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<List<INativeAd>>() {
                    public List<INativeAd> call() {
                        if (nativeAdLoader != null) {
                            return nativeAdLoader.getAdList(adSize);
                        } else {
                            return null;
                        }
                    }
                }
        );
    }

    /**
     * use to get ad list.
     *
     * @param viewWhen the view when of ad
     * @return native ad list
     */
    public List<INativeAd> getAdList(String viewWhen) {
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<List<INativeAd>>() {
                    public List<INativeAd> call() {
                        if (nativeAdLoader != null) {
                            return nativeAdLoader.getAdListWithViewWhen(adSize, viewWhen);
                        } else {
                            return null;
                        }
                    }
                }
        );
    }

    /**
     * 设置广告事件回调.
     *
     * @param managerListener 广告事件回调接口
     */
    public void setNativeAdManagerListener(final CustomAdManagerListener managerListener) {
        if (nativeAdLoader != null) {
            // Wraps the app listener and casts each INativeAd to ICustomAd; a null managerListener
            // installs a wrapper that drops every event.
            nativeAdLoader.setAdListener(new NativeAdManager.NativeAdManagerListener() {
                @Override
                public void adLoaded() {
                    if (managerListener != null) {
                        managerListener.adLoaded();
                    }
                }

                @Override
                public void adFailedToLoad(int i) {
                    if (managerListener != null) {
                        managerListener.adFailedToLoad(i);
                    }
                }

                @Override
                public void adClicked(INativeAd ad) {
                    if (managerListener != null) {
                        managerListener.adClicked((ICustomAd) ad);
                    }
                }

                @Override
                public void adImpression(INativeAd ad) {
                    if (managerListener != null) {
                        managerListener.adImpression((ICustomAd) ad);
                    }
                }

                @Override
                public void adDisliked(INativeAd ad, int reason) {
                    if (managerListener != null) {
                        managerListener.adDisliked((ICustomAd) ad, reason);
                    }
                }

            });
        }
    }

    /**
     * 设置广告加载配置.
     *
     * @param loadConfigBean 广告加载配置，其中adSize为广告填充屏数
     */
    public void setLoadConfig(LoadConfigBean loadConfigBean) {
        // A null config keeps the current adSize but is still handed to the loader.
        if (loadConfigBean != null) {
            adSize = loadConfigBean.adSize;
        }
        if (nativeAdLoader != null) {
            nativeAdLoader.setLoadConfig(loadConfigBean);
        }
    }

    /**
     * 获取广告平台任意拓展信息.
     *
     * @param tag Extra信息标签
     * @return Extra信息
     */
    public String getExtraInfo(String tag) {
        return AdConfigManager.getInstance().getExtraInfo(tag);
    }

    /**
     * 判断当前广告位的广告是否准备就绪.
     *
     * @return true or false
     */
    public boolean isReady() {
        return checkReady(READY_TYPE_DEVELOPER);
    }

    /**
     * 判断当前广告位的广告是否准备就绪.
     *
     * @param viewWhen 该条件与业务加在时机有关
     * @return true or false
     */
    public boolean isReady(String viewWhen) {
        if (nativeAdLoader != null) {
            // Sets viewWhen on the loader as a side effect, so it stays in place for later calls.
            nativeAdLoader.setViewWhen(viewWhen);
        }
        return checkReady(READY_TYPE_DEVELOPER);
    }


    /**
     * 屏蔽某些广告类型.
     *
     * @param adTypeList 待屏蔽的广告类型表
     */
    public void setDisableAdType(List<String> adTypeList) {
        if (nativeAdLoader != null) {
            nativeAdLoader.addDisabledTypes(adTypeList);
        }
    }

    /**
     * 判断广告位是否打开.
     *
     * @return 如果该广告位被关闭，则返回false
     */
    public boolean isAdPositionOpen() {
        if (nativeAdLoader != null) {
            return nativeAdLoader.canLoadAds();
        }
        return false;
    }

    /**
     * 判断实际展现广告的类型，是否为轮播大图.
     *
     * @return 如果当次为轮播，则返回true
     */
    public boolean getIsCarousel() {
        if (nativeAdLoader != null) {
            return nativeAdLoader.isMultiLoad();
        }
        return false;
    }

    /**
     * 销毁所有接口.
     */
    public void destroyAd() {
        if (nativeAdLoader != null) {
            // The paid listener is cleared before destroy so that no price callback reaches the
            // app during teardown.
            nativeAdLoader.setPaidEventListener(null);
            nativeAdLoader.destroy();
        }
    }

    /**
     * 设置广告价格变更回调
     *
     * @param onAdPaidEventListener 广告价格变更回调，为null时忽略
     */
    public void setOnAdPaidEventListener(OnAdPaidEventListener onAdPaidEventListener) {
        // Passing null does not clear a listener already set; only destroyAd clears it.
        if (onAdPaidEventListener != null && nativeAdLoader != null) {
            nativeAdLoader.setPaidEventListener(onAdPaidEventListener);
        }
    }

    /**
     * 获取广告广告视图
     *
     * @return 广告视图，未初始化时为null
     */
    public AdView getAdView() {
        if (nativeAdLoader == null) {
            return null;
        }
        return nativeAdLoader.getAdView();
    }


    private boolean checkReady(int type) {
        if (nativeAdLoader != null) {
            return nativeAdLoader.handleLoadTrigger(type);
        } else {
            return false;
        }
    }
}
