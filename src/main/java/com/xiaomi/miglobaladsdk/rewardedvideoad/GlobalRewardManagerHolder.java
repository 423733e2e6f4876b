/*
 * Keeps one rewarded-video ad manager per tag id for the whole process, paired with one observable
 * that rebroadcasts that manager's callbacks as RewardState values to every registered Observer.
 * getAdManager and addObserver both create the pair on first use and store it in two maps that are
 * filled and emptied together, so observers can subscribe before anyone asks for the manager.
 * Where both map locks are held, the manager map is always locked first. destroyManager tears both
 * entries down, so the next request starts fresh.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.xiaomi.teg.config.AppContextProvider;

/**
 * 激励广告全局管理类。功能：维护RewardedVideoAdManager对象，保证一个tagid有且仅有一个激励广告控制对象
 */
public enum GlobalRewardManagerHolder {
    INSTANCE;

    private static final String TAG = "GlobalRewardManagerHolder";

    /**
     * Keyed by tag id, and kept in step with the observable map: entries are put and removed
     * together under the same two locks.
     */
    private final Map<String, RewardedVideoAdManager> mRewardedVideoAdManagerMap = new HashMap<>();
    private final Map<String, RewardStateObservable> mRewardedVideoObservableMap = new HashMap<>();


    /**
     * 创建激励广告对象，并将其回调转发给对应的被观察者
     */
    private RewardedVideoAdManager createRewardedVideoAdManager(String tagId,
                                                                RewardStateObservable rewardStateObservable, String loadWhen) {
        // The manager is built on the application context from AppContextProvider rather than on a
        // caller's context. loadWhen may be null, as it is when the one-argument getAdManager is
        // used.
        RewardedVideoAdManager rewardedVideoAdManager = new RewardedVideoAdManager(AppContextProvider.getContext(), tagId, loadWhen);
        // Each callback method below only logs and turns its event into a RewardState for this tag
        // id's observable. The ad argument is dropped and the int reason codes are only logged, so
        // observers never receive them.
        rewardedVideoAdManager.setRewardedVideoAdCallback(new RewardedVideoAdCallback() {
            @Override
            public void adClicked(INativeAd nativeAd) {
                MLog.d(TAG, "adClicked");
                rewardStateObservable.dispatch(RewardState.CLICK);
            }

            @Override
            public void adDisliked(INativeAd nativeAd, int i) {
                MLog.d(TAG, "AdDisliked" + i);
                rewardStateObservable.dispatch(RewardState.DISLIKE);
            }

            @Override
            public void adFailedToLoad(int i) {
                MLog.d(TAG, "adFailedToLoad:" + i);
                rewardStateObservable.dispatch(RewardState.FAIL);
            }

            @Override
            public void adImpression(INativeAd nativeAd) {
                MLog.d(TAG, "adImpression");
                rewardStateObservable.dispatch(RewardState.IMPRESSION);
            }

            @Override
            public void adLoaded() {
                MLog.d(TAG, "adLoaded");
                rewardStateObservable.dispatch(RewardState.LOADED);
            }

            @Override
            public void onAdCompleted() {
                MLog.d(TAG, "onAdCompleted");
                rewardStateObservable.dispatch(RewardState.COMPLETED);
            }

            @Override
            public void onAdDismissed() {
                MLog.d(TAG, "onAdDismissed");
                rewardStateObservable.dispatch(RewardState.DISMISS);
            }

            @Override
            public void onAdRewarded() {
                MLog.d(TAG, "onAdRewarded");
                rewardStateObservable.dispatch(RewardState.REWARDED);
            }

            @Override
            public void onAdStarted() {
                MLog.d(TAG, "onAdStarted");
                rewardStateObservable.dispatch(RewardState.START);
            }
        });
        return rewardedVideoAdManager;
    }

    /**
     * getAdManager的快捷方法
     */
    public RewardedVideoAdManager getAdManager(@NonNull String tagId) {
        return getAdManager(tagId, null);
    }

