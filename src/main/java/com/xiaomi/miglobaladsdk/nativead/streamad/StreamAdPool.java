/*
 * Keeps a small cache of native ads, fetching one when the cache is empty and dropping loaded ads
 * whose titles match recent ones. The load listener built in the constructor drains the manager's
 * ads until one passes isRepetitive, adds it, and notifies adsAvailableListener. On a failed load
 * it posts replenishTask with a delay that grows through retryIntervals. Before loading,
 * replenishCache checks the shared flags loading, retryCount and retryScheduled together with the
 * ads list.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 注意：该类已经废弃，不建议接入方使用！
 */
@Deprecated
public class StreamAdPool {
    /**
     * Called from the load listener when the ads list has just reached exactly one entry.
     */
    interface AdsAvailableListener {
        void onAdsAvailable();
    }
    // 指定广告标题去重间隔
    private int allowAdRepeatInterval = 0;

    /**
     * Titles of recently accepted ads, oldest at the head; isRepetitive keeps it at no more than
     * allowAdRepeatInterval entries.
     */
    private Queue<String> adTitleQueue = new LinkedList<>();
    /**
     * not-empty only.
     */
    static final int[] retryIntervals = new int[]{
        1 * 1000,
        3 * 1000,
        5 * 1000,
        25 * 1000,
        1 * 60 * 1000,
        5 * 60 * 1000,
    };

    /**
     * Zero means no retry delay; values 1 to retryIntervals.length pick retryIntervals[retryCount
     * - 1] in getRetryTime.
     */
    int retryCount;
    /**
     * Set when a delayed retry is posted and cleared by replenishTask just before it reloads.
     */
    boolean retryScheduled;
    /**
     * True while a loadAd call is in flight, so replenishCache does not start a second one.
     */
    boolean loading;

    @Nullable
    private NativeAdManager adManager;
    @Nullable
    private AdsAvailableListener adsAvailableListener;
    @Nullable
    private INativeAd.IOnAdDislikedListener adDislikedListener;
    @NonNull
    private final List<INativeAd> ads;
    @NonNull
    private final Handler handler;
    @NonNull
    private final Runnable replenishTask;
    @NonNull
    private final AdRendererRegistry rendererRegistry;

    /**
     * Starts with an empty list of capacity one, a Handler on the current thread's looper and a
     * new renderer registry.
     */
    StreamAdPool() {
        this(new ArrayList<INativeAd>(1), new Handler(), new AdRendererRegistry());
    }

    @Nullable
    public AdRenderer getAdRendererForViewType(int viewType) {
        return rendererRegistry.getAdRendererForViewType(viewType);
    }

    public int getViewTypeForAd(INativeAd ad) {
        return rendererRegistry.getViewTypeForAd(ad);
    }

    /**
     * A value of 0 or 1 turns title de-duplication off, because isRepetitive returns false for
     * anything up to 1.
     */
    public void setAllowAdRepeatInterval(@NonNull int allowAdRepeatInterval) {
        this.allowAdRepeatInterval = allowAdRepeatInterval;
        MLog.d("StreamAd_StreamAdPool", "isRepetitive: set mAllowAdRepeatInterval=" + allowAdRepeatInterval);
    }

