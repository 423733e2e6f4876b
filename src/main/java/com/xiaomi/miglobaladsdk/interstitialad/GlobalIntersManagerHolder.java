/*
 * Process-wide registry that keeps one InterstitialAdManager and one observable per tag id, so
 * every caller asking for a tag gets the same manager and can follow its state. A manager is
 * created on first use with the application context and a callback that turns each ad event into
 * an IntersState sent to that tag's observers. addObserver creates the pair when needed,
 * removeObserver detaches one observer after releasing loaded ads, and destroyManager destroys the
 * ad and drops both entries. Both maps are guarded by their own monitors, with the manager map
 * locked first.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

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
 * 全局插屏管理
 *
 */
public enum GlobalIntersManagerHolder {
    /**
     * The single instance; being an enum, it is created once per class loader.
     */
    INSTANCE;

    private static final String TAG = "GlobalRewardManagerHolder";

    /**
     * Tag id to manager; within this class, entries are added only by getAdManager and removed
     * only by destroyManager.
     */
    private final Map<String, InterstitialAdManager> mInterstitialAdManagerMap = new HashMap<>();

    /**
     * Tag id to observable, with the same keys as the manager map, because getAdManager and
     * destroyManager write both maps together under both locks.
     */
    private final Map<String, IntersStateObservable> mInterstitialObservableMap = new HashMap<>();

    /**
     * The callback closes over the tag's observable, so replacing it through
     * setInterstitialAdCallback on the returned manager, or calling destroyAd, stops observers
     * from getting events.
     */
    private InterstitialAdManager createInterstitialAdManager(String tagId, final IntersStateObservable observable, String loadWhen) {
        InterstitialAdManager interstitialAdManager = new InterstitialAdManager(AppContextProvider.getContext(), tagId, loadWhen);
        interstitialAdManager.setInterstitialAdCallback(new InterstitialAdCallback() {
            @Override
            public void adDisliked(INativeAd nativeAd, int errorCode) {
                // Observers receive the IntersState as the notifyObservers argument.
                MLog.d(TAG, "AdDisliked nativeAd");
                observable.notifyState(IntersState.DISLIKE);
            }

            @Override
            public void onAdClicked() {
                MLog.d(TAG, "onAdClicked");
                observable.notifyState(IntersState.CLICK);
            }

            @Override
            public void onAdDismissed() {
                MLog.d(TAG, "onAdDismissed");
                observable.notifyState(IntersState.DISMISS);
            }

            @Override
            public void onAdDisplayed() {
                MLog.d(TAG, "onAdDisplayed");
                observable.notifyState(IntersState.DISPLAY);
            }

            @Override
            public void onAdLoaded() {
                MLog.d(TAG, "onAdLoaded");
                observable.notifyState(IntersState.LOADED);
            }

            @Override
            public void onAdLoadedFailed(int errorCode) {
                MLog.d(TAG, "onAdLoadedFailed " + errorCode);
                observable.notifyState(IntersState.FAIL);
            }
        });
        return interstitialAdManager;
    }

    public void addObserver(Observer observer, String tagId) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        if (TextUtils.isEmpty(tagId)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }
        // The locks cover both the lookup and the add, so an observer always attaches to the
        // observable that is in the map. They are taken in the same order as getAdManager.
        synchronized (mInterstitialAdManagerMap) {
        synchronized (mInterstitialObservableMap) {
            // getAdManager takes the same locks again, which Java monitors allow because they are
            // reentrant; the second lookup picks up the observable it created.
            IntersStateObservable observable = mInterstitialObservableMap.get(tagId);
            if (observable == null) {
                // The new manager is built with a null loadWhen; a later getAdManager with a
                // loadWhen returns this one unchanged.
                getAdManager(tagId);
            }
            observable = mInterstitialObservableMap.get(tagId);
            if (observable != null) {
                observable.addObserver(observer);
            }
        }
        }
    }

    public void destroyManager(@NonNull String tagId) {
        synchronized (mInterstitialAdManagerMap) {
            synchronized (mInterstitialObservableMap) {
                // destroyAd clears the manager's callback, so no further states reach observers;
                // deleteObservers then detaches them all.
                InterstitialAdManager interstitialAdManager = mInterstitialAdManagerMap.get(tagId);
                if (interstitialAdManager != null) {
                    interstitialAdManager.destroyAd();
                    // After removal, the next getAdManager or addObserver for this tag builds a
                    // fresh manager and observable.
                    mInterstitialAdManagerMap.remove(tagId);
                }
                IntersStateObservable observable = mInterstitialObservableMap.get(tagId);
                if (observable != null) {
                    observable.deleteObservers();
                    mInterstitialObservableMap.remove(tagId);
                }
            }
        }
    }

    public InterstitialAdManager getAdManager(@NonNull String tagId) {
        // Same as passing a null loadWhen.
        return getAdManager(tagId, null);
    }

    /** Whether the app has an interstitial manager for this tag. */
    public boolean hasAdManager(String tagId) {
        synchronized (mInterstitialAdManagerMap) {
            return mInterstitialAdManagerMap.containsKey(tagId);
        }
    }

    public void removeObserver(Observer observer, String tagId) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        if (TextUtils.isEmpty(tagId)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }
        // Loaded ads are released whenever any observer is removed, even if others remain on the
        // tag; the manager and observable stay in the maps.
        InterstitialAdManager interstitialAdManager = mInterstitialAdManagerMap.get(tagId);
        if (interstitialAdManager != null) {
            MLog.d(TAG, "recycle ad!");
            interstitialAdManager.recycleAd();
        }

        synchronized (mInterstitialObservableMap) {
            IntersStateObservable observable = mInterstitialObservableMap.get(tagId);
            if (observable == null) {
                // An unknown tag is logged and ignored.
                MLog.e(TAG, "observable is null, no need to remove!");
                return;
            }
            observable.deleteObserver(observer);
        }
    }

    public InterstitialAdManager getAdManager(@NonNull String tagId, String loadWhen) {
        synchronized (mInterstitialAdManagerMap) {
            synchronized (mInterstitialObservableMap) {
                // loadWhen takes effect only when the manager is first created: getAdManager("a",
                // "x") then getAdManager("a", "y") returns the same manager, still built with "x".
                if (mInterstitialAdManagerMap.containsKey(tagId)) {
                    return mInterstitialAdManagerMap.get(tagId);
                }

                // Both entries are put while both locks are held, so a reader holding them never
                // sees a manager without its observable.
                IntersStateObservable observable = new IntersStateObservable();
                InterstitialAdManager interstitialAdManager = createInterstitialAdManager(tagId, observable, loadWhen);
                mInterstitialAdManagerMap.put(tagId, interstitialAdManager);
                mInterstitialObservableMap.put(tagId, observable);
                return interstitialAdManager;
            }
        }
    }

    /**
     * 插屏状态监听通知
     */
    private class IntersStateObservable extends Observable {
        /**
         * setChanged is needed because Observable.notifyObservers does nothing unless the changed
         * flag is set; notifyObservers then clears the flag, so each state needs its own call.
         */
        private void notifyState(IntersState state) {
            this.setChanged();
            this.notifyObservers(state);
        }
    }
}
