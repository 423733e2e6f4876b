/*
 * Public entry point for one ad placement. It forwards almost every call to a
 * NativeAdManagerInternal created in the constructor, which does the loading, storage, readiness
 * checks and listener callbacks. The constructor swaps an Activity for its application context,
 * can register the built-in renderers, and sets the load tag. Getters run on the UI thread and
 * block the caller until the result is ready. The adSize value taken from LoadConfigBean decides
 * how many ads getAdList asks for. destroyAd removes both listeners before destroying the
 * controller, so the app gets no callbacks while the controller is torn down.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;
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
 * 原生广告管理器，主要负责广告加载，管理
 */
public class NativeAdManager {

    /**
     * 原生广告监听类,不论是列表、多个、单个原生广告加载都使用这里的接口
     */
    public interface NativeAdManagerListener {
        /**
         * 广告加载成功
         */
        void adLoaded();

        /**
         * 广告加载失败
         *
         * @param errorCode 广告加载失败错误码
         */
        void adFailedToLoad(int errorCode);

        /**
         * 广告点击回调
         *
         * @param ad 原生广告对象
         */
        void adClicked(INativeAd ad);

        /**
         * 广告展示回调
         *
         * @param ad 原生广告对象
         */
        void adImpression(INativeAd ad);

        /**
         * 广告不喜欢回调
         *
         * @param ad 原生广告对象
         */
        void adDisliked(INativeAd ad, int dislikeType);
    }

    /**
     * 使用多个广告加载方式的监听类
     */
    public interface NativeAdListManagerListener extends NativeAdManagerListener {
        /**
         * 广告加载成功的监听类
         *
         * @param size 获取的广告数量
         */

        void adLoaded(int size);

    }

    /**
     * Assigned only in the four-argument constructor and never reassigned in this class; every
     * other method reads it.
     */
    private NativeAdManagerInternal adController = null;
    /**
     * Starts at 1 and is overwritten by setLoadConfig. A config built with setNativeAdSize(3)
     * makes getAdList ask for 3. A config that never set a size gives 0, because the Builder's int
     * field defaults to 0.
     */
    private int adSize = 1;

    /**
     * 创建原生广告对象
     *
     * @param context  上下文对象
     * @param miPlacementId 广告放置位ID
     */
    public NativeAdManager(Context context, String miPlacementId) {
        // Same as the full constructor with no default renderers and a null load tag.
        this(context, miPlacementId, false, null);
    }

    public NativeAdManager(Context context, String miPlacementId, boolean usingDefaultRender) {
        this(context, miPlacementId, usingDefaultRender, null);
    }

    public NativeAdManager(Context context, String miPlacementId, String loadWhen) {
        this(context, miPlacementId, false, loadWhen);
    }

    /**
     * 创建原生广告对象
     *
     * @param context            上下文对象
     * @param miPlacementId      广告放置位ID
     * @param usingDefaultRender 是否使用默认渲染器
     * @param loadWhen           加载触发展示点描述
     */
    public NativeAdManager(Context context, String miPlacementId, boolean usingDefaultRender, String loadWhen) {
        // The long-lived controller is given the application context, so it does not keep the
        // Activity alive.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        adController = new NativeAdManagerInternal(context, miPlacementId);
        if (usingDefaultRender) {
            // Each renderer class name from AdRendererType is instantiated reflectively; a null
            // result is skipped, so missing renderers do not stop construction.
            for (String name : AdRendererType.getClassNames()) {
                AdRenderer renderer = Commons.createObject(name, AdRenderer.class);
                if (renderer != null) {
                    adController.registerRenderer(renderer);
                }
            }
        }
        // Called last, because setLoadWhen needs the controller that was just created; a null tag
        // is passed on as-is.
        setLoadWhen(loadWhen);
    }

    /**
     * 设置广告回收
     */
    public void destroyAd() {
        // The ad listener is cleared first, so the app receives no callbacks while the controller
        // is being destroyed.
        setNativeAdManagerListener(null);
        if (adController != null) {
            // The paid listener is cleared directly here because setOnAdPaidEventListener ignores
            // null and cannot remove it.
            adController.setPaidEventListener(null);
            adController.destroy();
        }
    }