    StreamAdPool(@NonNull List<INativeAd> ads, @NonNull Handler handler,
                 @NonNull AdRendererRegistry rendererRegistry) {
        this.ads = ads;
        this.handler = handler;
        this.replenishTask = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before replenishCache so the state no longer shows a pending
                // retry when the new load starts.
                retryScheduled = false;
                replenishCache();
            }
        };
        this.rendererRegistry = rendererRegistry;

        NativeAdManager.NativeAdManagerListener nativeAdManagerListener = new NativeAdManager.NativeAdManagerListener() {
            @Override
            public void adLoaded() {
                if (adManager == null) {
                    return;
                }
                loading = false;
                resetRetries();//加载完成，重置重试次数、重试间隔
                INativeAd nativeAd;
                // Repetitive ads are taken from the manager and dropped, and the loop stops at the
                // first acceptable one, so each load adds at most one ad.
                while ((nativeAd = adManager.getAd()) != null) {
                    MLog.i("StreamAd_StreamAdPool", "onAdLoaded & getAd(): " + nativeAd + ", " + nativeAd.getAdTitle());
                    if (!isRepetitive(nativeAd)) {
                        ads.add(nativeAd);
                        MLog.i("StreamAd_StreamAdPool", "onAdLoaded & not Repetitive: "
                            + nativeAd.getAdTypeName() + ", " + nativeAd.getAdTitle());
                        break;
                    }
                }
                // Listeners are told only when the list goes from empty to one ad, not on every
                // load.
                if (ads.size() == 1 && adsAvailableListener != null) {
                    adsAvailableListener.onAdsAvailable();
                }
                // When an ad was just added, this returns at once because the list is no longer
                // empty; it only reloads if every drained ad was repetitive.
                replenishCache();
            }

            @Override
            public void adFailedToLoad(int errorCode) {
                MLog.i("StreamAd_StreamAdPool", "onAdFailedToLoad errorCode: " + errorCode);
                loading = false;
                //重试次数达到上限，重置重试次数、重试间隔
                if (retryCount >= retryIntervals.length) {
                    resetRetries();
                } else {
                    // 重试次数小于最大重试次数，重试次数+1
                    advanceRetry();
                    retryScheduled = true;
                    // Trace: a first failure moves retryCount from 0 to 1 and waits 1000 ms; the
                    // sixth waits 5 minutes; the seventh finds retryCount equal to 6, resets it to
                    // 0 and schedules nothing.
                    handler.postDelayed(replenishTask, getRetryTime());
                }
            }

            @Override
            public void adImpression(INativeAd ad) {
            }

            @Override
            public void adClicked(INativeAd ad) {
            }

            @Override
            public void adDisliked(INativeAd ad, int which) {
                // Dislike events go straight to the external listener, which may be null.
                if (adDislikedListener != null) {
                    adDislikedListener.onAdDisliked(ad, which);
                }
            }
        };
        resetRetries();
    }

    // 判断广告标题是否与近期广告重复
    boolean isRepetitive(INativeAd ad) {
        // 指定重复间隔不大于1时，不进行内容去重，允许总是回传重复的
        if (allowAdRepeatInterval <= 1) {
            MLog.d("StreamAd_StreamAdPool", "isRepetitive: allow Repetitive, always return false!");
            return false;
        }

        String adTitle = ad.getAdTitle();

        // 进行Null验证
        if (adTitle == null) {
            MLog.d("StreamAd_StreamAdPool", "isRepetitive: adTitle is null!");
            // A null title counts as repetitive, so adLoaded drops the ad rather than caching it.
            return true;
        }

        // 队列为空时直接记录标题
        if (adTitleQueue.size() == 0) {
            MLog.d("StreamAd_StreamAdPool", "isRepetitive: mAdTitleQueue.size() == 0, return false.");
            adTitleQueue.offer(adTitle);
            return false;
        }

        // size>=mAllowAdRepeatInterval时，偏移队列头数据
        if (adTitleQueue.size() >= allowAdRepeatInterval) {
            MLog.d("StreamAd_StreamAdPool", "isRepetitive: mAdTitleQueue.size() == mAllowAdRepeatInterval, poll it!");
            // The oldest title is removed before the check, so a new ad is compared with only the
            // latest interval minus one titles; with interval 3 and queue [A,B,C], a new A drops
            // A, is not found, and the queue becomes [B,C,A].
            adTitleQueue.poll();
        }

        // When the ad is a repeat, the head has still been polled, so the queue shrinks by one.
        if (isRepetitiveInternal(ad)) {
            return true;
        }

        adTitleQueue.offer(adTitle);
        return false;
    }

    // 判断队列中是否已经存在同名广告
    boolean isRepetitiveInternal(INativeAd ad) {
        String adTitle = ad.getAdTitle();

        // 遍历队列查找是否有和当前Title相同的广告
        Iterator<String> iterator = adTitleQueue.iterator();
        String mapAdTitle;
        while(iterator.hasNext()) {
            mapAdTitle = iterator.next();
            MLog.d("StreamAd_StreamAdPool", "isRepetitiveInternal: comparing with adTitle=" + mapAdTitle);
            // Titles must match exactly, case included.
            if (adTitle.equals(mapAdTitle)) {
                MLog.d("StreamAd_StreamAdPool", "isRepetitiveInternal: already has an ad with the same title, return true.");
                return true;
            }
        }

        MLog.d("StreamAd_StreamAdPool", "isRepetitiveInternal: there are no identical ad, return false");
        return false;
    }

    void resetRetries() {
        retryCount = 0;
    }

    void advanceRetry() {
        // Stops at retryIntervals.length, the last index that getRetryTime can use.
        if (retryCount < retryIntervals.length) {
            retryCount = retryCount + 1;
        }
    }

    void replenishCache() {
        // 正在加载、NativeAdManager不存在、已有缓存广告时
        if (loading || adManager == null || ads.size() >= 1) {
            return;
        }

        // The flag is set before loadAd so a callback that runs during the call sees the load as
        // in progress.
        loading = true;
        MLog.i("StreamAd_StreamAdPool", "------------------------------------------------------------------------");
        MLog.i("StreamAd_StreamAdPool", "replenishCache: CurrentRetries=" + retryCount + ", RetryTime=" + getRetryTime());
        adManager.loadAd();
    }

    int getRetryTime() {
        // Brings an out-of-range count back to the last interval so the array lookup below stays
        // in bounds.
        if (retryCount > retryIntervals.length) {
            retryCount = retryIntervals.length;
        }

        if (retryCount == 0) {
            return 0;
        } else {
            // For example, retryCount 3 returns retryIntervals[2], which is 5000 ms.
            return retryIntervals[retryCount - 1];
        }
    }
}
