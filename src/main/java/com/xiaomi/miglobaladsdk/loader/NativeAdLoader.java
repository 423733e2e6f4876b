/*
 * Loads native ads for one position through one NativeAdAdapter and keeps them in two pools,
 * remote ads in adPool and local ads in localAdPool. Each pooled ad is wrapped as a
 * ReportingNativeAd that calls back into this loader for impressions, clicks and dislikes. doLoad
 * may answer from the pool; otherwise it marks a load in flight, starts a timeout and posts the
 * adapter request through retryWithNextPlacement. The adapter ends the load through
 * onAdapterLoaded or onAdapterFailed, which fill the pools or retry on another placement before
 * the LoaderCallback hears the outcome. Every outcome is also reported as a DSP_LOAD event on a
 * background executor.
 */
package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.ExecutorHolder;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.AdLoadParams;
import ads.nativead.ReportingNativeAd;
import com.xiaomi.miglobaladsdk.MiAdError;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererRegistry;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.PriorityTimer;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.CollectionUtils;

import model.AdConfigManager;
import model.StyleConfigManager;

import ads.preload.InterstitialPreloader;

/**
 * The loader passes itself as the impression, click and dislike listener of every
 * ReportingNativeAd it creates. Those events then reach the LoaderCallback and the listeners set
 * here.
 */