    /**
     * 获取当前tagId的激励广告控制器，不存在时创建
     *
     * @param tagId    广告位id
     * @param loadWhen 请求时机
     */
    public RewardedVideoAdManager getAdManager(@NonNull String tagId,
                                               String loadWhen) {
        synchronized (mRewardedVideoAdManagerMap) {
            synchronized (mRewardedVideoObservableMap) {
                // An existing manager is returned unchanged, so loadWhen only takes effect on the
                // call that creates the manager for this tag id.
                RewardedVideoAdManager rewardedVideoAdManager = mRewardedVideoAdManagerMap.get(tagId);
                if (rewardedVideoAdManager != null) {
                    return rewardedVideoAdManager;
                }
                // The observable is created first because the callback built in
                // createRewardedVideoAdManager captures it. Both objects are then stored under the
                // same tag id.
                RewardStateObservable rewardStateObservable = new RewardStateObservable();
                rewardedVideoAdManager = createRewardedVideoAdManager(tagId, rewardStateObservable, loadWhen);
                mRewardedVideoAdManagerMap.put(tagId, rewardedVideoAdManager);
                mRewardedVideoObservableMap.put(tagId, rewardStateObservable);
                return rewardedVideoAdManager;
            }
        }
    }

    /**
     * 销毁此tagId对应的广告控制器及其观察者
     */
    public void destroyManager(@NonNull String tagId) {
        synchronized (mRewardedVideoAdManagerMap) {
            synchronized (mRewardedVideoObservableMap) {
                RewardedVideoAdManager rewardedVideoAdManager = mRewardedVideoAdManagerMap.get(tagId);
                if(rewardedVideoAdManager != null){
                    // destroyAd detaches the forwarding callback before destroying the internal
                    // manager, so this observable receives no further events.
                    rewardedVideoAdManager.destroyAd();
                    mRewardedVideoAdManagerMap.remove(tagId);
                }
                RewardStateObservable observable = mRewardedVideoObservableMap.get(tagId);
                if(observable != null){
                    // Existing observers are dropped along with the observable, so subscribers
                    // must call addObserver again once a new manager exists for this tag id.
                    observable.deleteObservers();
                    mRewardedVideoObservableMap.remove(tagId);
                }
            }

        }
    }

    /**
     * 添加观察者，用于获取回调
     */
    public void addObserver(Observer observer, String tagId) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        // TextUtils.isEmpty rejects both null and "", so either case only logs and no observer is
        // added.
        if (TextUtils.isEmpty(tagId)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }

        // Locks are taken in the same order as in getAdManager, manager map first and then
        // observable map.
        synchronized (mRewardedVideoAdManagerMap) {
            synchronized (mRewardedVideoObservableMap) {
                RewardStateObservable observable = mRewardedVideoObservableMap.get(tagId);
                if (observable == null) {
                    // Java monitors are reentrant, so this nested call re-enters the two locks
                    // this thread already holds. It creates the manager and its observable, and
                    // the next line reads the map again to pick up the new observable.
                    getAdManager(tagId);
                }
                observable = mRewardedVideoObservableMap.get(tagId);
                if (observable != null) {
                    observable.addObserver(observer);
                    MLog.d(TAG, "tagId" + tagId + "observer size:" + observable.countObservers());
                }
            }
        }
    }

    /**
     * 删除观察者，用于回收资源
     */
    public void removeObserver(Observer observer, String tagId) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        if (TextUtils.isEmpty(tagId)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }
        // Any loaded ad for this tag id is released on each removal, whether or not other
        // observers are still subscribed.
        RewardedVideoAdManager rewardedVideoAdManager = mRewardedVideoAdManagerMap.get(tagId);
        if (rewardedVideoAdManager != null) {
            MLog.e(TAG, "recycleAd!");
            rewardedVideoAdManager.recycleAd();
        }

        synchronized (mRewardedVideoObservableMap) {
            Observable observable = mRewardedVideoObservableMap.get(tagId);
            if (observable == null) {
                MLog.e(TAG, "observable is null, no need to remove!");
                return;
            }
            observable.deleteObserver(observer);
            MLog.d(TAG, "tagId" + tagId + "observer size:" + observable.countObservers());
        }
    }

    /**
     * Non-static inner class with one instance per tag id. Its observers receive a RewardState as
     * the notification argument.
     */
    private class RewardStateObservable extends Observable {

        public RewardStateObservable() {
            super();
        }

        private void dispatch(RewardState rewardState) {
            // java.util.Observable.notifyObservers does nothing unless the changed flag is set, so
            // setChanged must come first. notifyObservers clears the flag again as part of
            // notifying.
            setChanged();
            notifyObservers(rewardState);
        }
    }
}
