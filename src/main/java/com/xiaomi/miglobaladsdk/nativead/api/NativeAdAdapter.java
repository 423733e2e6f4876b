/*
 * Abstract base for ad-channel adapters. Subclasses load ads in loadNativeAd and report the result
 * by calling the protected notify methods. Each notify method hands its event to the one
 * registered NativeAdapterListener. Successes run on ThreadHelper's cached executor and failures
 * on the UI thread, so the listener must handle callbacks from both. Because the listener is read
 * only when the queued task runs, clearing it after the notify call drops the event silently.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.MiAdError;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 广告加载接口类，所有广告渠道都需要实现此接口
 */
public abstract class NativeAdAdapter {


    /**
     * Callbacks from this class fill in only some arguments: a list, a single ad, or an error
     * code.
     */
    public interface NativeAdapterListener {
        void onAdapterLoaded(List<INativeAd> ads);

        void onAdapterLoadedAddPool(List<INativeAd> ads);

        void onAdapterLoaded(INativeAd ad);

        /**
         * When called from this class, ads, message and outParameters are always null and only
         * errorCode carries information.
         */
        void onAdapterFailed(List<INativeAd> ads, String errorCode, String message, String outParameters);
    }


    /**
     * Holds the one current receiver of events. It is replaced by the setter and set to null by
     * removeAdapterListener, and it is read from worker and UI threads.
     */
    private NativeAdapterListener adapterListener;

    public NativeAdAdapter() {
    }


    /**
     * 每个广告adapter需要实现此方法，进行广告加载
     *
     * @param context  上下文信息
     * @param keyDatas 配置信息
     */
    public abstract void loadNativeAd(final Context context,
                                      final Map<String, Object> keyDatas);

    /**
     * 广告渠道唯一标识。其他人不应该重复使用
     */
    public abstract String getAdKeyType();

    /**
     * 上报使用的包名
     */
    public abstract String getReportPkgName(String alpOpenId);

    /**
     * 上报使用的资源值
     */
    public abstract int getReportRes(String alpOpenId);


    /**
     * 返回每个渠道广告默认请求个数
     */
    public int getDefaultLoadNum() {
        // A channel that wants more ads per request overrides this; the base requests one.
        return 1;
    }

    /**
     * 返回每个渠道广告默认有效时长
     */
    public abstract long getDefaultCacheTime();

    /**
     * 错误码映射
     */
    public int getAdErrorCode(Object errorCode) {
        // The base maps every error object to 0; channels override this to translate their own
        // codes.
        return 0;
    }

    /**
     * Returns true only for a non-null map whose "placementid" entry is a non-empty String. A
     * missing key, a null value or an empty string gives false, and a non-String value throws
     * ClassCastException, which is caught and also gives false.
     */
    protected boolean extrasAreValid(Map<String, Object> serverExtras) {
        try {
            if (serverExtras != null && serverExtras.containsKey("placementid")) {
                final String pkgSign = (String) serverExtras.get("placementid");
                return !TextUtils.isEmpty(pkgSign);
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void removeAdapterListener() {
        MLog.d("NativeAdAdapter", "removeAdapterListener");
        // After this, tasks that are already queued find a null listener and deliver nothing.
        setNativeAdAdapterListener(null);
    }

    public void setNativeAdAdapterListener(NativeAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * 通知成功获取一个广告
     */
    protected void notifyNativeAdLoaded(final INativeAd ad) {
        // The single-ad success is delivered off the UI thread, on the cached executor.
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdAdapter", "notifyNativeAdLoaded") {
            @Override
            public void execute() {
                dispatchEvent("key_load_ad", ad, null, "", null, null);
            }
        });

    }

    /***
     * 通知异步加载广告失败
     */
    protected void notifyNativeAdFailed(final String errorCode) {
        // Failures are delivered on the UI thread, unlike the success paths.
        ThreadHelper.runOnUiThread(new ThrowableCaughtRunnable("NativeAdAdapter", "notifyNativeAdFailed") {
            @Override
            protected void execute() {
                dispatchEvent("key_failed", null, null, errorCode, null, null);
            }
        });

    }


    /**
     * 通知成功获取多个广告
     */
    protected void notifyNativeAdLoaded(final List<INativeAd> ads) {

        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdAdapter", "notifyNativeAdLoaded.list") {
            @Override
            public void execute() {

                // An empty or null result counts as no fill. The failure is posted again to the UI
                // thread with MiAdError.NO_FILL_ERROR as a string, so the listener never gets
                // onAdapterLoaded with an empty list.
                if (ads == null || ads.isEmpty()) {
                    notifyNativeAdFailed(String.valueOf(MiAdError.NO_FILL_ERROR));
                    return;
                }
                dispatchEvent("key_load_ads", null, ads, "", null, null);
            }
        });

    }


    /**
     * 通知成功获取一个广告
     */
    protected void notifyNativeAdLoaded(final INativeAd ad, boolean isAdPool) {
        // A true isAdPool goes to the plain single-ad callback. A false value wraps the ad in a
        // one-element list and sends it to onAdapterLoadedAddPool.
        if (isAdPool) {
            notifyNativeAdLoaded(ad);
        } else {
            ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdAdapter", "notifyNativeAdLoaded.list") {
                @Override
                public void execute() {
                    // This path skips dispatchEvent and reads the field directly, so a listener
                    // cleared before the task runs drops the ad.
                    if (adapterListener != null) {
                        List<INativeAd> ads = new ArrayList<>();
                        ads.add(ad);
                        adapterListener.onAdapterLoadedAddPool(ads);
                    }
                }
            });
        }

    }

    private void dispatchEvent(String eventName, INativeAd ad, List<INativeAd> ads,
                               String errorCode, String message, String outParameters) {
        // Copying the field once means a concurrent setNativeAdAdapterListener(null) cannot turn
        // into a NullPointerException between the check and the call.
        NativeAdapterListener listener = adapterListener;
        if (listener == null) {
            return;
        }
        // Only the three internal event names are handled; any other name does nothing.
        if ("key_load_ads".equals(eventName)) {
            listener.onAdapterLoaded(ads);
        } else if ("key_load_ad".equals(eventName)) {
            listener.onAdapterLoaded(ad);
        } else if ("key_failed".equals(eventName)) {
            listener.onAdapterFailed(ads, errorCode, message, outParameters);
        }
    }

    /**
     * 广告加载管理器调用getAdList方法获取的时候，调用此方法
     */
    public List<INativeAd> getAdListForLocal(final String miPlacementId, final String dspPlacementId, final int adNum) {
        // The base has no local cache, so it returns the immutable empty list; callers must not
        // add to it.
        return Collections.emptyList();
    }

    public Const.AdType getAdType() {
        return Const.AdType.NATIVE;
    }

    /**
     * Lifecycle hooks do nothing by default; channels with players or views override them.
     */
    public void handleOnResume() {

    }

    public void handleOnPause() {

    }
}