public class NativeAdLoader implements NativeAdAdapter.NativeAdapterListener, INativeAd.ImpressionListener,
        INativeAd.IAdOnClickListener, INativeAd.IOnAdDislikedListener, INativeAdLoader {

    /**
     * Used only as the preload flag of the DSP_LOAD report.
     */
    private boolean isPreloadAd;
    private NativeAdAdapter adapter;
    private Context context;
    /**
     * Time in milliseconds before LoadTimeoutTask ends a load in flight. The constructor always
     * overwrites the 8000 default.
     */
    private int timeoutMillis = 8000;
    private String positionId = null;
    /**
     * Params of the latest attempt, handed to each ReportingNativeAd wrapped after that attempt.
     * destroy clears the map and sets the field to null.
     */
    private Map<String, Object> loadParamsMap;
    private AdLoadParams loadParams;
    private String placement;
    private final String[] placements;
    private int placementIndex = 0;
    private int adPriorityIndex = 0;
    /**
     * Attempts still allowed in the current load. doLoad sets it to 2 or 1, each attempt lowers it
     * by one first, and the timeout forces it to 0.
     */
    private int remainingAttempts = 1;
    /**
     * The number of ads asked of the adapter in each attempt, sent as load_size. doLoad recomputes
     * it for every load.
     */
    private int loadNum = 1;
    private LoaderCallback callback;
    private String loadWhen = null;
    /**
     * Sent as payLoad only when loadParams is set. It stays an empty string until setPayLoad runs.
     */
    private String payLoad = "";
    private String preLoadWhen = null;

    private String reportPkgName = null;
    private String floorPrice = null;
    private int isAsync = 0;
    private String viewWhen = null;
    private String dcid;
    private String configBucketId;
    private boolean isOpenAd = false;
    private LoadConfigBean loadConfig;
    private PriorityTimer timeoutTimer = null;
    private int budgetType;
    /**
     * 0 means no explicit size, so loadAds falls back to the config adSize. The value is also
     * reported as reqSize.
     */
    private int requestSize;
    private String userAction = null;
    private boolean refresh;

    private AdRendererRegistry rendererRegistry;
    private INativeAd.IAdOnClickListener clickListener = null;
    private INativeAd.IOnAdDislikedListener dislikeListener = null;
    /**
     * Remote ads in arrival order. getNativeAd and getAdList hand them out from the front.
     */
    private final List<INativeAd> adPool = Collections.synchronizedList(new ArrayList<INativeAd>());
    /**
     * Ads whose isLocalAd is positive. addAdToPool and prefetchLocalAds fill it, and
     * takeAdsPreferLocal reads it first.
     */
    private final List<INativeAd> localAdPool = Collections.synchronizedList(new ArrayList<INativeAd>());
    /**
     * Read once at construction. When true, ads returned by getAdList or takeAdsPreferLocal stay
     * pooled and leave only in onLoggingImpression.
     */
    private boolean poolEnabled;
    /**
     * True whenever no load is in flight, including before the first load. It is volatile because
     * the UI thread sets it while callers may read it from other threads through isLoaded.
     */
    private volatile boolean loaded = true;
    /**
     * Start time of the latest doLoad, used for the reported load latency. It stays 0 before any
     * load.
     */
    private long loadStartTime = 0;

    /**
     * A null adapter combined with a non-empty placements string throws NullPointerException at
     * the key type check below.
     */
    NativeAdLoader(Context context, String positionId, String reportPkgName, String placements, int timeoutMillis, NativeAdAdapter adapter) {
        this.context = context;
        this.positionId = positionId;
        this.reportPkgName = reportPkgName;
        this.timeoutMillis = timeoutMillis;
        this.adapter = adapter;
        this.rendererRegistry = new AdRendererRegistry();
        poolEnabled = AdConfigManager.getInstance().isImpressionRemoved(this.positionId);

        if (!TextUtils.isEmpty(placements)) {
            // Only the "fb" key type may list several placements, separated by commas. Any other
            // type keeps the whole string as one placement.
            if ("fb".equals(this.adapter.getAdKeyType())) {
                this.placements = placements.split(",");
            } else {
                this.placements = new String[1];
                this.placements[0] = placements;
            }
            // The length check matters for "," under the fb key type. split drops trailing empty
            // strings and returns an empty array, so placement stays null and doLoad fails with
            // ssp error.
            if (this.placements.length > 0) {
                this.placement = this.placements[0];
                // Built with the field defaults, because no setter has run yet. Each attempt
                // rebuilds the map with the values current at that time.
                this.loadParamsMap = this.buildLoadParams(this.loadNum, this.placement);
            }
        } else {
            // A null placements array makes every doLoad fail at once with "ssp error".
            this.placements = null;
        }
    }

    public void setAdPriorityIndex(int index) {
        this.adPriorityIndex = index;
    }

    /**
     * This and the other load setters take effect only when buildLoadParams next runs, that is at
     * the next attempt. Call them before loadAds.
     */
    public void setLoadWhen(String when) {
        loadWhen = when;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    public String getAdKeyType() {
        return adapter != null ? adapter.getAdKeyType() : null;
    }

    public void setDcid(String dcid) {
        this.dcid = dcid;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }

    public void setViewWhen(String when) {
        this.viewWhen = when;
    }

    public String getReportPkgName() {
        return reportPkgName;
    }

    /**
     * Returns a new list of remote ads followed by local ads. Expired entries are purged from both
     * pools first.
     */
    public List<INativeAd> getAllAds() {
        // The combined list is a new copy, so changes to it leave both pools untouched.
        List<INativeAd> integrateList = Collections.synchronizedList(new ArrayList<INativeAd>());
        List<INativeAd> noLocalAd = getAdPool();
        List<INativeAd> localAd = getLocalAdPool();
        integrateList.addAll(noLocalAd);
        integrateList.addAll(localAd);
        return integrateList;
    }

    /**
     * Forwards the lifecycle pause to the adapter. With a null adapter nothing happens.
     */
    public void pause() {
        if (adapter != null) {
            adapter.handleOnPause();
        }
    }

    public void resume() {
        if (adapter != null) {
            adapter.handleOnResume();
        }
    }

    /**
     * False only between doLoad starting a load and that load's success or final failure.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An explicit request size wins. Otherwise the load uses the config adSize when it is above 1,
     * and 1 in every other case.
     */
    public void loadAds() {
        if (requestSize != 0) {
            doLoad(requestSize);
        } else {
            int loadSize = 1;
            // With requestSize 0 and a config adSize of 3, the load asks for 3. An adSize of 0 or
            // 1, or no config at all, gives 1.
            if (loadConfig != null && loadConfig.adSize > 1) {
                loadSize = loadConfig.adSize;
            }
            doLoad(loadSize);
        }
    }

    /**
     * Adapter callbacks stop reaching this loader until the next attempt, because
     * retryWithNextPlacement registers it again.
     */
    public void unregisterAdapterListener() {
        if (adapter != null) {
            adapter.removeAdapterListener();
        }
    }

    public void setFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void setBudgetType(int budgetType) {
        this.budgetType = budgetType;
    }

    public void setRequestSize(int requestSize) {
        this.requestSize = requestSize;
    }

    public void setPreLoadWhen(String preLoadWhen) {
        this.preLoadWhen = preLoadWhen;
    }

    public List<INativeAd> getAdPool() {
        // remove expire data
        removeExpiredAdPool();
        // The live pool is returned, not a copy, so callers that change it change the loader's
        // pool.
        return adPool;
    }

    public List<INativeAd> getLocalAdPool() {
        // remove expire data
        removeExpiredLocalAds();
        // Also returns the live list, with the same effect as getAdPool.
        return localAdPool;
    }

    public int getLocalAdCount() {
        removeExpiredLocalAds();
        return localAdPool.size();
    }

    /**
     * Warms the view for at most one ad. It takes the first remote ad that has a renderer, or,
     * failing that, the first such local ad. The view is built on a background executor.
     */
    private void prepareAdViews() {
        if (!rendererRegistry.isAdRenderer()) {
            return;
        }

        for (final INativeAd ad : adPool) {
            AdRenderer renderer = rendererRegistry.getRendererForAd(ad);
            if (renderer == null) {
                continue;
            }

            ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdLoader", "notifyNativeAdLoaded") {
                @Override
                public void execute() {
                    // The view is checked again on the executor thread, because the ad may have
                    // been given a view after this task was queued.
                    if (ad.getAdView() == null) {
                        ad.createAdView(context);
                    }
                }
            });
            return;
        }

        for (final INativeAd ad : localAdPool) {
            AdRenderer renderer = rendererRegistry.getRendererForAd(ad);
            if (renderer != null) {
                ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdLoader", "notifyNativeAdLoaded") {
                    @Override
                    public void execute() {
                        if (ad.getAdView() == null) {
                            ad.createAdView(context);
                        }
                    }
                });
                return;
            }
        }
    }

    public void setPreloadAd(boolean value) {
        isPreloadAd = value;
    }

    /** Whether this load was started as a refresh (preload) of the placement. */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public INativeAd getNativeAd() {
        // Takes and removes the oldest unexpired remote ad whatever poolEnabled says. Local ads
        // are never returned here, and an empty pool gives null.
        removeExpiredAdPool();

        INativeAd nativeAd = null;
        if (!adPool.isEmpty()) {
            nativeAd = adPool.remove(0);
        }
        return nativeAd;
    }

    /**
     * Applies only to "mi" adapters. The local pool is topped up to adCount, skipping duplicate
     * titles. The return value tells whether any local ad is now available.
     */
    public boolean prefetchLocalAds(int adCount) {
        // The key type check also guarantees a non-null adapter, because getAdKeyType returns null
        // when there is none.
        if (!"mi".equals(getAdKeyType())) {
            return false;
        }
        removeExpiredLocalAds();
        // With adCount 3 and one pooled local ad, the adapter is asked for 2. Titles already
        // pooled are dropped, so the pool can still end below adCount.
        if (localAdPool.isEmpty() || localAdPool.size() < adCount) {
            List<INativeAd> nativeAds = adapter.getAdListForLocal(placement, positionId, adCount - localAdPool.size());
            if (nativeAds != null) {
                List<INativeAd> tempNativeAdList = nativeAds;
                for (int i = 0; i < tempNativeAdList.size(); i++) {
                    INativeAd nativeAd = tempNativeAdList.get(i);
                    AdRenderer adRenderer = rendererRegistry.getRendererForAd(nativeAd);
                    // Wrapped with the params map of the latest attempt, just like ads from a
                    // remote load.
                    ReportingNativeAd reportingNativeAd = new ReportingNativeAd(this.loadParamsMap, (BaseNativeAd) nativeAd,
                            this, this, this, adRenderer);
                    reportingNativeAd.setAdPriorityIndex(adPriorityIndex);
                    reportingNativeAd.setDcId(dcid);
                    reportingNativeAd.setConfigBucketId(configBucketId);
                    if (!isSameAd(reportingNativeAd, localAdPool)) {
                        localAdPool.add(reportingNativeAd);
                    }
                }
            }
        }

        return !localAdPool.isEmpty();
    }

    /**
     * Local ads come first, then fresh adapter local ads, up to maxCount in total. Titles found in
     * removeAdData are skipped. Taken local ads leave the pool only when pooling is disabled.
     */
    public List<INativeAd> takeAdsPreferLocal(int maxCount, List<INativeAd> removeAdData) {
        ArrayList<INativeAd> resultAds = new ArrayList<>();
        removeExpiredLocalAds();
        // resultAds is still empty here, so this check skips the local pool only when maxCount is
        // 0 or less. In that case the adapter step is skipped too, and an empty list comes back.
        if (resultAds.size() < maxCount && !localAdPool.isEmpty()) {
            for (int i = 0; i < localAdPool.size(); ++i) {
                INativeAd nativeAd = localAdPool.get(i);
                if (!isSameAd(nativeAd, removeAdData)) {
                    if (nativeAd.getAdView() == null) {
                        createAdViewIfNeeded(nativeAd);
                    }
                    // The get time is stamped only on ads taken from the local pool, not on ads
                    // fetched from the adapter below.
                    nativeAd.setGetAdTime(System.currentTimeMillis());
                    resultAds.add(nativeAd);
                }

                if (resultAds.size() >= maxCount) {
                    break;
                }
            }
            // removeAll matches the taken ads by equals. With pooling on, they stay in the pool
            // and leave later in onLoggingImpression.
            if (!poolEnabled && localAdPool.removeAll(resultAds)) {
                MLog.d("NativeAdLoader", "AdPoolLocal removeAll");
            }
        }

        if (resultAds.size() < maxCount) {
            // With maxCount 3 and one local ad taken, the adapter is asked for 2. The ads fetched
            // here are only returned; they join neither pool.
            List<INativeAd> nativeAds = adapter.getAdListForLocal(placement, positionId, maxCount - resultAds.size());
            if (nativeAds != null) {
                List<INativeAd> tempNativeAdList = nativeAds;
                for (int i = 0; i < tempNativeAdList.size(); i++) {
                    INativeAd nativeAd = tempNativeAdList.get(i);
                    AdRenderer adRenderer = rendererRegistry.getRendererForAd(nativeAd);
                    ReportingNativeAd reportingNativeAd = new ReportingNativeAd(this.loadParamsMap, (BaseNativeAd) nativeAd,
                            this, this, this, adRenderer);
                    reportingNativeAd.setAdPriorityIndex(adPriorityIndex);
                    reportingNativeAd.setDcId(dcid);
                    reportingNativeAd.setConfigBucketId(configBucketId);
                    // Each new ad is checked against both the excluded titles and the ads already
                    // picked, so a title appears at most once in the result.
                    if (!isSameAd(reportingNativeAd, removeAdData)
                            && !isSameAd(reportingNativeAd, resultAds)) {
                        if (reportingNativeAd.getAdView() == null) {
                            createAdViewIfNeeded(reportingNativeAd);
                        }
                        resultAds.add(reportingNativeAd);
                    }
                    if (resultAds.size() >= maxCount) {
                        break;
                    }
                }
            }
        }

        // Warms a view taken from the pools, not from the returned list.
        prepareAdViews();

        return resultAds;
    }

    public void setLoadParams(AdLoadParams adLoadParams) {
        this.loadParams = adLoadParams;
    }

    @Override
    public void onAdapterLoadedAddPool(List<INativeAd> nativeAds) {
        if (nativeAds != null && !nativeAds.isEmpty()) {
            for (INativeAd nativeAd : nativeAds) {
                addAdToPool(nativeAd);
            }

            reportLoad(nativeAds, "", null, null);
        }
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        this.loadConfig = loadConfig;
    }

    /**
     * A null Integer throws NullPointerException when it is unboxed into the int field.
     */
    public void setAsync(Integer isAsync) {
        this.isAsync = isAsync;
    }

    public void setConfigBucketId(String configBucketId) {
        this.configBucketId = configBucketId;
    }

    public void setCallback(LoaderCallback callback) {
        this.callback = callback;
    }

    public void setClickListener(INativeAd.IAdOnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDislikeListener(INativeAd.IOnAdDislikedListener listener) {
        this.dislikeListener = listener;
    }

    public void setOpenAd(boolean openAd) {
        this.isOpenAd = openAd;
    }

    private void doLoad(int needNum) {
        if (this.placements == null || this.placements.length == 0) {
            if (callback != null) {
                callback.onLoadFailed(getReportPkgName(), "ssp error");
            }
            return;
        }

        // AD池满，就不发起请求了
        removeExpiredAdPool();
        // The pool check comes before the in-flight check, so a call with enough cached ads
        // completes at once even while a load runs. With needNum 2 and 3 cached ads, the callback
        // gets fromCache true.
        if (adPool.size() >= needNum) {
            if (callback != null) {
                callback.onLoadComplete(getReportPkgName(), true);
            }
            if (MLog.isDebugOn()) {
                String msg = getReportPkgName() + " fail, adLoad has cache enough, cache size: " + adPool.size();
                MLog.i("NativeAdLoader", "real to load ", msg);
            }
            return;
        } else if (!adPool.isEmpty()) {
            if (MLog.isDebugOn()) {
                String msg = getReportPkgName() + ", adLoad has cache but not enough, cache size: " + adPool.size();
                MLog.i("NativeAdLoader", "real to load ", msg);
            }
        }

        // A load is already in progress. The call returns without a callback, so the caller hears
        // only from the load that is running.
        if (!loaded) {
            String msg = getReportPkgName() + " fail, mLoaded=" + loaded;
            MLog.i("NativeAdLoader", "real to load " + msg);
            return;
        }

        // Requests at least what is still missing from the pool, but never fewer than the adapter
        // default (1 when there is no adapter). With needNum 5, 2 cached ads and a default of 3,
        // loadNum is 3.
        loadNum = Math.max(needNum - adPool.size(), adapter != null ? adapter.getDefaultLoadNum() : 1);
        // With more than one placement the load gets two attempts: the first one here, and one
        // retry on the next placement after a failure. With a single placement a failure ends the
        // load.
        remainingAttempts = this.placements.length > 1 ? 2 : 1;
        // Cleared before the request is posted so that a second doLoad returns early while this
        // one is in flight. It is set back to true only by onAdsLoaded or by the final
        // onAdapterFailed.
        loaded = false;
        loadStartTime = System.currentTimeMillis();

        // The timer is created only when none exists. It is cancelled and nulled when a load
        // succeeds or finally fails, so a null timer means no load is being timed.
        if (timeoutTimer == null) {
            LoadTimeoutTask timeoutTask = new LoadTimeoutTask(this);
            timeoutTimer = new PriorityTimer(timeoutTask, "Loader_Timeout");
            timeoutTimer.start(timeoutMillis);
        }

        // Makes the first attempt, which also uses up one of remainingAttempts.
        retryWithNextPlacement();
    }

    private void retryWithNextPlacement() {
        // Counted down before each attempt. With two placements the first attempt leaves 1, so the
        // first failure retries; the second failure, at 0, ends the load.
        remainingAttempts--;
        // Placements are used in rotation across calls and loads. placementIndex is never reset,
        // so with three placements the successive loads start on the first, second and third, then
        // the first again.
        placement = this.placements[placementIndex++ % this.placements.length];
        // The params are rebuilt for each attempt so that placementid matches the placement now
        // being tried. This map is also the one handed to each ReportingNativeAd created
        // afterwards.
        this.loadParamsMap = this.buildLoadParams(this.loadNum, placement);
        this.adapter.setNativeAdAdapterListener(this);
        // The adapter load always runs on the UI thread, even when this method is called from a
        // background callback.
        ThreadHelper.postOnUiThread(new ThrowableCaughtRunnable("NativeAdLoader", "AdLoader LoadAd") {
            @Override
            protected void execute() {
                adapter.loadNativeAd(context, loadParamsMap);
            }
        });

        if (MLog.isDebugOn()) {
            MLog.i("NativeAdLoader", "adLoad load.begin: ", getReportPkgName(), " ,num: " + loadNum, " ,placement: ", placement);
        }
    }

    private void removeExpiredAdPool() {
        if (adPool.isEmpty()) {
            return;
        }

        // The lock on the synchronized list is needed because iterating the list is not guarded by
        // its wrapper.
        synchronized (adPool) {
            Iterator<INativeAd> iterable = adPool.iterator();
            while (iterable.hasNext()) {
                INativeAd nativeAd = iterable.next();
                // Null entries are dropped along with expired ads.
                if (nativeAd == null || nativeAd.hasExpired()) {
                    iterable.remove();
                }
            }
        }
    }

    private void removeExpiredLocalAds() {
        if (localAdPool.isEmpty()) {
            return;
        }

        synchronized (localAdPool) {
            Iterator<INativeAd> iterable = localAdPool.iterator();
            while (iterable.hasNext()) {
                INativeAd nativeAd = iterable.next();
                if (nativeAd == null || nativeAd.hasExpired()) {
                    iterable.remove();
                }
            }
        }
    }

    private static class LoadTimeoutTask implements Runnable {
        private WeakReference<NativeAdLoader> ownerRef;

        LoadTimeoutTask(NativeAdLoader owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            // The failure is delivered on the UI thread. A weak reference is used so a pending
            // timeout does not keep a discarded loader alive.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NativeAdLoader owner = ownerRef.get();
                    if (owner != null) {
                        MLog.i("NativeAdLoader", owner.getReportPkgName() + " no callback timeout");
                        // Setting the attempt count to zero makes the following onAdapterFailed
                        // report a final failure instead of retrying. The "8 timeout" code is also
                        // what reportLoad checks to flag a timeout.
                        owner.remainingAttempts = 0;
                        owner.onAdapterFailed(null, "8 timeout", null, null);
                    }
                }
            });
        }
    }

    private void cancelTimeoutTimer() {
        // A second call has no effect, because it finds the field already null.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onAdapterLoaded(INativeAd nativeAd) {
        // The single ad goes through the same path as a list of one.
        MLog.d("NativeAdLoader", "onAdapterLoaded->adTypeName=", getReportPkgName(), ", ad: ", nativeAd.toString());
        List<INativeAd> nativeAdList = new ArrayList<>();
        nativeAdList.add(nativeAd);
        onAdsLoaded(nativeAdList);

        reportLoad(nativeAdList, "", null, null);
    }

    @Override
    public void onAdapterLoaded(List<INativeAd> nativeAdList) {
        onAdsLoaded(nativeAdList);

        reportLoad(nativeAdList, "", null, null);
    }

    @Override
    public void onAdapterFailed(List<INativeAd> nativeAds, String errorCode, String channelId, String extra) {
        // Every failed attempt is reported, including those that lead to a retry. One load over
        // two placements can therefore report two failures.
        reportLoad(nativeAds, errorCode, channelId, extra);
        if (remainingAttempts <= 0) {
            // loaded is set and the timer cleared before the callback. A callback that calls
            // loadAds again then starts a new load instead of returning early.
            loaded = true;
            cancelTimeoutTimer();

            if (callback != null) {
                callback.onLoadFailed(getReportPkgName(), errorCode);
            }
        } else {
            retryWithNextPlacement();
        }
    }

    @Override
    public void onLoggingImpression(INativeAd ad) {
        if (callback != null) {
            // The callback's onAdLoaded is invoked on each logged impression, not when a load
            // finishes.
            callback.onAdLoaded(ad);
        }
        // With pooling on, an ad leaves the pools only once its impression is logged, so the same
        // ad can be handed out again until it has been shown.
        if (poolEnabled && !"ab".contains(reportPkgName)) {
            String msg = "";
            if (adPool.remove(ad)) {
                msg = "onLoggingImpression adPoolRemove: " + this.reportPkgName;
                MLog.d("NativeAdLoader", msg);
            }
            if (localAdPool.remove(ad)) {
                msg = "onLoggingImpression adPoolLocalRemove: " + this.reportPkgName;
                MLog.d("NativeAdLoader", msg);
            }
        }
        // One impression is recorded for the position on every call, whether or not pooling
        // removed the ad.
        InterstitialPreloader.getInstance().recordImpression(positionId, 1);
    }

    /**
     * This returns the number of unexpired remote ads in the pool, not an error code.
     */
    @Override
    public int getErrorCode() {
        removeExpiredAdPool();
        return adPool.size();
    }

    /**
     * Only ads in the remote pool are unregistered; local ads are left as they are. Callbacks are
     * cleared first so that no callback reaches the caller after destroy.
     */
    @Override
    public void destroy() {
        if (this.loadParamsMap != null) {
            this.loadParamsMap.clear();
            this.loadParamsMap = null;
        }

        // The timer is not cancelled here, so a pending timeout can still run onAdapterFailed and
        // report. With callback null, no caller hears of it.
        this.callback = null;
        this.clickListener = null;
        this.dislikeListener = null;
        if (CollectionUtils.isEmpty(adPool)) {
            MLog.d("NativeAdLoader", "mAdPool is null");
            return;
        }
        // The ads stay in the pool after they are unregistered.
        for (INativeAd nativeAd : adPool) {
            nativeAd.unregisterView();
        }
    }

    /**
     * Reports the local flag of the first ad only. Returns -1 for an empty list or for an ad that
     * is not a BaseNativeAd.
     */
    private int localAdFlag(List<INativeAd> nativeAdList) {
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            return -1;
        }
        INativeAd nativeAd = nativeAdList.get(0);
        return nativeAd instanceof BaseNativeAd ? ((BaseNativeAd) nativeAd).isLocalAd() : -1;
    }

    /**
     * ad_type_name and report_pkg_name both carry reportPkgName.
     */
    private Map<String, Object> buildLoadParams(int loadNum, String placement) {
        Map<String, Object> params = new HashMap<>();
        params.put("positionid", positionId);
        params.put("placementid", placement);
        params.put("load_size", loadNum);
        params.put("loadWhen", this.loadWhen);
        params.put("preLoadWhen", this.preLoadWhen);
        params.put("userAction", userAction);
        params.put("viewWhen", viewWhen);
        params.put("isOpenAd", isOpenAd);
        params.put("dcid", this.dcid);
        params.put("isAsync", isAsync);
        params.put("configBucketId", configBucketId);
        params.put("ad_type_name", this.getReportPkgName());
        // The flag is the inverse of the personalized-ad setting at the time the params are built.
        params.put("is_non_personalized_ad", !Commons.isPersonalizedAdEnabled(context));
        params.put("report_pkg_name", reportPkgName);
        // A missing adapter gives 0, which the floor below raises to 1,800,000.
        long cacheTime = adapter != null ? adapter.getDefaultCacheTime() : 0L;
        // The cache time is never below 30 minutes: 30 * 60 * 1000 = 1,800,000 ms. An adapter
        // default of 600,000 is therefore raised to 1,800,000.
        params.put("cache_time", cacheTime < 30 * 60 * 1000 ? 30 * 60 * 1000 : cacheTime);
        params.put("load_config_adapter", this.loadConfig);
        // Without loadParams only cm_check_view is added, set to true. All the other extra keys
        // are absent rather than null.
        if (this.loadParams != null) {
            params.put("is_adaptivebanner", this.loadParams.getIsAdaptiveBanner());
            params.put("mopub_native_render", this.loadParams.getExposeExtra("mopub_native_render"));
            // cm_check_view is the inverse of getReportShowIgnoreView, so ignoring the view for
            // show reports turns the check off.
            params.put("cm_check_view", !this.loadParams.getReportShowIgnoreView());
            params.put("extra_object", this.loadParams.getExtraObject());
            params.put("except_packages", this.loadParams.getExceptPackages());
            // The advertising id is fetched again on every build.
            params.put("extra_gaid", AdvertisingIdHelper.getInstance().getGAId());
            params.put("payLoad", this.payLoad);
            params.put("floorPrice", this.floorPrice);
            // Container and loading view keys are added only for instream video and audio ads, and
            // banner keys only for banner ads.
            if (this.loadParams.isInstreamVideo() || this.loadParams.isAudioAd()) {
                params.put("ad_container_view", this.loadParams.getContainerView());
                params.put("container_width", this.loadParams.getContainerWidth());
                params.put("container_height", this.loadParams.getContainerHeight());
                params.put("ad_loading_view", this.loadParams.getAdLoadingView());
            }
            if (this.loadParams.isBannerAd()) {
                params.put("support_webview", this.loadParams.getWebViewBannerSupported());
                params.put("banner_ad_sizes", this.loadParams.getAdSizes());
            }
            params.put("launcher_activity", this.loadParams.getLauncherActivity());
            if (this.loadParams.isAudioAd()) {
                params.put("audio_type", this.loadParams.getAudioType());
            }
            params.put("native_media_aspect_ratio", this.loadParams.getMediaAspectRatio());
            params.put("imgWidthFromMedia", this.loadParams.getImgWidth());
            params.put("is_native_banner", Commons.isNativeBanner(this.reportPkgName));
        } else {
            params.put("cm_check_view", true);
        }

        return params;
    }

    private void onAdsLoaded(List<INativeAd> nativeAdList) {
        // An empty or null list returns before loaded is set or the timer is cancelled. Such a
        // load ends only through the timeout.
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            return;
        }

        for (INativeAd nativeAd : nativeAdList) {
            addAdToPool(nativeAd);
        }

        // The pools are filled on the calling thread, but the loaded flag, the timer cancel and
        // the completion callback are applied on the UI thread.
        ThreadHelper.postOnUiThread(new ThrowableCaughtRunnable("NativeAdLoader", "appendAds") {
            @Override
            protected void execute() {
                loaded = true;
                cancelTimeoutTimer();

                if (callback != null) {
                    callback.onLoadComplete(getReportPkgName(), false);
                }
            }
        });
    }

    private void addAdToPool(INativeAd nativeAd) {
        // A null ad is skipped silently. A list containing nulls therefore pools fewer ads than
        // the count reportLoad sends.
        if (nativeAd == null) {
            return;
        }
        MLog.i("NativeAdLoader", "adload load.end.adloaded: " + this.getReportPkgName());
        // The renderer may be null; the wrapper is created either way.
        AdRenderer adRenderer = rendererRegistry.getRendererForAd(nativeAd);
        MLog.i("NativeAdLoader", "getAdRendererForAd: " + adRenderer);
        // The cast assumes every adapter ad is a BaseNativeAd. Any other type throws
        // ClassCastException here.
        ReportingNativeAd reportingNativeAd = new ReportingNativeAd(this.loadParamsMap, (BaseNativeAd) nativeAd,
                this, this, this, adRenderer);
        reportingNativeAd.setAdPriorityIndex(adPriorityIndex);
        reportingNativeAd.setDcId(dcid);
        reportingNativeAd.setConfigBucketId(configBucketId);
        // Ads are removed as duplicates by title against both pools, so a title already held in
        // either pool is dropped.
        if (!isSameAd(reportingNativeAd, localAdPool) && !isSameAd(reportingNativeAd, adPool)) {
            // Local ads go to the local pool. Only native ads whose isLocalAd is positive qualify.
            if (reportingNativeAd.isNativeAd() && reportingNativeAd.isLocalAd() > 0) {
                localAdPool.add(reportingNativeAd);
            } else {
                // A "tta" ad replaces everything in the remote pool, so it is always the only
                // entry there.
                if ("tta".equals(reportingNativeAd.getAdTypeName())) {
                    if (!adPool.isEmpty())
                        adPool.clear();
                }
                adPool.add(reportingNativeAd);
            }
        }
    }

    /**
     * Returns up to maxCount remote ads, skipping titles in removeAdData. For "mi" adapters, ads
     * with isLocalAd equal to 1 are also skipped. Ads stay in the pool while pooling is enabled,
     * unless reportPkgName is a substring of "ab".
     */
    public List<INativeAd> getAdList(int maxCount, List<INativeAd> removeAdData) {

        // With maxCount 2, a pool of A, B and C, and B's title in removeAdData, the result is A
        // and C.
        removeExpiredAdPool();
        ArrayList<INativeAd> resultAds = new ArrayList<>();

        for (int i = 0; i < adPool.size(); ++i) {
            INativeAd nativeAd = adPool.get(i);
            // adapter is dereferenced for every pooled ad, so this method needs a non-null
            // adapter.
            if (!("mi".equals(adapter.getAdKeyType()) && nativeAd instanceof BaseNativeAd
                    && ((BaseNativeAd) nativeAd).isLocalAd() == 1)) {
                if (!isSameAd(nativeAd, removeAdData)) {
                    if (nativeAd.getAdView() == null) {
                        createAdViewIfNeeded(nativeAd);
                    }
                    resultAds.add(nativeAd);
                }

                if (resultAds.size() >= maxCount) {
                    break;
                }
            }
        }
        // "ab".contains matches when reportPkgName is a substring of "ab". That includes an empty
        // name, and a null name throws NullPointerException.
        if ((!poolEnabled || "ab".contains(reportPkgName)) && adPool.removeAll(resultAds)) {
            MLog.d("NativeAdLoader", "AdPool getAdList remove: " + reportPkgName);
        }
        prepareAdViews();
        return resultAds;
    }

    private void createAdViewIfNeeded(INativeAd nativeAd) {
        // Builds the view on the calling thread, unlike prepareAdViews. It does so only when the
        // registry has a renderer for this ad.
        if (!rendererRegistry.isAdRenderer()) {
            return;
        }

        AdRenderer renderer = rendererRegistry.getRendererForAd(nativeAd);
        if (renderer == null) {
            return;
        }

        if (nativeAd.getAdView() == null) {
            nativeAd.createAdView(context);
        }
    }

    /**
     * Ads count as the same when their titles match. An entry in the list with an empty title
     * never matches, and a null or empty list never matches.
     */
    private boolean isSameAd(INativeAd item, List<INativeAd> removeAdData) {
        if (removeAdData == null || removeAdData.isEmpty()) {
            MLog.i("NativeAdLoader", "isSameAd false,INativeAds = null");
            return false;
        }
        boolean isSameAd = false;

        for (INativeAd otherItem : removeAdData) {
            // A null entry in the list throws NullPointerException. An item whose own title is
            // null never matches.
            if (!TextUtils.isEmpty(otherItem.getAdTitle())
                    && otherItem.getAdTitle().equals(item.getAdTitle())) {
                isSameAd = true;
                MLog.i("NativeAdLoader", "is same ad: " + otherItem.getAdTitle());
                break;
            }
        }

        return isSameAd;
    }

    private void reportLoad(final List<INativeAd> nativeAds, final String errorCode, final String channelId,
                            final String extra) {
        // The timer is sampled on the calling thread before the hand-off, because it may be
        // created or cleared before the executor runs the task.
        final boolean timerCleared = timeoutTimer == null;
        ExecutorHolder.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String loadErrorCode = errorCode;
                // A null error code is reported as 10018, so the report always carries a value.
                if (loadErrorCode == null) {
                    MLog.d("NativeAdLoader", "errorCode is null, set " + "unknown_null");
                    loadErrorCode = String.valueOf(MiAdError.ERROR_UNKNOWN_NULL);
                }

                long adsCount = nativeAds == null ? 0 : nativeAds.size();
                // When ads came back, the load counts as timed out if the timer had already been
                // cleared when reportLoad was called. With no ads, only the "8 timeout" code
                // counts as a timeout.
                boolean timeout = adsCount > 0 ? timerCleared : "8 timeout".equals(loadErrorCode);

                if (String.valueOf(10015).equals(loadErrorCode)) {
                    // 不报卡片频控的回包
                    return;
                }

                // rspSize and nonRepSize both read adPool.size() on the executor thread, so they
                // show the pool at report time.
                AdReportBean reportBean = new AdReportBean.AdReportBeanBuilder()
                        .setEvent("DSP_LOAD")
                        .setPreload(isPreloadAd)
                        .setPositionId(positionId)
                        .setAdType(getReportPkgName())
                        .setLoadLatency(System.currentTimeMillis() - loadStartTime)
                        .setAdsCount(adsCount)
                        .setPlacementId(placement)
                        .setAdResourceData(loadErrorCode)
                        .setChannelId(channelId)
                        .setExtraInfo(dcid)
                        .putCustom("configBucketId", configBucketId)
                        .setAccType(resolveTestFlag(nativeAds, extra))
                        .setPendingValue(StyleConfigManager.getInstance()
                                .getStyleKey(positionId))
                        .setTimeOut(timeout)
                        .setExtraId(loadWhen)
                        .setCustomTag(preLoadWhen)
                        .setAdSource(userAction)
                        .putCustom("budgetType", String.valueOf(budgetType))
                        .setPriority(localAdFlag(nativeAds))
                        .putCustom("reqSize", String.valueOf(requestSize))
                        .putCustom("rspSize", String.valueOf(adPool.size()))
                        .putCustom("nonRepSize", String.valueOf(adPool.size()))
                        .build();
                AdReportHelper.report(reportBean);
            }
        });
    }

    private String resolveTestFlag(List<INativeAd> nativeAds, String extra) {
        // When there are ads, the first ad's isTestAd is reported as "true" or "false".
        if (nativeAds != null && !nativeAds.isEmpty()) {
            return Boolean.toString(nativeAds.get(0).isTestAd());
        }

        // With no ads, a non-empty adapter extra is reported as is; otherwise the value is
        // "false".
        return TextUtils.isEmpty(extra) ? Boolean.toString(false) : extra;
    }

    @Override
    public void onAdClick(INativeAd ad) {
        // destroy clears the click listener, so clicks after that are dropped here.
        if (clickListener != null) {
            clickListener.onAdClick(ad);
        }
    }

    @Override
    public void onAdDisliked(final INativeAd ad, final int filterReason) {
        // Dislike callbacks are always delivered on the UI thread, while click callbacks are
        // delivered on whatever thread calls onAdClick.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, so a destroy in between drops
                // the dislike.
                if (dislikeListener != null) {
                    dislikeListener.onAdDisliked(ad, filterReason);
                }
            }
        });
    }

    /**
     * 设置自定义广告渲染器，用于将广告绑定到相应的视图中
     */
    public void setRendererRegistry(AdRendererRegistry rendererRegistry) {
        // Ads already wrapped keep the renderer they were given. The new registry applies to ads
        // wrapped later and to view preparation.
        this.rendererRegistry = rendererRegistry;
    }

    /**
     * onLoadComplete reports fromCache true when doLoad found enough pooled ads, and false after
     * an adapter load. onLoadFailed receives "ssp error", the adapter's code or "8 timeout".
     */
    public interface LoaderCallback {
        void onAdLoaded(INativeAd nativeAd);

        void onLoadFailed(String packageName, String errorCode);

        void onLoadComplete(String packageName, boolean fromCache);
    }
}