    /**
     * 获取原生广告对象
     *
     * @return 广告对象
     */
    public INativeAd getAd() {
        // The lookup runs on the UI thread. A caller on a background thread waits until it
        // finishes, so calling this from a busy UI-bound context delays the result.
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<INativeAd>() {
            @Override
            public INativeAd call() {
                return adController != null ? adController.getAd() : null;
            }
        });
    }


    /**
     * 按指定的展示点获取原生广告对象
     *
     * @return 广告对象
     */

    public INativeAd getAd(final String whenTag) {
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<INativeAd>() {
            @Override
            public INativeAd call() {
                // whenTag is passed to the controller as the display point for the ad it selects.
                return adController != null ? adController.getAdWithViewWhen(whenTag) : null;
            }
        });
    }

    /**
     * 获取一个广告列表
     *
     * @return INativeAd 广告原始对象列表
     */
    public List<INativeAd> getAdList() {
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<List<INativeAd>>() {
            @Override
            public List<INativeAd> call() {
                // Reads adSize when the call runs, so the last setLoadConfig before this call
                // decides the count.
                return adController != null ? adController.getAdList(adSize) : null;
            }
        });
    }

    /**
     * 按指定的展示点获取广告列表
     *
     * @return INativeAd 广告原始对象列表
     */
    public List<INativeAd> getAdList(final String whenTag) {
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<List<INativeAd>>() {
            @Override
            public List<INativeAd> call() {
                // Uses the same adSize count as getAdList() but filtered by the display point
                // whenTag.
                return adController != null ? adController.getAdListWithViewWhen(adSize, whenTag) : null;
            }
        });
    }

    public AdView getAdView() {
        if (adController != null) {
            return adController.getAdView();
        } else {
            return null;
        }
    }

    /**
     * 获取关于广告的一些额外的信息
     */
    public String getExtraInfo(String infoType) {
        // Answered by the AdConfigManager singleton, not by this placement's controller, so it
        // does not depend on this manager's state.
        return AdConfigManager.getInstance().getExtraInfo(infoType);
    }

    /**
     * 获取广告源是否进行多广告加载
     */
    public boolean getIsCarousel() {
        // Returns false when no controller exists.
        return adController != null ? adController.isMultiLoad() : false;
    }

    /**
     * 广告位是否开启
     */
    public boolean isAdPositionOpen() {
        // Returns false when no controller exists, so the position reads as closed.
        return adController != null ? adController.canLoadAds() : false;
    }

    /**
     * 广告是否已准备好
     *
     * @return true 已准备好，false反之
     */
    public boolean isReady() {
        // The check is made with trigger type READY_TYPE_DEVELOPER (1); the controller's
        // handleLoadTrigger returns the answer.
        return isReadyInternal(NativeAdManager.READY_TYPE_DEVELOPER);
    }

    /**
     * 主要进行刷新广告操作
     */
    public void loadAd() {
        loadAd(null);
    }

    /**
     * 主要进行刷新广告操作
     */
    public void loadAdWithUserAction(String userAction) {
        // The user action is stored before loading so that the load request can use it; a null
        // controller skips only this step.
        NativeAdManagerInternal internal = adController;
        if (internal != null) {
            internal.setUserAction(userAction);
        }
        loadAd(null);
    }

    public void preloadAd() {
        preloadAd(null);
    }

    public void loadAd(String tag1) {
        // A normal load passes false as the reload flag; preloadAd passes true.
        loadAdInternal(false, tag1);
    }

    public void preloadAd(String tag1) {
        loadAdInternal(true, tag1);
    }

    public void registerAdRenderer(AdRenderer renderer) {
        adController.registerRenderer(renderer);

    }

    /**
     * 设置不允许加载的广告类型
     *
     * @param disableTypes 不允许加载的广告类型
     */
    public void setDisableAdType(List<String> disableTypes) {
        NativeAdManagerInternal internal = adController;
        if (internal != null) {
            internal.addDisabledTypes(disableTypes);
        }
    }

    /**
     * 设置额外的配置参数
     */
    public void setLoadConfig(LoadConfigBean loadConfigParams) {
        // A null config leaves adSize unchanged but is still passed on to the controller.
        if (loadConfigParams != null) {
            adSize = loadConfigParams.adSize;
        }

        if (adController != null) {
            adController.setLoadConfig(loadConfigParams);
        }
    }

    /**
     * 设置自定义配置参数，不再生效
     */
    @Deprecated
    public void setLoadParams(AdLoadParams adLoadParams) {
    }

    public void setLoadWhen(String loadWhen) {
        NativeAdManagerInternal internal = adController;
        if (internal != null) {
            internal.setLoadWhen(loadWhen);
        }
    }

    public void setNativeAdManagerListener(NativeAdManagerListener listener) {
        if (adController != null) {
            adController.setAdListener(listener);
        }
    }

    public void setOnAdPaidEventListener(OnAdPaidEventListener listener) {
        // A null listener is ignored here; only destroyAd removes one.
        if (listener != null && adController != null) {
            adController.setPaidEventListener(listener);
        }
    }

    private boolean isReadyInternal(int triggerType) {
        if (adController != null) {
            // The trigger type tells the controller who asked; this class passes only
            // READY_TYPE_DEVELOPER.
            return adController.handleLoadTrigger(triggerType);
        } else {
            return false;
        }
    }

    private void loadAdInternal(boolean reload, String tag1) {
        if (adController != null) {
            // The request is asynchronous; results arrive through the listener set with
            // setNativeAdManagerListener.
            adController.requestAdAsync(reload, tag1);
        }
    }


    /**
     * 指定view 是否ready
     */
    public boolean isReady(String viewWhen) {
        NativeAdManagerInternal internal = adController;
        if (internal != null) {
            // The view tag stays stored on the controller, so it also affects later readiness
            // checks and loads that do not pass one.
            internal.setViewWhen(viewWhen);
        }
        return isReadyInternal(READY_TYPE_DEVELOPER);
    }

    /**
     * Trigger types for handleLoadTrigger; this class uses only READY_TYPE_DEVELOPER, and the
     * other two are public for callers elsewhere.
     */
    public static final int READY_TYPE_DEVELOPER = 1;
    public static final int READY_TYPE_INVOKE_SHOW = 2;
    public static final int READY_TYPE_CHECK = 3;
}
