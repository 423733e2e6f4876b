/*
 * Loads native ads for one placement id across an ordered list of dsp configs and hands them to
 * callers. A request runs on a background executor, passes the init, privacy and throttle checks,
 * and then waits for the config callback. It then starts waterfall loads by index, or runs an
 * auction for bidder entries and loads the dsps the auction returns. Each loader reports back
 * through the callback interfaces this class implements, which update the shared status tracker,
 * loading flags and bidding state. A finish check posted to the UI thread decides when to report
 * success, fall back to local ads, or fail, and the priority timer bounds the wait. Callers then
 * pull ads through getAd, getAdList or getAdView, and destroy detaches everything.
 */
package ads.nativead;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.logger.ExecutorHolder;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.MiAdError;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.bid.AuctionManager;
import com.xiaomi.miglobaladsdk.bid.BidCallback;
import com.xiaomi.miglobaladsdk.bid.bean.BidDataBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.loader.INativeAdLoader;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererRegistry;
import com.xiaomi.miglobaladsdk.nativead.view.AdView;
import com.xiaomi.miglobaladsdk.nativead.view.NativeLooperRenderer;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.PvRequestCache;
import com.xiaomi.utils.DeviceUtils;
import com.xiaomi.utils.PriorityTimer;
import com.xiaomi.utils.PrivacyStatusProvider;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.zeus.gmc.sdk.mobileads.columbus.ad.PreAdManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import ads.error.ErrorInfo;
import ads.init.InitResultCallback;
import ads.preload.InterstitialPreloader;
import system.MainThreadChecker;
import util.CollectionUtils;
import model.AdConfigManager;
import model.Item;
import model.StyleConfigManager;

/**
 * Implements the loader, click and dislike callbacks so that every loader set up in
 * requestWaterfallDsp or bindLoader reports straight back into this instance's shared load state.
 */
public class NativeAdManagerInternal implements NativeAdLoader.LoaderCallback,
        INativeAd.IAdOnClickListener, INativeAd.IOnAdDislikedListener {
    private static final String TAG = "NativeAdManagerInternal";
    private static final String MI_TYPE = "mi";
    /**
     * Holds whatever MainThreadChecker.getAppContext returns for the passed context; when that is
     * null, no smart-drop controller and no preferences are created.
     */
    protected final Context mContext;

    /**
     * Key for config lookups, the PV cache, the preloader and the per-placement "X-out_"
     * preferences file.
     */
    private final String mPosId;

    /**
     * Ordered dsp configs for the current request; index i matches flag i in mLoadingState. The
     * first entry also carries placement-wide values (priority, width, level, step, color, title,
     * icon) that other methods read. It is replaced in onDspConfigsLoaded and getAdsFromLoaders.
     */
    private List<Item> mDspConfigs;
    private AdLoadParams mAdLoadParams = new AdLoadParams();
    private List<BannerAdSize> mBannerSizes;
    private LoadConfigBean mLoadConfig;
    /**
     * Preload flag of the current request; besides being reported, it picks the default
     * concurrency in getRequestedCount (1 when true, 3 otherwise).
     */
    private boolean mIsRefresh = false;
    /**
     * Set by onLoadComplete once every earlier index has been issued, which makes mIssueNextTask
     * skip issuing; onDspConfigsLoaded clears it for each new request.
     */
    private boolean mIsLoadPending = false;
    /**
     * True between requests and false from requestAdInternal until notifyAdLoadFinished or
     * tryGetLocalAdList. It is volatile because the executor, the UI thread and loader callbacks
     * all read it.
     */
    private volatile boolean mIsFinished = true;
    /**
     * Pairs trigger type 1 with the following type 2 in handleLoadTrigger so that the pair
     * produces only one IS_READY report.
     */
    private volatile boolean mIsSkipOnce = false;
    private boolean mIsDisliked = false;

    private PriorityTimer mPriorityTimer = null;
    private List<String> mDisabledTypes = new ArrayList<String>();
    /**
     * Loaders keyed by dsp url; the finish checks and the fetch paths read their ad counts from
     * here.
     */
    protected NativeAdLoaderMap mAdPool;
    /**
     * Per-dsp result of the current request; a null status is what the finish checks treat as a
     * dsp still worth waiting for.
     */
    private LoadStatusTracker mLoadStatus;
    /**
     * Per-index "already issued" flags. Because loadDspAt sets a flag before it can fail, a dsp
     * that is dropped or blocked is never retried within the same request.
     */
    private LoadFlags mLoadingState;
    /**
     * Error string per dsp, reported as the no-fill reason and cleared only when a request is
     * blocked by the ad switch or throttling.
     */
    private ConcurrentHashMap<String, String> mNoFillReasons;
    protected NativeAdManager.NativeAdManagerListener mAdListener;
    /**
     * Every ad handed to a caller, kept so releaseLoadedAds and destroy can detach its listeners
     * and views.
     */
    private List<INativeAd> mLoadedAds;
    /**
     * Impression values keyed by dsp placement id (config description or getDspPlacementId),
     * filled from config defaults and then overwritten by auction prices.
     */
    private ConcurrentHashMap<String, AdImpressValue> mImpressValues;
    private OnAdPaidEventListener mPaidEventListener;
    private long mRequestStartTime = 0;
    /**
     * Equals mRequestStartTime until the first onLoadComplete of a request; the difference becomes
     * the preload time in reports, with a fallback to the total latency when no dsp completed.
     */
    private long mFirstLoadedTime = 0;
    /**
     * Default wait of 8 * 1000 = 8000 ms, overwritten in startLoadingAds by the first config's
     * width before the priority timer starts.
     */
    private int mTimeoutMs = 8 * 1000;
    private AuctionManager mAuctionManager;
    /**
     * Auction key built in resetBidLoading by joining bidder urls with trailing commas, for
     * example "a,b,"; it stays null until the first auction.
     */
    private String mBidRequestId;
    private final DspHelper mDspHelper;
    /**
     * True from onBidStart until notifyAdLoadFinished; while set, loadDspAt refuses to start a
     * second auction for another bidder entry.
     */
    private boolean mIsBidding;
    /**
     * Bidder urls of the current auction (configs with visible false and count 1).
     */
    private ArrayList<String> mBiddingDsps;
    /**
     * Auction-returned dsps that handleBidResponse acted on; judgeBiddingOver and onLoadFailed
     * consult it.
     */
    private List<String> mBidRespondedDsps;
    private int mLocalAdCount = 0;
    private long mXoutStartTime = 0;
    /**
     * Dislike block window, 24 * 60 * 60 * 1000 = 86,400,000 ms by default, replaced from config
     * level (minutes) and persisted as "XoutTime".
     */
    private long mXoutTime = 24 * 60 * 60 * 1000;
    /**
     * True whenever no auction holds back the finish; requestWaterfallDsp sets it to the config's
     * visible flag, and the timeout task, bidding end or judgeBiddingOver set it back to true.
     */
    private boolean mIsStopBid = true;
    /**
     * Value 1 turns on recording of dislikes; any other value only logs. It is read from the first
     * config's step.
     */
    private int mXoutSwitchOn = 1;
    private AdRendererRegistry mRendererRegistry;
    private SmartDropController mSmartDropController;
    private int mAdSizeType = 0;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mPrefsEditor;
    private String mPageId;
    private String mLoadWhen = null;
    private String mPreloadWhen = "-1";
    private String mUserAction = null;
    private String mViewWhen = null;
    private ErrorInfo mErrorInfo = new ErrorInfo();
    private String mConfigBucketId;
    private boolean mIsPreloadEnabled = false;
    /**
     * Ad state reported as retry count: 0 initially, 1 after a successful load reaches a listener,
     * 2 after a GET_AD report that follows.
     */
    private int mAdStatus = 0;

    /**
     * Requested ad count from setLoadConfig, or from the config manager in multi-load mode; a
     * value above 1 selects the multi-count branches of both finish checks.
     */
    private int mNeedLoadAdSize;
    /**
     * Running sum of getErrorCode() over all loaders, computed inside the finish checks and used
     * as the number of ready ads.
     */
    private int mAllDspLoadAdSize;
    /**
     * Count passed to list listeners in adLoaded; set by notifyAdLoadedWithCount only.
     */
    private int mLoadedAdCount;
    private boolean mIsMultiLoad;
    /** Set for app-open placements: their loaders mark each ad as an open ad (open-ad layout). */
    protected boolean mIsOpenAd;
    private int mViewCount;
    private int mViewType;
    /**
     * Value 1 makes the finish task use checkIsFinishedBySpeed and, together with mRefreshSwitch
     * equal to 1, allows checkIsNeedRefresh to signal a better ad.
     */
    private int mAdRefreshMode;
    private int mRefreshSwitch;
    private NativeLooperRenderer mAdViewFactory;
    private int mRequestedCount;

    /**
     * Handed to the priority timer in startLoadingAds. When it runs it stops waiting for the
     * auction and posts a finish check, which then sees the timer as timed out.
     */
    private Runnable mBiddingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (MLog.isDebugOn()) {
                MLog.i(TAG, "Bidding->wait time out for bidding , mIsStopBid=" + mIsStopBid);
            }
            mIsStopBid = true;
            postCheckFinished("timeout");
        }
    };

    /**
     * Posted after each load result to start the next unissued dsp; it does nothing once the
     * request has finished or while mIsLoadPending is set.
     */
    private Runnable mIssueNextTask = new Runnable() {
        @Override
        public void run() {
            if (!mIsFinished) {
                if (!mIsLoadPending) {
                    issueNextLoad();
                } else {
                    MLog.i(TAG, "optimized skip issueNext");
                }
            }
        }
    };

    /**
     * One shared instance is posted for every finish check, so notifyAdLoadFinished can revoke all
     * pending runs at once.
     */
    private Runnable mCheckFinishedTask = new Runnable() {
        @Override
        public void run() {
            if(mAdRefreshMode == 1){
                checkIsFinishedBySpeed();
            }else{
                checkIfAllFinished();
            }

        }
    };

    /**
     * Removes the placement's PV cache entries first so that processForReportPV starts without a
     * request time from an earlier manager. It then reads the placement settings from the config
     * manager and opens the per-placement dislike preferences.
     */
    public NativeAdManagerInternal(Context context, String posId) {
        mContext = MainThreadChecker.getAppContext(context);
        mPosId = posId;
        mAdPool = new NativeAdLoaderMap();
        mLoadingState = new LoadFlags();
        mLoadStatus = new LoadStatusTracker();
        mNoFillReasons = new ConcurrentHashMap<>();
        mImpressValues = new ConcurrentHashMap<>();
        mBannerSizes = new ArrayList<>();
        mLoadedAds = new ArrayList<>();
        mAuctionManager = new AuctionManager();
        mDspHelper = new DspHelper();
        mBiddingDsps = new ArrayList<>();
        mBidRespondedDsps = new ArrayList<>();
        PvRequestCache.getInstance().removeRequestTime(posId);
        PvRequestCache.getInstance().removeRequest(posId);
        mRendererRegistry = new AdRendererRegistry();
        mPageId = AdConfigManager.getInstance().getDcid(posId);
        mConfigBucketId = AdConfigManager.getInstance().getBucketId(posId);
        mIsMultiLoad = AdConfigManager.getInstance().isMultiLoad(posId);
        mViewCount = AdConfigManager.getInstance().getImpSize(posId);
        mViewType = AdConfigManager.getInstance().getViewType(posId);
        mAdRefreshMode = AdConfigManager.getInstance().getAdRefreshMode(posId);
        mRefreshSwitch = AdConfigManager.getInstance().getRefreshSwitch(posId);
        mAdViewFactory = new NativeLooperRenderer(mContext, posId, mIsMultiLoad);
        // Smart drop and preferences exist only with a context; the dislike and config paths call
        // mPrefsEditor without a null check.
        if (mContext != null) {
            mSmartDropController = new SmartDropController(mContext, posId);
            mPrefs = mContext.getSharedPreferences("X-out_"+posId, Context.MODE_PRIVATE);
            if (mPrefs != null){
                mPrefsEditor = mPrefs.edit();
            }
        }

    }

    @Override
    public void onAdClick(final INativeAd ad) {
        // Callback needs to be on the main thread
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdManager.NativeAdManagerListener listener = mAdListener;
                if (listener != null) {
                    listener.adClicked(ad);
                }
            }
        });
    }

    @Override
    public void onAdDisliked(final INativeAd ad, final int type) {
        // Callback needs to be on the main thread
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdManager.NativeAdManagerListener listener = mAdListener;
                if (listener != null) {
                    listener.adDisliked(ad, type);
                    if (mXoutSwitchOn == 1){
                        mIsDisliked = true;
                        mXoutStartTime = System.currentTimeMillis();
                        mPrefsEditor.putBoolean("IsDisliked", mIsDisliked);
                        mPrefsEditor.putLong("XoutStartTime", mXoutStartTime);
                        mPrefsEditor.commit();
                        MLog.i(TAG, "Xout onAdDisliked mIsDisliked: " + mPrefs.getBoolean("IsDisliked", false) + ", mXoutStartTime: " + mPrefs.getLong("XoutStartTime", 0));

                    } else {
                        MLog.i(TAG, "Xout switch off! The value of mXoutSwitchOn is " + mXoutSwitchOn);
                    }


                }
            }
        });
    }

    /**
     * Orders configs by the last auction: response entries come first in response order, matched
     * to configs by url ignoring case; entries with no config become bare Items carrying only the
     * lowercased url; unmatched configs follow in their original order. Example: configs [a, b, c]
     * and response [c, x] give [c, x, a, b]. Without a response it returns mDspConfigs itself.
     */
    private List<Item> getSortedDsps() {
        MLog.d(TAG, "bid-> sortDspByRTBBidding");
        if (mDspConfigs == null) {
            return Collections.emptyList();
        }

        List<Item> ret = new ArrayList<>();
        List<Item> leftList = new ArrayList<>(mDspConfigs);

        BidResponse bidResponse = mAuctionManager.getBidResponse(mBidRequestId);
        if (bidResponse == null) {
            return mDspConfigs;
        }

        ArrayList<BidDspListBean> dspList = bidResponse.getDspList();
        if (dspList != null && !dspList.isEmpty()) {
            for (int j = 0; j < dspList.size(); j++) {
                String url = dspList.get(j).getDsp().toLowerCase();
                boolean found = false;
                for (int i = 0; i < mDspConfigs.size(); i++) {
                    Item item = mDspConfigs.get(i);
                    if (url.equalsIgnoreCase(item.url)) {
                        found = true;
                        leftList.remove(item);
                        ret.add(item);
                        break;
                    }
                }
                if (!found) {
                    Item item = new Item.ItemBuilder().setUrl(url).build();
                    ret.add(item);
                }
            }
        }
        if (!leftList.isEmpty()) {
            ret.addAll(leftList);
        }
        return ret.isEmpty() ? mDspConfigs : ret;
    }

    /**
     * Nulling the field matters because the finish checks test mPriorityTimer for null before
     * asking whether it timed out.
     */
    private void cancelPriorityTimer() {
        if (mPriorityTimer != null) {
            mPriorityTimer.cancel();
            mPriorityTimer = null;
        }
    }

    /**
     * Ends the bidding phase: every bidding dsp gets a final result whose success flag is
     * bidFailed (false from every caller here), bidding stops holding the finish, and a check is
     * posted.
     */
    private void restartBidding(boolean bidFailed) {
        updateTaskStatus(false, bidFailed);
        mIsStopBid = true;
        postCheckFinished("bid");


    }

    /**
     * Matches the config to its index by description (placement id) and marks that index issued so
     * that waterfall issuing will not load the same dsp again. Exceptions, such as a null
     * description, are only logged.
     */
    private void updateBidLoadingStatus(Item configBean) {
        try {
            List<Item> configBeans = this.mDspConfigs;
            if (configBeans == null || configBeans.size() <= 0) {
                return;
            }

            for (int i = 0; i < configBeans.size(); i++) {
                Item bidBean = configBeans.get(i);
                if (configBean.description.equals(bidBean.description)) {
                    mLoadingState.setFlag(i, true);
                    break;
                }
            }
        } catch (Exception e) {
            MLog.d(TAG, "bid-> setBidBeanLoadindStatus is exception: " + e.getMessage());
        }
    }

    /**
     * Returns true only when a waterfall load or an auction actually started. The index flag is
     * set first and setFlag must report success, so an index is tried once per request. An
     * impression value is stored even for dynamic-floor configs, which are then skipped. Configs
     * with visible false and count 1 start the auction, and only one auction runs at a time.
     */
    private boolean loadDspAt(int index) {
        if (mDspConfigs == null) {
            return false;
        }

        if (index < 0 || index >= mDspConfigs.size()) {
            return false;
        }

        if (!mLoadingState.setFlag(index, true)) {
            return false;
        }
        Item configBean = mDspConfigs.get(index);
        if (configBean != null) {
            putImpressValue(configBean);
            boolean blocked = DspHelper.isDynamicFloor(configBean.depth);
            if (blocked) {
                return false;
            }
            if (!configBean.visible && configBean.count == 1) {
                // RTB
                MLog.d(TAG, "bid-> start Bidding:dsp -> ", configBean.url, " is RTB Bidder!");
                if (!mIsBidding) {
                    startBidding(configBean);
                    return true;
                } else {
                    return false;
                }
            } else {
                // WF
                return requestDsp(configBean);
            }
        }

        return false;
    }

    /**
     * Calls PreAdManager's declared no-arg constructor and its preLoadAdInfos(String) method by
     * reflection after making both accessible. Any Exception from the lookup or the call is logged
     * and turns into false.
     */
    private boolean preLoadColumbusAds(String columbusString) {
        try {
            int colVersion = PreAdManager.a;
            Constructor<PreAdManager> constructor = null;
            constructor = PreAdManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Method method = PreAdManager.class.getDeclaredMethod("preLoadAdInfos", String.class);
            method.setAccessible(true);
            PreAdManager preAdManager = constructor.newInstance();
            method.invoke(preAdManager, columbusString);
            return true;
        } catch (Exception ex) {
            MLog.e(TAG, "Columbus version mismatch!", ex);
            return false;
        }
    }

    /**
     * True only when every config already has a status and the counts computed by the last check
     * show loaded or local ads; an empty config list gives false because the flag starts false.
     */
    private boolean hasLoadedAdsToShow() {
        boolean allDspLoaded = false;
        for (Item item : mDspConfigs) {
            LoadStatusTracker.LoadStatus status = mLoadStatus.getStatus(item.url);
            if (status == null) {
                allDspLoaded = false;
                break;
            }
            allDspLoaded = true;
        }
        return (allDspLoaded && mAllDspLoadAdSize > 0) || (allDspLoaded && mLocalAdCount > 0);
    }


    /**
     * Unlike the finish checks, this reads loaders directly: any loader with a positive
     * getErrorCode() or local ad count makes ads available. An empty config list also records
     * NO_CONFIG_ERROR.
     */
    private boolean hasAvailableAd() {
        if (CollectionUtils.isEmpty(mDspConfigs)) {
            MLog.d(TAG, "ConfigBeans is null");
            mErrorInfo.record(MiAdError.NO_CONFIG_ERROR, "ssp error");
            return false;
        }

        for (Item configBean : mDspConfigs) {
            String dspName = configBean.url;
            NativeAdLoader loader = mAdPool.getLoader(dspName);
            if (loader != null && (loader.getErrorCode() > 0 || loader.getLocalAdCount() > 0)) {
                logPosId("hasAvailableAd: ", dspName);
                return true;
            }
        }

        return false;
    }

    /**
     * Reloads the dislike state from preferences on every call. Example: level 30 gives a window
     * of 1,800,000 ms; a dislike 600,000 ms ago blocks, and the log shows 1,200,000 ms left. Once
     * the window has passed, the flag is cleared and committed. Without preferences, nothing is
     * ever blocked.
     */
    private boolean isXoutBlocked() {
        if (mPrefs != null){
            mIsDisliked = mPrefs.getBoolean("IsDisliked", false);
            MLog.i(TAG, "Xout get mIsDisliked: " + mIsDisliked);
            if (!mIsDisliked){
                return false;
            }
            mXoutStartTime = mPrefs.getLong("XoutStartTime", 0);
            mXoutTime = mPrefs.getLong("XoutTime", mXoutTime);
            long xoutToNow = System.currentTimeMillis() - mXoutStartTime;
            if (xoutToNow < mXoutTime) {
                MLog.i(TAG, "Xout please try again after " + (mXoutTime - xoutToNow) + "ms");
                return true;
            }else{
                mIsDisliked = false;
                mPrefsEditor.putBoolean("IsDisliked", mIsDisliked);
                mPrefsEditor.commit();
                MLog.i(TAG, "Xout onTimeRunOut mIsDisliked: " + mPrefs.getBoolean("IsDisliked", false));
            }

        }
        return false;
    }

    private void retryInitIfNeeded() {
        if (MiAdManager.checkShouldRetry()) {
            MiAdManager.retryInit();
        }
    }

    /**
     * Walks the configs from the start and tries each unflagged index until loadDspAt reports a
     * started load, so each call starts at most one dsp. A finished request never issues.
     */
    private boolean issueNextLoad() {

        List<Item> configs = mDspConfigs;
        boolean hasLoad = false;
        if (MLog.isDebugOn()) {
            int size = (configs == null ? 0 : configs.size());
            logPosId("issueToLoadNext index waiting : " + mLoadingState.countUnset() + " ,config size: " + size);
        }
        if (mIsFinished) {
            return false;
        }

        if (configs != null) {
            for (int index = 0; index < configs.size(); index++) {
                if (mLoadingState.getFlag(index)) {
                    continue;
                }
                hasLoad = loadDspAt(index);
                if (hasLoad) {
                    break;
                }
            }
        }

        if (!hasLoad) {
            MLog.i(TAG, "the load index is last one,remove no callback task");
        }
        return hasLoad;
    }

    // If no ssp can be requested during bidding, bidding will end automatically
    private void finishBiddingIfNoDsp() {
        if (mBiddingDsps != null && mBiddingDsps.size() > 0) {
            for (String dsp : mBiddingDsps) {
                //when this ssp not in mBidRespondedDsps, added to prevent no callback
                if (!mBidRespondedDsps.contains(dsp)) {
                    mLoadStatus.setResult(dsp, false, "");
                }
            }
        }

        if (mBidRespondedDsps.size() == 0) {
            //the bid server return but there is no bidding ad
            MLog.d(TAG, "bid-> bid server back, no request ad, bid is over");
            restartBidding(false);
        }
    }

    /**
     * Requires mDspConfigs to be non-null, as set just before by onDspConfigsLoaded. It resets
     * statuses and flags to the config count and then calls issueNextLoad once per concurrency
     * slot. Example: five configs with priority -1 on a non-refresh request give three calls and
     * up to three parallel loads.
     */
    private void startLoadingAds() {
        mLoadStatus.clearAll();
        mLoadingState.reset(mDspConfigs.size());
        if (!mDspConfigs.isEmpty()) {
            this.mAdSizeType = mDspConfigs.get(0).color;
            this.mPageId = mDspConfigs.get(0).title;
            this.mConfigBucketId = mDspConfigs.get(0).icon;
        }
        int loadedCount = getRequestedCount();
        mDspHelper.resetDynamicFloorState(mDspConfigs, mLoadStatus);

        boolean hasLoad = false;
        for (int i = 0; i < loadedCount; i++) {
            boolean ret = issueNextLoad();
            if (ret) {
                hasLoad = true;
            }
        }

        // When no dsp could be started, the load fails at once with NO_LOADER_ERROR and no timer is
        // started.
        if (!hasLoad) {
            MLog.i(TAG, "loadChildAds no-loader was issued");
            notifyAdFailed(MiAdError.NO_LOADER_ERROR);
            mErrorInfo.record(MiAdError.NO_LOADER_ERROR, "no loader");
            reportLoadBlocked("LOAD_BLOCKED", MiAdError.NO_LOADER_ERROR, "no loader");
            return;
        }

        MLog.i(TAG, "loadAds start success");
        reportEvent("LOAD_AD_SUCCESS");
        // The timer starts only after at least one load began, with the first config's width in
        // milliseconds as its limit.
        mPriorityTimer = new PriorityTimer(mBiddingTimeoutTask, "PriorityProtectionTimer");
        if (!mDspConfigs.isEmpty()) {
            this.mTimeoutMs = mDspConfigs.get(0).width;
        }
        mPriorityTimer.start(mTimeoutMs);
    }

    private void resetCheckFinished() {
        mAdPool.releaseLoaders();
    }

    // Creates the view of the first renderable ad in bidding order
    private void renderFirstAd() {
        try {
            if (mDspConfigs == null || mDspConfigs.isEmpty()
                    || mAdPool == null
                    || mRendererRegistry == null
                    || mRendererRegistry.getAdRendererCount() <= 0) {
                return;
            }

            List<Item> configBeans = getSortedDsps();
            for (Item configBean : configBeans) {
                MLog.d(TAG, "RendererFristAd--->dsp=", configBean.url);
                NativeAdLoader loader = mAdPool.getLoader(configBean.url);
                if (loader != null) {
                    List<INativeAd> list = loader.getAllAds();
                    for (INativeAd ad : list) {
                        if (ad.getAdView() == null
                                && mRendererRegistry.isAdRenderer()
                                && mRendererRegistry.getRendererForAd(ad) != null) {
                            ad.createAdView(mContext);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "RendererFristAd error", e);
        }
    }

    /**
     * Yields the list's toString form, for example "[a]" or "[]", for the getAds report field.
     */
    private String getFirstAdName() {
        List<String> names = new ArrayList<String>();
        List<String> list = getAvailableAdNames();
        if (!list.isEmpty()) {
            names.add(list.get(0));
        }
        return names.toString();
    }

    /**
     * Example: with a start of 1000 and mFirstLoadedTime still 1000 because no dsp completed,
     * postTime is 0, so the preload time falls back to the total latency.
     */
    private void reportNoFill() {
        long time = System.currentTimeMillis() - mRequestStartTime;
        long postTime = mFirstLoadedTime - mRequestStartTime;
        AdReportBean event = new AdReportBean.AdReportBeanBuilder()
                .setEvent("NO_FILL_REASON")
                .setPreload(mIsRefresh)
                .setPositionId(mPosId)
                .setReason(mNoFillReasons.toString())
                .setExtraInfo(mPageId)
                .setExtraId(mLoadWhen)
                .setCustomTag(mPreloadWhen)
                .setAdSource(mUserAction)
                .putCustom("configBucketId", mConfigBucketId)
                .setLoadLatency(time)
                .setPreloadTime(postTime > 0 ? postTime : time)
                .build();
        AdReportHelper.report(event);
    }

    /**
     * Treats every bidder entry as issued and loading before the auction answers, so waterfall
     * issuing skips it. The rebuilt request id, for example "a,b,", becomes the key under which
     * the response is stored.
     */
    private void resetBidLoading() {
        MLog.d(TAG, "bid-> resetBidLoadingStatus");
        mBidRespondedDsps.clear();
        mBiddingDsps.clear();
        StringBuilder bidStringBuilder = new StringBuilder();
        try {
            List<Item> configBeans = this.mDspConfigs;
            for (int i = 0; i < configBeans.size(); i++) {
                Item configBean = configBeans.get(i);
                if (!configBean.visible && configBean.count == 1) {
                    String dspName = configBean.url;
                    mLoadingState.setFlag(i, true);
                    mLoadStatus.markLoading(dspName);
                    mBiddingDsps.add(dspName);
                    bidStringBuilder.append(dspName + ",");
                }
            }
            this.mBidRequestId = bidStringBuilder.toString();
        } catch (Exception e) {
            MLog.e(TAG, "bid->clearBidAdPoolAndReport exception" + e.getMessage());
        }
    }

    /**
     * Types only accumulate and are never cleared; they are applied at the next
     * onDspConfigsLoaded.
     */
    public void addDisabledTypes(List<String> types) {
        if (types == null || types.isEmpty())
            return;
        mDisabledTypes.addAll(types);
    }

    /**
     * Sends an event with no ads and a current count of 0 through the asynchronous report path.
     */
    public void reportEvent(String event) {
        reportEventWithAds(event, null, 0);
    }

    /**
     * The load, preload, user-action and view context strings are copied into every report and
     * into each loader when it is set up.
     */
    public void setLoadWhen(String extra) {
        mLoadWhen = extra;
    }

    public void setPreloadWhen(String extra) {
        mPreloadWhen = extra;
    }

    public void setUserAction(String extra) {
        mUserAction = extra;
    }

    public void setViewWhen(String extra) {
        mViewWhen = extra;
    }

    /**
     * An empty config list gives false, so the final block of checkIfAllFinished never fires
     * without configs.
     */
    protected boolean allDspLoaded() {
        boolean allDspLoaded = false;
        for (Item item : mDspConfigs) {
            LoadStatusTracker.LoadStatus status = mLoadStatus.getStatus(item.url);
            if (status == null) {
                allDspLoaded = false;
                break;
            }
            allDspLoaded = true;
        }
        return allDspLoaded;
    }

    /**
     * Single-ad success: notifies with mLoadedAdCount unchanged and reports a load count of 1.
     */
    protected void notifyAdLoaded() {
        long time = System.currentTimeMillis() - mRequestStartTime;
        logPosId("notifyAdLoaded time(ms): ", "" + time);
        notifyAdLoadFinished(true, 0);
        reportLoadSuccess(1);
    }

    /**
     * Detaches every listener and unregisters the view of each ad handed out, then forgets them,
     * so later load results reach none of those ads.
     */
    public void releaseLoadedAds() {
        for (INativeAd ad : mLoadedAds) {
            if (ad != null) {
                ad.setAdOnClickListener(null);
                ad.setBannerClosedListener(null);
                ad.setImpressionListener(null);
                ad.setOnAdDislikedListener(null);
                ad.setOnAdCompletedListener(null);
                ad.setOnAdRewardedListener(null);
                ad.setOnAdDismissedListener(null);
                ad.unregisterView();
            }
        }
        mLoadedAds.clear();
    }

    /**
     * Lists one name per ad held by each config's loader. Native ads whose type name starts with
     * "mi" and that are ReportingNativeAd use Const.getDspKey with their local flag; every other
     * ad lists the dsp url. Example: a loader holding two ads contributes two entries.
     */
    private List<String> getAvailableAdNames() {
        List<String> ret = new ArrayList<String>();
        if (CollectionUtils.isEmpty(mDspConfigs) || mAdPool == null) {
            MLog.d(TAG, "ConfigBeans or loaderMap is null");
            return ret;
        }

        for (Item configBean : mDspConfigs) {
            if (configBean == null) {
                continue;
            }
            String dspName = configBean.url;
            NativeAdLoader loader = mAdPool.getLoader(dspName);
            if (loader == null) {
                continue;
            }

            List<INativeAd> ads = loader.getAllAds();
            int count = ads.size();
            for (int i = 0; i < count; i++) {
                INativeAd ad = ads.get(i);
                if (ad != null && ad.isNativeAd() && ad.getAdTypeName() != null &&
                        ad.getAdTypeName().startsWith(MI_TYPE) && ad instanceof ReportingNativeAd) {
                    ReportingNativeAd rad = (ReportingNativeAd) ad;
                    ret.add(Const.getDspKey(dspName, rad.isLocalAd()));
                } else {
                    ret.add(dspName);
                }
            }
        }

        return ret;
    }

    /**
     * Returns null before the first auction, because the request id is still empty.
     */
    private BidResponse getBidResponse() {
        if (mAuctionManager == null || TextUtils.isEmpty(mBidRequestId)) {
            MLog.d(TAG, "bid->can not find bid manager");
            return null;
        }
        return mAuctionManager.getBidResponse(mBidRequestId);
    }

    /**
     * Concurrency comes from the first config's priority, where -1 means 1 for a preload and 3
     * otherwise, capped by the config count. Example: priority -1, a normal request and two
     * configs give min(2, 3) = 2. handleBidResponse also uses it to cap how many auction entries
     * it processes.
     */
    private int getRequestedCount() {
        if (mDspConfigs == null || mDspConfigs.isEmpty()) {
            return 0;
        }
        mRequestedCount = mDspConfigs.get(0).priority;
        if (mIsRefresh) { //预加载
            if (mRequestedCount == -1) {
                mRequestedCount = 1;
            }
            return Math.min(mDspConfigs.size(), mRequestedCount);
        } else {
            if (mRequestedCount == -1) {
                mRequestedCount = 3;
            }
            return Math.min(mDspConfigs.size(), mRequestedCount);
        }
    }

    protected void setPreloadEnabled(boolean enabled) {
        this.mIsPreloadEnabled = enabled;
    }

    public boolean isMultiLoad() {
        return mIsMultiLoad;
    }

    //能否加载广告
    public boolean canLoadAds() {
        if (PrivacyStatusProvider.isRemoteQueryNeeded()) {
            MLog.d(TAG, "new query from remote");
            PrivacyStatusProvider.refresh(mContext);
        }
        return AdConfigManager.getInstance().isAdPositionOpen(mPosId) &&
                !PrivacyStatusProvider.isAdSwitchClosed() && MiAdManager.isInitialized();
    }

    /**
     * Keys ads by their own type name; "mi" native ReportingNativeAd entries get the local-aware
     * key, and ads with an empty type name are skipped.
     */
    private List<String> getAdNamesFromList(List<INativeAd> adList) {
        List<String> ret = new ArrayList<String>();
        if (adList == null) {
            return ret;
        }

        for (INativeAd ad : adList) {
            if (ad == null || TextUtils.isEmpty(ad.getAdTypeName())) {
                continue;
            }
            if ((ad.isNativeAd() && ad.getAdTypeName().contains(MI_TYPE)
                    && ad instanceof ReportingNativeAd)) {
                ReportingNativeAd rad = (ReportingNativeAd) ad;
                ret.add(Const.getDspKey(ad.getAdTypeName(), rad.isLocalAd()));
            } else {
                ret.add(ad.getAdTypeName());
            }
        }
        return ret;
    }

    private boolean requestDsp(Item configBean) {
        return requestWaterfallDsp(configBean, "");
    }

    /**
     * Refuses a config only when DeviceUtils.isE10() is true and the config's enabled flag is set;
     * on every other device each config is allowed.
     */
    private boolean isDspAllowed(Item configBean) {
        if (!DeviceUtils.isE10()) {
            return true;
        }
        if (!configBean.enabled) {
            return true;
        }
        return false;
    }

    /**
     * Throwables from scheduling are logged and not rethrown; no package is excluded.
     */
    public void requestAd(boolean preload) {
        try {
            requestAdAsync(preload, null);
        } catch (Throwable thr) {
            MLog.e(TAG, "RequestAd error", thr);
        }
    }

    protected void notifyAdFailed(int errorCode) {
        long time = System.currentTimeMillis() - mRequestStartTime;
        logPosId("notifyAdFailed time(ms): ", "" + time);
        notifyAdLoadFinished(false, errorCode);
    }

    /**
     * Called at the start of a new auction: if the previous winner's loader still holds ads
     * (positive getErrorCode()), the auction manager gets a lose notice for it with the value 200.
     */
    private void notifyBidLose() {
        BidResponse bidResponse = getBidResponse();
        if (bidResponse == null) {
            return;
        }
        String dspName = bidResponse.getWinBidder();
        if (TextUtils.isEmpty(dspName) || mAdPool == null) {
            return;
        }
        INativeAdLoader loader = mAdPool.getLoader(dspName);
        if (loader == null || loader.getErrorCode() <= 0) {
            return;
        }
        mAuctionManager.notifyLose(bidResponse, dspName, 200);
    }

    /**
     * Runs on the cached executor. The gates apply in order: init, then privacy switch, then
     * throttle. A request made while an earlier one is unfinished and under 60 * 1000 ms old is
     * dropped with a tooFrequently report and no listener call; an unfinished request older than
     * that is replaced. The actual loading begins only in the config callback registered last.
     */
    private void requestAdInternal(boolean refresh, String exceptPackage) {
        mAdViewFactory.clearCurrent();
        mPageId = AdConfigManager.getInstance().getDcid(mPosId);
        mConfigBucketId = AdConfigManager.getInstance().getBucketId(mPosId);
        // Outside multi-load, mNeedLoadAdSize keeps the value given by setLoadConfig.
        if (mIsMultiLoad) {
            mNeedLoadAdSize = AdConfigManager.getInstance().getReqSize(mPosId);
        }
        reportEvent("LOAD_AD");
        // While init is running or can be retried, the request is parked and replayed by
        // initMiAdAndRetry; otherwise it fails at once with NO_INITIALIZED.
        if (!MiAdManager.isInitialized()) {
            MLog.e(TAG, "requestAd failed-> no initialized");
            if (MiAdManager.isInitializing() || MiAdManager.checkShouldRetry()) {
                MLog.d(TAG, "retry init");
                reportLoadBlocked("LOAD_BLOCKED", MiAdError.INITIALIZING, "initializing");
                initMiAdAndRetry(refresh, exceptPackage);
                return;
            } else {
                MLog.e(TAG, "LOAD_BLOCKED : not retry, because (media not call init) " +
                        "|| (params error) || (google limit)!");
                notifyAdFailed(MiAdError.NO_INITIALIZED);
                mErrorInfo.record(MiAdError.NO_INITIALIZED, "no initialized");
                reportLoadBlocked("LOAD_BLOCKED", MiAdError.NO_INITIALIZED, "no initialized");
                return;
            }

        }
        if (mAdLoadParams != null) {
            // The value is set even when exceptPackage is null, so an earlier exclusion does not
            // carry into this request.
            mAdLoadParams.setExposeExtra("except_packages", exceptPackage);
        }
        if (PrivacyStatusProvider.isRemoteQueryNeeded()) {
            MLog.d(TAG, "new query from remote");
            PrivacyStatusProvider.refresh(mContext);
        }
        if (PrivacyStatusProvider.isAdSwitchClosed()) {
            MLog.d(TAG, "network error");
            notifyAdFailed(MiAdError.AD_SWITCH_OFF);
            mNoFillReasons.clear();
            mNoFillReasons.put("adSwitch", "adUsersClose");
            mErrorInfo.record(MiAdError.AD_SWITCH_OFF, "adSwitch");
            reportLoadBlocked("LOAD_BLOCKED", MiAdError.AD_SWITCH_OFF, "adSwitch");
            return;
        }
        AdConfigManager.getInstance().requestConfigFromNetwork(0);
        if (!mIsFinished && System.currentTimeMillis() - mRequestStartTime < 60 * 1000) {
            MLog.i(TAG, "wait and reuse for last result");
            mNoFillReasons.clear();
            mNoFillReasons.put("adSwitch", "tooFrequently");
            mErrorInfo.record(20006, "tooFrequently");
            reportLoadBlocked("LOAD_BLOCKED", 20006, "tooFrequently");
            return;
        }
        mIsRefresh = refresh;
        mIsFinished = false;
        // Code 20006 with "loading" stays recorded until the request ends, so a GET_AD or IS_READY
        // report in between shows the load as still in progress.
        mErrorInfo.record(20006, "loading");
        mRequestStartTime = System.currentTimeMillis();
        mFirstLoadedTime = mRequestStartTime;
        processForReportPV(mRequestStartTime);

        AdConfigManager.getInstance().addCallback(mPosId,
                new AdConfigManager.ConfigLoadedListener() {
            @Override
            public void onConfigLoaded(String posId, List<Item> configBeans) {
                onDspConfigsLoaded(configBeans);
            }
        });
    }

    /**
     * Case-insensitive lookup returning the index that matches mLoadingState, or -1 when the url
     * is not configured.
     */
    protected int indexOfDsp(String url) {
        if (mDspConfigs == null) {
            return -1;
        }
        for (int i = 0; i < mDspConfigs.size(); i++) {
            Item item = mDspConfigs.get(i);
            if (item.url.equalsIgnoreCase(url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Acts only while bidding holds the finish and the dsp came from the auction. It walks the
     * responded dsps in auction order: a dsp still loading keeps the wait; the first loaded one
     * with ads ends bidding; reaching the last one with none having ads also ends it. Example:
     * responded [a, b], with a loaded and empty and b loading, keeps waiting at b.
     */
    private void judgeBiddingOver(String dspName) {
        if (mIsStopBid || mBidRespondedDsps.size() <= 0) {
            return;
        }
        if (!mBidRespondedDsps.contains(dspName)) {
            return;
        }

        MLog.d(TAG, "bid-> judgeBiddingOver start mIsStopBid=" + mIsStopBid);
        for (int i = 0; i < mBidRespondedDsps.size(); i++) {
            String dsp = mBidRespondedDsps.get(i);
            NativeAdLoader loader = mAdPool.getLoader(dsp);
            if (loader == null) {
                continue;
            }
            if (!loader.isLoaded()) {
                MLog.d(TAG, "bid-> first One not back,continue waiting");
                break;
            }
            if (loader.getErrorCode() > 0) {
                MLog.d(TAG, "bid-> adPool has ad , bidding is over");
                mIsStopBid = true;
                break;
            }
            //All bid ads are returned but not a single bid is successful.
            //If all bids are completed, the bidding status ends.
            if (i == mBidRespondedDsps.size() - 1) {
                MLog.d(TAG, "bid->adPool no ad , bidding is over");
                mIsStopBid = true;
            }
        }
        MLog.d(TAG, "bid-> judgeBiddingOver end mIsStopBid = " + mIsStopBid);
    }

    /**
     * Returns the first config, in config order rather than auction order, whose loader reports a
     * positive count, or null.
     */
    public String getBestAdName() {
        if (CollectionUtils.isEmpty(mDspConfigs)) {
            MLog.d(TAG, "ConfigBeans is null");
            return null;
        }

        for (Item configBean : mDspConfigs) {
            String dspName = configBean.url;
            INativeAdLoader loader = mAdPool.getLoader(dspName);
            if (loader != null && loader.getErrorCode() > 0) {
                logPosId(dspName, " is the best ad by now");
                return dspName;
            }
        }

        return null;
    }

    /**
     * Marks the request with the interstitial preloader before scheduling, so the mark happens
     * even if the background task fails later.
     */
    public void requestAdAsync(final boolean refresh, final String exceptPackage) {
        InterstitialPreloader.getInstance().markRequest(mPosId);
        ThreadHelper.CACHED_EXECUTOR.execute(
                new ThrowableCaughtRunnable(TAG, "requestAd") {
                    @Override
                    public void execute() {
                        requestAdInternal(refresh, exceptPackage);
                    }
                });
    }

    /**
     * Cancels the timer and the config callback first so that no new load starts while loaders are
     * torn down. It then detaches each loader's current ad, destroys the loaders and detaches the
     * ads handed out. After this, mAdLoadParams is null, so setExposeExtra and setExtraObject do
     * nothing.
     */
    public void destroy() {
        resetCheckFinished();
        if (mPosId != null) {
            cancelAndClear(mPosId);
        }
        if (mAdLoadParams != null) {
            mAdLoadParams.onDestory();
            mAdLoadParams = null;
        }
        if (CollectionUtils.isEmpty(mDspConfigs)) {
            MLog.d(TAG, "ConfigBeans is empty");
            setAdListener(null);
            MiAdManager.setInitListener(null);
            return;
        }

        for (Item configBean : mDspConfigs) {
            if (configBean == null) {
                continue;
            }
            String dspName = configBean.url;
            INativeAdLoader loader = mAdPool.getLoader(dspName);
            if (loader != null) {
                INativeAd ad = loader.getNativeAd();
                if (ad != null) {
                    ad.setAdOnClickListener(null);
                    ad.setBannerClosedListener(null);
                    ad.setImpressionListener(null);
                    ad.setOnAdDislikedListener(null);
                    ad.setOnAdCompletedListener(null);
                    ad.setOnAdRewardedListener(null);
                    ad.setOnAdDismissedListener(null);
                    ad.unregisterView();
                }
                loader.destroy();
            }
        }

        if (mAdPool != null) {
            mAdPool.clearLoaders();
        }

        for (INativeAd ad : mLoadedAds) {
            if (ad != null) {
                ad.setAdOnClickListener(null);
                ad.setBannerClosedListener(null);
                ad.setImpressionListener(null);
                ad.setOnAdDislikedListener(null);
                ad.setOnAdCompletedListener(null);
                ad.setOnAdRewardedListener(null);
                ad.setOnAdDismissedListener(null);
                ad.unregisterView();
            }
        }
        mLoadedAds.clear();

        setAdListener(null);
        MiAdManager.setInitListener(null);
    }

    /**
     * Requires a non-null config. is_banner and support_webview are set only if the caller has not
     * already set them through setExposeExtra. Example: width 320 and height 50 store one banner
     * size; width -1 sets is_banner to false and adds no size.
     */
    public void setLoadConfig(LoadConfigBean configs) {
        mLoadConfig = configs;
        mNeedLoadAdSize = configs.adSize;
        if(mAdLoadParams != null){
            if(mAdLoadParams.getExposeExtra("is_banner") == null){
                mAdLoadParams.setExposeExtra("is_banner", mLoadConfig.bannerWidth != -1);
            }
            if (mLoadConfig.bannerWidth >= 0 && mLoadConfig.bannerHeight > 0) {
                BannerAdSize size = new BannerAdSize(mLoadConfig.bannerWidth,
                        mLoadConfig.bannerHeight);
                mBannerSizes.clear();
                mBannerSizes.add(size);
                mAdLoadParams.setExposeExtra("banner_ad_sizes", mBannerSizes);
            }
            if (mAdLoadParams.getExposeExtra("support_webview") == null) {
                mAdLoadParams.setExposeExtra("support_webview",
                        mLoadConfig.isWebBannerSupported);
            }
            mAdLoadParams.setExposeExtra("mopub_native_render", mLoadConfig.mopubRender);
            mAdLoadParams.setExposeExtra("is_adaptivebanner", mLoadConfig.isAdaptiveBanner);
            mAdLoadParams.setExposeExtra("launcher_activity", mLoadConfig.initActivity);
            mAdLoadParams.setExposeExtra("native_media_aspect_ratio", mLoadConfig.mediaAspectRatio);
            mAdLoadParams.setExposeExtra("imgWidthFromMedia", mLoadConfig.imgWidth);
        }

    }

    /**
     * The order matters: the previous response is removed under the old request id before
     * resetBidLoading rebuilds the id for this auction, and the lose notice for the previous
     * winner is sent before that response is gone.
     */
    private void onBidStart(Item configBean) {
        this.mIsBidding = true;
        notifyBidLose();
        mAuctionManager.setConfigBeans(this.mDspConfigs);
        mAuctionManager.setSmartDrop(mSmartDropController);
        mAuctionManager.removeBidResponse(mBidRequestId);
        resetBidLoading();
    }

    /**
     * Type 1 reports and arms the skip; type 2 reports only if the skip was not armed, then
     * disarms it; other types never report. Example: 1 followed by 2 gives one report.
     * Availability is returned in every case.
     */
    public boolean handleLoadTrigger(int type) {
        boolean hasAd = hasAvailableAd();
        boolean needReport;
        switch (type) {
            case 1:
                needReport = true;
                mIsSkipOnce = true;
                break;
            case 2:
                needReport = !mIsSkipOnce;
                mIsSkipOnce = false;
                break;
            default:
                needReport = false;
                break;
        }
        if (needReport) {
            reportIsReady(hasAd);
        }
        return hasAd;
    }


    /**
     * In single mode the wrapped view is stored as current so that checkIsNeedRefresh can compare
     * later loads with it; in multi-load mode at least one ad is requested even when the view
     * count is 0.
     */
    public AdView getAdView() {
        if(!mIsMultiLoad){
            AdView  adView = mAdViewFactory.wrapAdView(getAd(),mRendererRegistry);
            if(adView != null){
                adView.setNativeMangerInternal(this);
                mAdViewFactory.setCurrentAdView(adView);//record adview for refresh
            }
            return adView;
        }else {
            return mAdViewFactory.fetchLooperView(getAdList(Math.max(1, mViewCount)),mRendererRegistry,mViewType);
        }
    }

    public INativeAd getAdWithViewWhen(String viewWhen) {
        mViewWhen = viewWhen;
        return getAd();
    }

    protected void cancelAndClear(String posId) {
        cancelPriorityTimer();
        AdConfigManager.getInstance().removeCallback(posId);
    }

    /**
     * On a load failure, sends a lose notice only when the failing dsp is the auction winner,
     * comparing names without regard to case.
     */
    private void notifyBidLoseIfWon(String dspName) {
        BidResponse bidResponse = getBidResponse();
        if (bidResponse == null) {
            return;
        }
        String maxKey = bidResponse.getWinBidder();
        if (TextUtils.isEmpty(dspName) || TextUtils.isEmpty(maxKey) || !dspName.equalsIgnoreCase(maxKey)) {
            return;
        }
        mAuctionManager.notifyLose(bidResponse, maxKey, 200);
    }

    /**
     * An empty result is reported as a blocked GET_AD with the last recorded error, or with code
     * 20009 when none is recorded. Only a successful load followed by this report moves mAdStatus
     * from 1 to 2.
     */
    private void reportGetAd(List<INativeAd> adList) {
        if (adList != null && !adList.isEmpty()) {
            reportEventWithAds("GET_AD", adList, adList.size());
        } else {
            if (mErrorInfo != null && mErrorInfo.getCode() != 0) {
                reportLoadBlocked("GET_AD", mErrorInfo.getCode(),
                        mErrorInfo.getMessage());
            } else {
                reportLoadBlocked("GET_AD", 20009,
                        "error unknown, not load or no ads");
            }
        }

        // Update the ad state to Be used after the ad is obtained.
        if (mAdStatus == 1) {
            mAdStatus = 2;
        }
    }

    /**
     * Used when mAdRefreshMode is 1: counts are summed per loader in config order, and the check
     * finishes as soon as the running total is positive, because && binds tighter than || and the
     * second clause alone holds. Example: with configs [a, b], where a has 0 and b has 2, it
     * finishes at b with 2. Otherwise the check waits for the timeout, or for every dsp to be done
     * with bidding stopped, and then uses local ads.
     */
    protected void checkIsFinishedBySpeed() {
        NativeAdLoader localAdLoader = null;
        MLog.d(TAG, "checkIsFinishedBySpeed==============start");

        if (mIsFinished) {
            MLog.d(TAG, "checkIsFinishedBySpeed---->already finished");
            return;
        }

        mAllDspLoadAdSize = 0;
        mLocalAdCount = 0;
        for (Item item : mDspConfigs) {
            MLog.d(TAG, "checkIsFinishedBySpeed---->dspName = " + item.url);
            String dspName = item.url;
            NativeAdLoader loader = mAdPool.getLoader(dspName);
            if (loader != null) {
                mAllDspLoadAdSize += loader.getErrorCode();

                String adType = loader.getAdKeyType();
                if (MI_TYPE.equals(adType)) {
                    mLocalAdCount += loader.getLocalAdCount();
                    if (localAdLoader == null) {
                        localAdLoader = loader;
                    }
                }

                MLog.d(TAG, "checkIsFinishedBySpeed---->mNeedLoadAdSize = " + mNeedLoadAdSize + "   mAllDspLoadAdSize=" + mAllDspLoadAdSize);
                int needAdsCount = mNeedLoadAdSize;
                if (needAdsCount > 1 && mAllDspLoadAdSize >= needAdsCount || mAllDspLoadAdSize > 0) {
                    MLog.d(TAG, "checkIsFinishedBySpeed---->Match the requested AD count, call back to the media");
                    notifyAdLoadedWithCount(mAllDspLoadAdSize);
                    return;
                }
            }
        }

        MLog.d(TAG, "checkIsFinishedBySpeed---->mNeedLoadAdSize = " + mNeedLoadAdSize);
        if (mNeedLoadAdSize <= 1) {
            if (mPriorityTimer != null && mPriorityTimer.isTimeout()) {
                MLog.d(TAG, "checkIsFinishedBySpeed---->Time out, see if there is a bottom AD");
                tryGetLocalAdList(localAdLoader, 1, MiAdError.TIMEOUT_ERROR);
            } else if (!mIsFinished && allDspLoaded() && mIsStopBid) {
                MLog.d(TAG, "checkIsFinishedBySpeed---->All dsp requests are completed");
                tryGetLocalAdList(localAdLoader, 1, MiAdError.NO_FILL_ERROR);
            }
        } else {
            if (mPriorityTimer != null && mPriorityTimer.isTimeout()) {
                MLog.d(TAG, "checkIsFinishedBySpeed---->Time out, see if there is a bottom AD：" + " mAllDspLoadAdSize = " + mAllDspLoadAdSize + "mLocalAdSize =" + mLocalAdCount);
                if (mAllDspLoadAdSize > 0) {
                    notifyAdLoadedWithCount(mAllDspLoadAdSize);
                } else if (mLocalAdCount > 0) {
                    // Local ads are capped at the requested count, for example min(5, 3) = 3.
                    int adSize = Math.min(mLocalAdCount, mNeedLoadAdSize);
                    notifyAdLoadedWithCount(adSize);
                } else {
                    tryGetLocalAdList(localAdLoader, mNeedLoadAdSize,
                            MiAdError.TIMEOUT_ERROR);
                }
            } else if (!mIsFinished && allDspLoaded() && mIsStopBid) {
                MLog.d(TAG, "checkIsFinishedBySpeed---->All dsp requests are completed "
                        + " mAllDspLoadAdSize = " + mAllDspLoadAdSize + "mLocalAdSize = " + mLocalAdCount);
                if (mAllDspLoadAdSize > 0) {
                    notifyAdLoadedWithCount(mAllDspLoadAdSize);
                } else if (mLocalAdCount > 0) {
                    int adSize = Math.min(mLocalAdCount, mNeedLoadAdSize);
                    notifyAdLoadedWithCount(adSize);
                } else {
                    tryGetLocalAdList(localAdLoader, mNeedLoadAdSize,
                            MiAdError.NO_FILL_ERROR);
                }
            }
        }
    }


    /**
     * Stores the count before notifying, because list listeners read mLoadedAdCount inside the
     * posted runnable.
     */
    protected void notifyAdLoadedWithCount(final int ifLoadedAdCount) {
        mLoadedAdCount = ifLoadedAdCount;
        long time = System.currentTimeMillis() - mRequestStartTime;
        logPosId("notifyAdLoaded time(ms): ", "" + time);
        notifyAdLoadFinished(true, 0);
        reportLoadSuccess(ifLoadedAdCount);
    }


    /**
     * Takes one ad through getAdList and stamps it with the get time; any throwable yields null.
     */
    public INativeAd getAd() {
        INativeAd target = null;
        try {
            logPosId("getAd");
            List<INativeAd> adList = getAdList(1);
            if (adList != null && !adList.isEmpty()) {
                target = adList.get(0);
                target.setGetAdTime(System.currentTimeMillis());
                if (MLog.isDebugOn()) {
                    String adName = target.getAdTypeName();
                    logPosId("getAd, return ad name: ", adName,
                            " ,ad index: ", "" + indexOfDsp(adName));
                }
            }
            return target;
        } catch (Throwable thr) {
            MLog.e(TAG, "GetAd error", thr);
            return null;
        }
    }


    public void setExposeExtra(String key, Object value) {
        if(mAdLoadParams != null){
            mAdLoadParams.setExposeExtra(key,value);
        }
    }

    public void setExtraObject(Object extra) {
        if(mAdLoadParams != null){
            mAdLoadParams.setExtraObject(extra);
        }
    }

    /**
     * Sends the scene as the channel id and adSize as the ad resource data, with no error fields.
     */
    private void reportAdEvent(final String event, final List<INativeAd> adList, final long curAdsCount
            , final int adSize, final String scene) {
        reportEventFull(event, adList, curAdsCount, adSize, scene, null, null);
    }

    public void setAdListener(NativeAdManager.NativeAdManagerListener listener) {
        mAdListener = listener;
    }

    public void reportEventWithError(final String evt, final String adError,
                                     final String errorReason) {
        reportEventFull(evt, null, 0, 0, null, adError, errorReason);
    }

    /**
     * The error code travels in the adSize slot and the message in the scene slot of the report.
     */
    public void reportLoadBlocked(final String evt, final int errorCode, final String adName) {
        reportAdEvent(evt, null, 0, errorCode, adName);
    }

    private void reportEventWithAds(final String event, final List<INativeAd> adList,
                                    final long curAdsCount) {
        reportAdEvent(event, adList, curAdsCount, 0, null);
    }

    /**
     * Builds the report on the ExecutorHolder executor, so fields such as mRequestStartTime and
     * mViewWhen are read when the task runs, not when it is queued. SHOW adds the first ad name;
     * GET_AD adds the returned names, the requested count (at least 1) and the available names;
     * LOAD_AD and LOAD_AD_SUCCESS add whether the placement has bidding.
     */
    private void reportEventFull(final String event, final List<INativeAd> adList,
                                    final long curAdsCount,
                                    final int adSize, final String scene, final String adError,
                                    final String errorReason) {
        ExecutorHolder.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int adListSize = (adList == null || CollectionUtils.isEmpty(adList)) ?
                        0 : adList.size();
                AdReportBean.AdReportBeanBuilder builder =
                        new AdReportBean.AdReportBeanBuilder()
                                .setEvent(event)
                                .setPreload(mIsRefresh)
                                .setPositionId(mPosId)
                                .setPlacementId(errorReason)
                                .setCustomKey("adsCnt")
                                .setAdType(adError)
                                .setCustomValue(String.valueOf(adListSize))
                                .setExtraId(mLoadWhen)
                                .setCustomTag(mPreloadWhen)
                                .setAdSource(mUserAction)
                                .setRetryCount(mAdStatus)
                                .setAdResourceData(String.valueOf(adSize))
                                .setChannelId(scene)
                                .setLoadLatency(System.currentTimeMillis()
                                        - mRequestStartTime)
                                .setExtraInfo(mPageId)
                                .putCustom("configBucketId", mConfigBucketId)
                                .putCustom("curAdsCount", String.valueOf(curAdsCount));
                if ("SHOW".equals(event)) {
                    builder = builder.putCustom("getAds", getFirstAdName());
                }
                if ("GET_AD".equals(event)) {
                    builder = builder.putCustom("getAds", getAdNamesFromList(adList).toString())
                            .putCustom("reqAdsCnt", String.valueOf(Math.max(mNeedLoadAdSize, 1)));
                    putAvailableAds(builder, getAdNamesFromList(adList));
                    builder.setAdSlot(mViewWhen);
                }
                if ("LOAD_AD".equals(event) ||
                        "LOAD_AD_SUCCESS".equals(event)) {
                    builder = builder.putCustom("hasBid",
                            String.valueOf(AdConfigManager.getInstance().hasBid(mPosId)));
                }

                AdReportHelper.report(builder.build());
            }
        });
    }

    /**
     * Sent synchronously with the caller's duration as the latency and the close type as a custom
     * value.
     */
    protected void reportClose(long duration, int forceClose) {
        AdReportBean event = new AdReportBean.AdReportBeanBuilder()
                .setEvent("CLOSE")
                .setPreload(mIsRefresh)
                .setPositionId(mPosId)
                .setExtraInfo(mPageId)
                .setExtraId(mLoadWhen)
                .setAdSource(mUserAction)
                .putCustom("configBucketId", mConfigBucketId)
                .putCustom("close_type", String.valueOf(forceClose))
                .setLoadLatency(duration)
                .build();
        AdReportHelper.report(event);
    }

    private void reportWinBidder(String dsp, String bidId) {
        AdReportBean event = new AdReportBean.AdReportBeanBuilder()
                .setEvent("WIN_BIDDER")
                .setPositionId(mPosId)
                .setExtraInfo(mPageId)
                .putCustom("configBucketId", mConfigBucketId)
                .setAuctionId(bidId)
                .setWinBidder(dsp)
                .build();
        AdReportHelper.report(event);
    }

    /**
     * Only one init listener is kept by MiAdManager.setInitListener. On success the whole request
     * is replayed asynchronously; on failure init is retried again when allowed.
     */
    private void initMiAdAndRetry(final boolean preload, final String exceptPackage) {
        //Try to re-initialize
        MLog.d(TAG, "isInitializing or initialized failed by crash");
        retryInitIfNeeded();
        MiAdManager.setInitListener(new InitResultCallback() {
            @Override
            public void onInitResult(boolean isSuccess) {
                try {
                    if (isSuccess) {
                        MLog.d(TAG, "init success");
                        requestAdAsync(preload, exceptPackage);
                    } else {
                        retryInitIfNeeded();
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "InitRetry error", e);
                }
            }
        });
    }

    /**
     * Applies only to dsp names starting with "mi" whose adInfos string parses to a non-empty JSON
     * array; parse errors are logged and skipped.
     */
    private void preLoadMiAds(String dspName, BidDspListBean bidDsp) {
        try {
            String adInfos = bidDsp.getAdInfos();
            if (!dspName.startsWith(MI_TYPE) || adInfos == null) {
                return;
            }
            MLog.d(TAG, "bid-> preLoadMiAdInfos, adInfos = ", adInfos);
            JSONArray jsonArray = new JSONArray(adInfos);
            if (jsonArray.length() > 0) {
                String columbusString = bidDsp.getAdInfos();
                preLoadColumbusAds(columbusString);
            }
        } catch (Exception exception) {
            MLog.e(TAG, "bid->  preLoadMiAdInfos  error" + exception.getMessage());
        }
    }

    /**
     * Config callback for a request. null and empty lists fail with different codes, and empty
     * also tells a closed position apart. Disabled types are dropped, loaders are created, and
     * dsps whose loader failed are dropped; the trimmed list is written back only if it changed.
     * The dislike settings come from the first config, for example level 30 gives 1,800,000 ms.
     * The dislike block is checked before any load starts.
     */
    private void onDspConfigsLoaded(List<Item> configBeans) {
        if (configBeans == null) {
            notifyNoConfig(MiAdError.CODE_CONFIG_PID_NULL, "pid is null");
            return;
        } else if (configBeans.isEmpty()) {//null or empty
            if (!AdConfigManager.getInstance().isAdPositionOpen(mPosId)) {//for statistics
                notifyNoConfig(MiAdError.CODE_ERROR_CONFIG_PID_CLOSE, "pid is closed");
            } else {
                notifyNoConfig(MiAdError.CODE_CONFIG_DSP_NULL, "dsp is null");
            }
            return;
        }

        boolean dirty = false;
        List<Item> list = filterDisabled(configBeans, mDisabledTypes, "disable type:");
        if (list != null) {
            configBeans = list;
            dirty = true;
        }

        if (configBeans.isEmpty()) {
            MLog.e(TAG, "the posid: ", mPosId, " ", "dsp is disabled");
            notifyNoConfig(MiAdError.CODE_CONFIG_DSP_DISABLED, "dsp is disabled");
            return;
        }

        mAdPool.updateConfigs(mContext, configBeans);
        list = filterDisabled(configBeans, mAdPool.getFailedNames(), "invalid type:");
        if (list != null) {
            configBeans = list;
            dirty = true;
        }
        if (dirty) {

            AdConfigManager.getInstance().setAdUnits(mPosId, configBeans);
        }
        // The pending flag is cleared here, before loading, so the first completions of this
        // request can issue further dsps.
        this.mIsLoadPending = false;
        this.mDspConfigs = configBeans;
        if (!mDspConfigs.isEmpty()) {
            this.mXoutTime = mDspConfigs.get(0).level * 60L * 1000L;
            this.mPrefsEditor.putLong("XoutTime", mXoutTime);
            mPrefsEditor.apply();
            this.mXoutSwitchOn = mDspConfigs.get(0).step;
            if (MLog.isDebugOn()){
                MLog.d(TAG, "Xout get mXoutTime: " + (mPrefs.getLong("XoutTime", mXoutTime)) + ", mXoutSwitchOn: " + mXoutSwitchOn);
            }
        }

        if (isXoutBlocked()){
            notifyAdFailed(MiAdError.XOUT_CONTROL);
            mErrorInfo.record(MiAdError.XOUT_CONTROL, "XoutTime");
            reportLoadBlocked("LOAD_BLOCKED",
                    MiAdError.XOUT_CONTROL, "XoutTime");
            MLog.i(TAG, "Ad failed to load due to Xout!");
            return;
        }

        startLoadingAds();
    }

    /**
     * With postDelay, each bidding dsp is only marked loading; otherwise it gets a final result
     * whose success flag is bidFailed.
     */
    private void updateTaskStatus(boolean postDelay, boolean bidFailed) {
        for (int i = 0; i < mBiddingDsps.size(); i++) {
            String dspName = mBiddingDsps.get(i);
            if (postDelay) {
                mLoadStatus.markLoading(dspName);
            } else {
                mLoadStatus.setResult(dspName, bidFailed, "");
            }
        }
    }

    /**
     * Fallback when there are no configs in memory or count < 1. It reloads configs from the
     * manager; a count below 1 or still-missing configs report an empty GET_AD. Otherwise it binds
     * the first "mi"-type loader, created if needed, and takes ads preferring local ones. With no
     * such loader it returns an empty list without a report.
     */
    private List<INativeAd> getAdsFromLoaders(int adCount) {

        mDspConfigs = AdConfigManager.getInstance().getAdUnitsForPlace(mPosId);
        NativeAdLoader localAdLoader = null;
        if (adCount < 1 || mDspConfigs == null || mDspConfigs.isEmpty() || mAdPool == null) {
            reportGetAd((List<INativeAd>) null);
            return Collections.emptyList();
        }
        for (Item configBean : mDspConfigs) {
            NativeAdLoader loader = mAdPool.getOrCreateLoader(mContext, configBean);

            if (loader == null) {
                continue;
            }
            String adType = loader.getAdKeyType();
            if (MI_TYPE.equals(adType)) {
                bindLoader(loader, configBean);
                localAdLoader = loader;
                break;
            }
        }
        if (localAdLoader == null) {
            return Collections.emptyList();
        }
        localAdLoader.setViewWhen(mViewWhen);
        List<INativeAd> allAds = new ArrayList<INativeAd>();
        if (MLog.isDebugOn()) {
            MLog.d(TAG, "needSize: " + adCount + "  get ads:" + allAds.size());
        }
        List<INativeAd> list = localAdLoader.takeAdsPreferLocal(adCount - allAds.size(), allAds);
        if (list != null && !list.isEmpty()) {
            allAds.addAll(list);
            if (MLog.isDebugOn()) {
                logPosId("from adapter: mi_localormsa_local ," +
                        "get ad size: ", "" + list.size());
            }
        }
        if (MLog.isDebugOn()) {
            MLog.d(TAG, "finish get ads:" + allAds.size());
        }

        reportGetAd(allAds);

        mLoadedAds.addAll(allAds);
        setViewWhenOnAds(allAds);
        return allAds;
    }

    /**
     * Re-requests only loaders that finished without ads; a null, still-loading or filled loader
     * is left alone.
     */
    private boolean isNeedRequestBean(NativeAdLoader loader) {
        if (loader == null) {
            return false;
        }

        if (!loader.isLoaded()) {
            MLog.d(TAG, "bid-> isNeedRequestBean()  is loading ad");
            return false;
        }

        if (loader.getErrorCode() > 0) {
            MLog.d(TAG, "bid-> isNeedRequestBean()  adPool has ad");
            return false;
        }

        return true;
    }

    /**
     * Runs the auction on the cached executor. On failure, error code 1 records smart-drop misses
     * with no list, dynamic-floor entries are marked failed, and bidding ends as failed. On
     * success the response is stored under the current request id before the loads start.
     */
    private void startBidding(final Item configBean) {
        ThreadHelper.CACHED_EXECUTOR.execute(
                new ThrowableCaughtRunnable(TAG, "bid()") {
                    @Override
                    protected void execute() {
                        MLog.d(TAG, "bid-> start request bid server-------------------");
                        onBidStart(configBean);
                        mAuctionManager.bid(mContext, configBean, new BidCallback() {
                            @Override
                            public void bidFailed(int errorCode) {
                                MLog.d(TAG, "bid-> request bid server failed");
                                if (1 == errorCode) {
                                    updateSmartDrop(null);
                                }
                                mDspHelper.markDynamicFloorAdsFailed(mLoadStatus, mDspConfigs);
                                restartBidding(false);
                            }

                            @Override
                            public void bidSuccess(BidResponse dspList) {
                                mAuctionManager.setBidResponse(mBidRequestId, dspList);
                                mDspHelper.handleBidSuccess(dspList, mLoadStatus, mDspConfigs);
                                handleBidResponse(dspList);
                            }


                        });
                    }
                });
    }

    private void updateSmartDrop(ArrayList<BidDspListBean> list) {
        if (mSmartDropController != null && mAuctionManager != null) {
            mSmartDropController.recordBidMisses(mDspConfigs, list, mAuctionManager.getSmartList());
        }
    }

    /**
     * Processes response entries in ranked order up to the concurrency count, reporting entry 0 as
     * the winner. A dynamic-floor entry widens the window by one. Example: with count 2 and
     * response [a (floor), b, c], all three are processed. Bidders of this auction load with their
     * matching adm; other dsps load only if they finished without ads. Entries skipped for an
     * empty name or a missing config are not counted as responded.
     */
    private void handleBidResponse(BidResponse bidResponse) {
        ArrayList<BidDspListBean> beans = bidResponse.getDspList();
        ArrayList<BidDataBean> bidBeans = bidResponse.getBids();
        updateSmartDrop(beans);
        updateImpressValues(beans, bidResponse.getCur(), bidResponse.getRequestId());

        Map<String, Item> configMap = AdConfigManager.getInstance().getAdUnits().get(mPosId);
        try {
            if (beans != null && !beans.isEmpty() && configMap != null) {
                int loadedCount = Math.min(getRequestedCount(), beans.size());
                for (int index = 0; index < loadedCount && index < beans.size(); index++) {
                    BidDspListBean bidDsp = beans.get(index);
                    String dspName = bidDsp.getDsp();
                    if (TextUtils.isEmpty(dspName)) {
                        continue;
                    }

                    if (index == 0) {
                        reportWinBidder(dspName, bidResponse.getRequestId());
                    }
                    MLog.d(TAG, "bid->  bid server dspName :", dspName);
                    Item configBean = configMap.get(dspName);
                    if (configBean == null) {
                        continue;
                    }
                    boolean blocked = DspHelper.isDynamicFloor(configBean.depth);
                    if (blocked) {
                        loadedCount += 1;
                    }

                    if (mBiddingDsps.contains(dspName)) {
                        preLoadMiAds(dspName, bidDsp);
                        if (bidBeans != null && bidBeans.size() > 0) {
                            for (BidDataBean bidDataBean : bidBeans) {
                                // The adm is matched by placement id (config description), and
                                // only the first matching bid is loaded.
                                if (configBean.description.equals(bidDataBean.getDspPlacementId())) {
                                    MLog.d(TAG, "bid-> request bidding ad,dspName = " + configBean.url);
                                    requestWaterfallDsp(configBean, bidDataBean.getAdm());
                                    break;
                                }
                            }
                        }
                    } else {
                        //bidding is start but no in this service to bidding dsps
                        NativeAdLoader loader = mAdPool.getLoader(dspName);
                        boolean needRequest = isNeedRequestBean(loader);
                        if (needRequest) {
                            MLog.d(TAG, "bid-> request waterfull ad,dspName = " + configBean.url);
                            updateBidLoadingStatus(configBean);
                            requestDsp(configBean);
                        }
                    }
                    //If the ad is not requested, you can also add it here
                    //Used to detect a complete callback
                    mBidRespondedDsps.add(dspName);
                }
                finishBiddingIfNoDsp();
            } else {
                restartBidding(false);
            }
        } catch (Exception e) {
            MLog.e(TAG, "bid-> parseResponse exception : " + e.getMessage());
        }


    }

    /**
     * Logs, fails the listener, records the code and reports a blocked load.
     */
    private void notifyNoConfig(int code, String msg) {
        MLog.e(TAG, "the posid: " + mPosId + " no config, may be has closed");
        notifyAdFailed(code);
        mErrorInfo.record(code, msg);
        reportLoadBlocked("LOAD_BLOCKED",
                code, msg);
    }

    /**
     * Forwards only ads that carry an impression value with a non-null value, and only when a paid
     * listener is set.
     */
    private void notifyPaidEvent(INativeAd nativeAd) {
        if (nativeAd == null) {
            MLog.d(TAG, "native ad is null");
            return;
        }

        AdImpressValue adValue = nativeAd.getAdImpressValue();
        if (adValue != null && adValue.getAdValue() != null && mPaidEventListener != null) {
            mPaidEventListener.onAdPaidEvent(nativeAd);
        } else {
            MLog.d(TAG, "adValue is null");
        }
    }


    /**
     * Finds both names in auction order; a name not found keeps position 0. Example: sorted [a, b,
     * c] while c is shown and b loads gives 1 < 2, so the view factory is told a better ad is
     * coming. The scores are only logged.
     */
    private void checkIsNeedRefresh(String adTypeName1) {

        if (mAdRefreshMode != 1 || mRefreshSwitch != 1) return;
        INativeAd currentAd = mAdViewFactory.getCurrentAd();
        if (currentAd != null) {
            String currentAdName = currentAd.getAdTypeName();
            double adWeight = 0.0;
            int adPosition = 0;
            double currentAdWeight = 0.0;
            int currentAdPosition = 0;
            List<Item> list = getSortedDsps();
            for (int i = 0; i < list.size(); i++) {
                Item item = list.get(i);
                if (adTypeName1.equals(item.url)) {
                    adWeight = item.score;
                    adPosition = i;
                }
                if (currentAdName.equals(item.url)) {
                    currentAdWeight = item.score;
                    currentAdPosition = i;
                }
            }
            if (MLog.isDebugOn()) {
                MLog.d(TAG, "checkIsNeedRefresh  currentAdName = " + currentAd.getAdTypeName() + "  currentAdWeight = " + currentAdWeight + "   currentAdPosition = " + currentAdPosition);
                MLog.d(TAG, "checkIsNeedRefresh adTypeName = " + adTypeName1 + "   adWeight = " + adWeight + "   adPosition = " + adPosition);
            }
            if (adPosition < currentAdPosition) {
                MLog.d(TAG, "checkIsNeedRefresh isReadyRefresh");
                mAdViewFactory.notifyOptimalAdComing();
            }
        }
    }


    /**
     * Stores this request as the placement's pending request unless a PV time newer than 0 but
     * earlier than the request exists, in which case null is stored. Example: PV at 1000 and
     * request at 2000 give null; a PV at 3000 keeps the request.
     */
    private void processForReportPV(long requestStartTime) {
        PvRequestCache pvCache = PvRequestCache.getInstance();
        PvRequestCache.RequestInfoBean bean = new PvRequestCache.RequestInfoBean(requestStartTime);
        if (!pvCache.containsRequestTime(mPosId)) {
            MLog.i(TAG, "processForReportPV：" + " pvMap don't contain key ", mPosId);
            pvCache.putRequest(mPosId, bean);
        } else {
            long lastPvTime = pvCache.getRequestTime(mPosId);
            if (lastPvTime == 0) {
                pvCache.putRequest(mPosId, bean);
            } else {
                //last request before
                if (lastPvTime < requestStartTime) {
                    MLog.i(TAG, "processForReportPV：" + " pv before loading");
                    pvCache.putRequest(mPosId, null);
                } else {
                    pvCache.putRequest(mPosId, bean);
                }
            }
        }
    }

    /**
     * Runs on impression: the win notice goes out first if the shown dsp won. When the winner's
     * name contains "fb", a display notice is sent only if the shown dsp is in the list at or
     * before the winner. Example: list [x, fbA] with x shown gives 0 <= 1, so it notifies, then
     * removes the response and resets bidding state.
     */
    private void notifyDisplay(INativeAd ad) {
        String dspShowingName = ad.getAdTypeName().trim();
        BidResponse bidResponse = this.mAuctionManager.getBidResponse(mBidRequestId);
        if (bidResponse == null) {
            return;
        }
        String bidName = bidResponse.getWinBidder();
        //win bid
        notifyWin(dspShowingName, bidName, bidResponse);
        //display
        if (!TextUtils.isEmpty(bidName) && bidName.contains("fb")) {
            MLog.d(TAG, "bid-> notifydisplay begin ," + "isShowingDspName :", dspShowingName);
            ArrayList<BidDspListBean> list = bidResponse.getDspList();
            int isShowindDspPosition = -1;
            int bidDspPosition = -1;
            for (int i = 0; i < list.size(); i++) {
                BidDspListBean dsp = list.get(i);
                if (dsp.getDsp().equalsIgnoreCase(bidName)) {
                    bidDspPosition = i;
                }
                if (dsp.getDsp().equalsIgnoreCase(dspShowingName)) {
                    isShowindDspPosition = i;
                }
            }
            if (MLog.isDebugOn()) {
                MLog.d(TAG, "bid->  notifyDisplay isShowindDspPosition :" + isShowindDspPosition + "   bidDspPosition：" + bidDspPosition);
            }
            if (isShowindDspPosition <= bidDspPosition && isShowindDspPosition != -1) {
                mAuctionManager.notifyDisplay(bidResponse, dspShowingName, bidName);
                //notify win and display the handing service has ended
                mAuctionManager.removeBidResponse(mBidRequestId);
                resetBidLoading();
            } else {
                MLog.d(TAG, "bid->  bid dsp is Impressioned , stop notifyDisplay");
            }
        }
    }

    /**
     * Returns null when nothing is to be removed, so callers can tell an unchanged list. The copy
     * is made on the first match, and matching ignores case.
     */
    private List<Item> filterDisabled(List<Item> configBeans, List<String> disabledTypes, String comment) {
        if (configBeans == null || configBeans.isEmpty() ||
                disabledTypes == null || disabledTypes.isEmpty()) {
            return null;
        }
        List<Item> ret = null;
        for (Item item : configBeans) {
            for (String type : disabledTypes) {
                if (type.equalsIgnoreCase(item.url)) {
                    if (ret == null) {
                        ret = new ArrayList<Item>(configBeans);
                    }
                    ret.remove(item);
                    comment = (comment == null ? "" : comment);
                    MLog.d(TAG, comment, item.url, " ,posid: ", mPosId, ", removed");
                }
            }
        }
        return ret;
    }

    /**
     * Applies smart drop and the device gate first. It then sets mIsStopBid to the config's
     * visible flag, so a bidder load holds the finish and a waterfall load releases it. The dsp is
     * marked loading before the loader lookup. A missing loader is reported as a failure with
     * NO_LOADER_ERROR.
     */
    private boolean requestWaterfallDsp(final Item configBean, final String adm) {
        if (mSmartDropController != null && mSmartDropController.shouldDrop(configBean.url)) {
            MLog.d(TAG, "isSmartDrop: ", configBean.url);
            reportEventWithError("SMART_DROP", configBean.url, configBean.description);
            return false;
        }
        if (!isDspAllowed(configBean)) {
            MLog.e(TAG, "High-end model protection don't need load ad ", configBean.url);
            return false;
        }

        String dspName = configBean.url;
        mIsStopBid = configBean.visible;
        if (MLog.isDebugOn()) {
            logPosId("to load " + dspName + " & Bidding -> mIsStopBid = " + mIsStopBid);
        }
        mLoadStatus.markLoading(dspName);
        NativeAdLoader loader = mAdPool.getOrCreateLoader(mContext, configBean);
        if (loader != null) {
            loader.setPayLoad(adm);
            loader.setFloorPrice(mDspHelper.getDynamicFloorPrice(configBean));
            if (mAdLoadParams != null) {
                mAdLoadParams.setConfigBeanExtra(configBean.label);
                loader.setLoadParams(mAdLoadParams);
            }
            // Only configs with selected set override the request size, taken from height.
            if(configBean.selected){
                loader.setRequestSize(configBean.height);
            }
            loader.setLoadConfig(mLoadConfig);
            loader.setCallback(this);
            loader.setClickListener(this);
            loader.setDislikeListener(this);
            loader.setAdPriorityIndex(indexOfDsp(dspName));
            loader.setDcid(configBean.title);
            loader.setAsync(configBean.offset);
            loader.setConfigBucketId(configBean.icon);
            loader.setRefresh(mIsRefresh);
            loader.setLoadWhen(mLoadWhen);
            loader.setPreLoadWhen(mPreloadWhen);
            loader.setUserAction(mUserAction);
            loader.setViewWhen(mViewWhen);
            loader.setPreloadAd(mIsPreloadEnabled);
            loader.setOpenAd(mIsOpenAd);
            loader.setBudgetType(configBean.count);
            loader.setRendererRegistry(mRendererRegistry);
            loader.loadAds();
            if (MLog.isDebugOn()) {
                logPosId("requestBean->load ad= " + configBean.url);
            }
            return true;
        }
        // A missing loader counts as a load failure with NO_LOADER_ERROR, so the finish check still
        // hears from this dsp.
        onLoadFailed(dspName, String.valueOf(MiAdError.NO_LOADER_ERROR));
        return false;
    }

    /**
     * With more than one ad needed, it walks configs summing counts and returns while an
     * unfinished dsp remains before the timeout. Example: need 3, a done with 2 and b done with 1
     * finish at b with 3. Later conditions cover the timeout with some ads, all dsps done, and the
     * local fallback. With one ad, the first completed dsp holding ads finishes once bidding has
     * stopped.
     */
    protected void checkIfAllFinished() {
        NativeAdLoader localAdLoader = null;
        MLog.i(TAG, "check finish");
        if (mIsFinished) {
            MLog.w(TAG, "already finished");
            return;
        }
        MLog.i(TAG, "checkIfAllFinished needLoadAdSize: " + mNeedLoadAdSize);
        mAllDspLoadAdSize = 0;
        mLocalAdCount = 0;
        boolean anyAd = false;
        if (mNeedLoadAdSize > 1) {
            boolean enoughAds = false;
            for (Item item : mDspConfigs) {
                String dspName = item.url;
                NativeAdLoader loader = mAdPool.getLoader(dspName);
                if (loader != null) {
                    mAllDspLoadAdSize += loader.getErrorCode();

                    String adType = loader.getAdKeyType();
                    if (MI_TYPE.equals(adType)) {
                        mLocalAdCount += loader.getLocalAdCount();
                        if (localAdLoader == null) {
                            localAdLoader = loader;
                        }
                    }
                }
                MLog.d(TAG, dspName + " checkIfAllFinished" + " allDspLoadAdSize: " + mAllDspLoadAdSize + " needLoadAdSize: " + mNeedLoadAdSize);
                LoadStatusTracker.LoadStatus status = mLoadStatus.getStatus(dspName);

                // Keep waiting for an unfinished dsp while there is still time
                if (status == null && mPriorityTimer != null && !mPriorityTimer.isTimeout()) {
                    MLog.i(TAG, "Still have time, wait for " + dspName);
                    return;
                }

                MLog.d(TAG, dspName + " checkIfAllFinished" + " allDspLoadAdSize: " + mAllDspLoadAdSize + " needLoadAdSize: " + mNeedLoadAdSize);
                if (mAllDspLoadAdSize >= mNeedLoadAdSize && mIsStopBid) {
                    MLog.d(TAG, "checkIfAllFinished meet condition1: EnoughAds");
                    notifyAdLoadedWithCount(mNeedLoadAdSize);
                    enoughAds = true;
                    break;
                }
            }

            // Condition 2: the timer ran out with some ads, so whatever has loaded is reported.
            if (mPriorityTimer != null && mPriorityTimer.isTimeout() && mAllDspLoadAdSize > 0 && !enoughAds) {
                MLog.d(TAG, " checkIfAllFinished meet condition2: AllDspLoaded");
                notifyAdLoadedWithCount(mAllDspLoadAdSize);
                enoughAds = true;
            }

            if (hasLoadedAdsToShow() && !enoughAds) {
                MLog.d(TAG, " checkIfAllFinished meet condition3: AllDspLoaded");
                if (mAllDspLoadAdSize > 0) {
                    notifyAdLoadedWithCount(mAllDspLoadAdSize);
                } else if (mLocalAdCount > 0) {
                    int adSize = Math.min(mLocalAdCount, mNeedLoadAdSize);
                    notifyAdLoadedWithCount(adSize);
                }
                enoughAds = true;
            }

            if (mPriorityTimer != null && mPriorityTimer.isTimeout() && mAllDspLoadAdSize == 0 && !enoughAds) {
                if (mLocalAdCount > 0) {
                    MLog.d(TAG, " checkIfAllFinished meet condition4: Timeout but has localAd");
                    int adSize = Math.min(mLocalAdCount, mNeedLoadAdSize);
                    notifyAdLoadedWithCount(adSize);
                } else {
                    tryGetLocalAdList(localAdLoader, mNeedLoadAdSize,
                            MiAdError.TIMEOUT_ERROR);
                }
            }

        } else {
            for (Item item : mDspConfigs) {
                MLog.d(TAG, "checkIfAllFinished=>Bidding->mIsStopBid=" + mIsStopBid + "&dsp=" + item.url);
                String dspName = item.url;
                NativeAdLoader loader = mAdPool.getLoader(dspName);

                if (loader != null) {
                    String adType = loader.getAdKeyType();
                    if (MI_TYPE.equals(adType)) {
                        mLocalAdCount += loader.getLocalAdCount();
                        if (localAdLoader == null) {
                            localAdLoader = loader;
                        }
                    }
                }

                LoadStatusTracker.LoadStatus status = mLoadStatus.getStatus(dspName);
                if (status == null && mPriorityTimer != null && !mPriorityTimer.isTimeout()) {
                    MLog.i(TAG, "Still have time, wait for " + dspName);
                    return;
                }
                // While bidding still holds, a dsp with ads only sets anyAd, so the final block
                // can finish once every dsp is done.
                if (status != null && status.isCompleted() && loader != null && loader.getErrorCode() > 0) {
                    if (mIsStopBid) {
                        MLog.d(TAG, "checkIfAllFinished=>Bidding->notifyAdLoaded&dsp=" + item.url);
                        notifyAdLoaded();
                        return;
                    }
                    anyAd = true;
                }
            }

            if (mPriorityTimer != null && mPriorityTimer.isTimeout()) {
                for (Item item : mDspConfigs) {
                    MLog.d(TAG, "checkIfAllFinished=2=>Bidding->mIsStopBid=" + mIsStopBid + "&dsp=" + item.url);
                    String dspName = item.url;
                    NativeAdLoader loader = mAdPool.getLoader(dspName);
                    if (loader != null) {
                        String adType = loader.getAdKeyType();
                        if (MI_TYPE.equals(adType) && loader.getLocalAdCount() > 0 && mIsStopBid) {
                            MLog.d(TAG, "checkIfAllFinished=>Bidding=>LocalAd->notifyAdLoaded&dsp=" + item.url);
                            notifyAdLoaded();
                            return;
                        }
                    }

                }
                // tryGetLocalAdList sets mIsFinished on this thread, so the final block below is
                // skipped after it.
                tryGetLocalAdList(localAdLoader, 1, MiAdError.TIMEOUT_ERROR);
            }
        }

        MLog.i(TAG, "checkIfAllFinished->mIsFinished= " + mIsFinished);
        // Runs only when nothing above finished the request and every dsp has a status; in single
        // mode mAllDspLoadAdSize stays 0 here, so only anyAd or local ads lead to success.
        if (!mIsFinished && allDspLoaded()) {
            if (anyAd) {
                MLog.d(TAG, "checkIfAllFinished=>all dsp finish load ad,Bidding->notifyAdLoaded&isHasAd=" + anyAd);
                notifyAdLoaded();
            } else if (mAllDspLoadAdSize > 0) {
                notifyAdLoaded();
            } else if (mLocalAdCount > 0) {
                notifyAdLoaded();
            } else {
                tryGetLocalAdList(localAdLoader, mNeedLoadAdSize > 0
                        ? mNeedLoadAdSize : 1, MiAdError.NO_FILL_ERROR);
            }
        }
    }

    @Override
    public void onLoadComplete(String dspName, boolean nativeLoaded) {
        if (mSmartDropController != null && !nativeLoaded) {
            mSmartDropController.recordLoad(dspName, true);
        }
        if (mFirstLoadedTime == mRequestStartTime) {
            mFirstLoadedTime = System.currentTimeMillis();
        }
        mLoadStatus.setResult(dspName, true, null);
        if (isAllDspLoadingDone(indexOfDsp(dspName))) {
            mIsLoadPending = true;
        }
        judgeBiddingOver(dspName);
        checkIsNeedRefresh(dspName);
        postCheckFinished("ad loaded:" + dspName);
        postIssueNext();

    }

    /**
     * Loops only over indexes before the given one, so index 0 or -1 returns true at once.
     */
    private boolean isAllDspLoadingDone(int index) {
        for (int i = 0; i < index; i++) {
            if (!mLoadingState.getFlag(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onLoadFailed(String dspName, String errorString) {
        if (TextUtils.isEmpty(errorString)) {
            MLog.d(TAG, "errorString is null, set to UnknownNull");
            errorString = "error msg is null";
        }
        if (mSmartDropController != null && !"8 timeout".equals(errorString)) {
            mSmartDropController.recordLoad(dspName, false);
        }
        notifyBidLoseIfWon(dspName);
        mNoFillReasons.put(dspName, errorString);
        mLoadStatus.setResult(dspName, false, errorString);
        judgeBiddingOver(dspName);
        postCheckFinished("ad load fail: " + dspName);
        if (!mBidRespondedDsps.contains(dspName)) {
            postIssueNext();
        }
    }

    @Override
    public void onAdLoaded(final INativeAd b) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDisplay(b);
                NativeAdManager.NativeAdManagerListener listener = mAdListener;
                if (listener != null) {
                    listener.adImpression(b);
                }
                notifyPaidEvent(b);

            }
        });
    }

    /**
     * Sends a win notice only when the shown dsp is the winner, comparing names without regard to
     * case.
     */
    private void notifyWin(String dspShowingName, String bidDspList, BidResponse bidResponse) {

        if (TextUtils.isEmpty(dspShowingName) || TextUtils.isEmpty(bidDspList)) {
            return;
        }
        if (dspShowingName.equalsIgnoreCase(bidDspList)) {
            mAuctionManager.notifyWin(bidResponse, bidDspList);
        }
    }

    /**
     * Reposting the same runnable lets notifyAdLoadFinished revoke every queued check at once.
     */
    protected void postCheckFinished(String from) {
        ThreadHelper.postOnUiThread(mCheckFinishedTask);
        if (MLog.isDebugOn()) {
            logPosId("async check if all finished --> " + from);
        }
    }

    /**
     * A dislike block returns an empty list with no report. Without configs or with count < 1, the
     * fallback fetch handles it. Otherwise each loader in auction order supplies up to the
     * remaining count, then "mi" loaders top up with local ads. Example: count 3, where a gives 2
     * and b gives 1, returns 3. Errors are logged, and whatever was collected is returned.
     */
    public List<INativeAd> getAdList(int count) {
        List<INativeAd> adList = new ArrayList<>();
        try {
            logPosId("getAdList");
            if (isXoutBlocked()){
                return adList;
            }
            if (count < 1 || mDspConfigs == null || mDspConfigs.isEmpty() || mAdPool == null) {
                return getAdsFromLoaders(count);
            }
            List<NativeAdLoader> AdLoaderList = new ArrayList<>();
            List<Item> configBeans = getSortedDsps();
            int adsAllCount = 0;
            for (Item configBean : configBeans) {
                MLog.d(TAG, "dsp=" + configBean.url + "&weight=" + configBean.score);
                NativeAdLoader loader = mAdPool.getLoader(configBean.url);

                if (loader == null) {
                    continue;
                }

                loader.setViewWhen(mViewWhen);
                String adType = loader.getAdKeyType();
                if (MI_TYPE.equals(adType)) {
                    AdLoaderList.add(loader);
                    bindLoader(loader, configBean);
                }
                //Used to calculate the number of ads last time
                adsAllCount += loader.getErrorCode();

                if (adList.size() < count) {
                    List<INativeAd> list = loader.getAdList(count - adList.size(), adList);
                    if (list != null && !list.isEmpty()) {
                        adList.addAll(list);
                        if (MLog.isDebugOn()) {
                            logPosId("from adapter: ", configBean.url,
                                    " ,get ad size: ", "" + list.size());
                        }
                    }
                    if (MLog.isDebugOn()) {
                        logPosId("this adList size= " + adList.size());
                    }
                }
            }

            //when mi adLoader is empty if request failed, need get local ad form columbus .
            for (NativeAdLoader loader : AdLoaderList) {
                if (adList.size() < count) {
                    if (loader != null) {
                        MLog.d(TAG, "needSize: " + count + "  get ads:" + adList.size());
                        List<INativeAd> list = loader.takeAdsPreferLocal(count - adList.size(), adList);
                        if (list != null && !list.isEmpty()) {
                            adList.addAll(list);
                            if (MLog.isDebugOn()) {
                                logPosId("from adapter: mi_local or ",
                                        "msa_local ," + "get ad size: " + list.size());
                            }
                        }
                    }
                }
            }

            if (MLog.isDebugOn()) {
                MLog.d(TAG, "finish get ads:" + adList.size());
                MLog.d(TAG, "bid-> adsAllCount:" + adsAllCount);
            }

            reportGetAd(adList);
            mLoadedAds.addAll(adList);
            renderFirstAd();
            setViewWhenOnAds(adList);
        } catch (Throwable thr) {
            MLog.e(TAG, "GetAdList error", thr);
        }
        return adList;
    }

    /**
     * Reports the last recorded error code and message with the ready flag; the return value is
     * always true.
     */
    private boolean reportIsReady(boolean isReady) {
        String event = isReady ? "IS_READY_TRUE"
                : "IS_READY_FALSE";
        AdReportBean.AdReportBeanBuilder builder = new AdReportBean.AdReportBeanBuilder()
                .setEvent(event)
                .setPreload(mIsRefresh)
                .setPositionId(mPosId)
                .setExtraId(mLoadWhen)
                .setCustomTag(mPreloadWhen)
                .setAdSource(mUserAction)
                .setAdSlot(mViewWhen)
                .setExtraInfo(mPageId)
                .putCustom("configBucketId", mConfigBucketId)
                .setLoadLatency(System.currentTimeMillis()
                        - mRequestStartTime);
        if (mErrorInfo != null) {
            builder = builder.setAdResourceData(String.valueOf(mErrorInfo.getCode()))
                    .setChannelId(mErrorInfo.getMessage());
        }

        builder = builder.putCustom("getAds", getFirstAdName());
        putAvailableAds(builder, null);
        AdReportHelper.report(builder.build());
        return true;
    }

    // Local mi ads are used as a fallback before reporting a failure.
    private void tryGetLocalAdList(final NativeAdLoader loader, final int count, final int errorCode) {
        mIsFinished = true;

        if (loader != null) {
            loader.setRendererRegistry(mRendererRegistry);
        }
        ThreadHelper.CACHED_EXECUTOR.execute(
                new ThrowableCaughtRunnable(TAG, "tryGetLocalAdList") {
                    @Override
                    protected void execute() {
                        if (loader != null && loader.prefetchLocalAds(count)) {
                            int allCount = Math.min(count, loader.getLocalAdCount());
                            notifyAdLoadedWithCount(allCount);
                            return;
                        }

                        notifyAdFailed(errorCode);
                        // The recorded code is always NO_FILL_ERROR, while the listener gets the
                        // errorCode passed in.
                        mErrorInfo.record(MiAdError.NO_FILL_ERROR,
                                mNoFillReasons.toString());
                        reportNoFill();
                        MLog.e(TAG, "posid[ " + mPosId + " ] " +
                                ",NoFillReason: " + mNoFillReasons.toString());
                    }
                });
    }

    private void postIssueNext() {
        ThreadHelper.postOnUiThread(mIssueNextTask);
    }

    /**
     * Marks the request finished and bidding over, revokes queued checks, the timeout and issue
     * tasks, and cancels the timer. On success the first ad's view is created before the listener
     * hears of it. List listeners always get the count; plain listeners and failures reach the
     * listener only when mPreloadWhen is "-1". Other preload failures, except "2", notify the
     * preloader. With no listener, mAdStatus and the error stay unchanged.
     */
    protected void notifyAdLoadFinished(final boolean isFinished, final int errorCode) {
        MLog.d(TAG, "notifyAdLoadFinished");
        mIsFinished = true;
        mIsBidding = false;
        ThreadHelper.revokeOnUiThread(mCheckFinishedTask);
        ThreadHelper.revokeOnUiThread(mBiddingTimeoutTask);
        ThreadHelper.revokeOnUiThread(mIssueNextTask);
        cancelPriorityTimer();
        if (isFinished) {
            renderFirstAd();
        }

        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (isFinished) {
                    // Ad is successfully loaded.
                    mAdStatus = 1;
                    NativeAdManager.NativeAdManagerListener listener = mAdListener;
                    if (listener instanceof NativeAdManager.NativeAdListManagerListener) {
                        ((NativeAdManager.NativeAdListManagerListener) listener).adLoaded(mLoadedAdCount);
                    } else {
                        if ("-1".equals(mPreloadWhen)) {
                            mAdListener.adLoaded();
                        } else {
                            MLog.d(TAG, "ad autoload success, no notify, positionID = " +
                                    mPosId + ", mPreloadWhen = " + mPreloadWhen);
                        }

                    }

                    mErrorInfo.record(0, null);
                    MLog.d(TAG, "ad loaded, positionID = " + mPosId);
                } else {
                    if ("-1".equals(mPreloadWhen)) {
                        mAdListener.adFailedToLoad(errorCode);
                        MLog.d(TAG, "ad load failed, positionID = " + mPosId
                                + ", errorCode = " + errorCode);
                    } else {
                        MLog.d(TAG, "ad autoload failed, no notify, positionID = " +
                                mPosId + ", mPreloadWhen = " + mPreloadWhen);
                        if (!"2".equals(mPreloadWhen)) {
                            InterstitialPreloader.getInstance().notifyFailed(
                                    mPosId, 2);
                        }
                    }
                }
            }
        });
    }

    /**
     * The view context is stored before fetching so it is attached to the ads and to the GET_AD
     * report.
     */
    public List<INativeAd> getAdListWithViewWhen(int count, String viewWhen) {
        mViewWhen = viewWhen;
        return getAdList(count);
    }

    /**
     * Requires a non-null adView; returns null when no ad is available.
     */
    public View fillAdView(AdView adView) {
        INativeAd ad = getAd();
        if (ad == null) {
            return null;
        }

        adView.setNative(ad);
        return mAdViewFactory.renderAdView(ad, mRendererRegistry);
    }

    /**
     * Concatenates the parts only when debug logging is on, so callers pay just the varargs array.
     */
    private void logPosId(String... msg) {
        if (MLog.isDebugOn()) {
            if (msg == null) return;
            StringBuffer builder = new StringBuffer();
            for (String s : msg) {
                builder.append(s);
            }
            MLog.i(TAG, "posid[ ", mPosId, " ] ,", builder.toString());
        }

    }

    /**
     * Reattaches this instance as callback and listener on the fetch paths, where a loader may not
     * have gone through requestWaterfallDsp.
     */
    private void bindLoader(final NativeAdLoader loader, final Item configBean) {
        if (loader == null) return;
        loader.setCallback(this);
        loader.setClickListener(this);
        loader.setDislikeListener(this);
        loader.setRendererRegistry(mRendererRegistry);
        if (configBean != null) {
            loader.setDcid(configBean.title);
            loader.setConfigBucketId(configBean.icon);
        }
    }

    /**
     * Uses the same latency for cost and load latency; the preload time falls back to it when no
     * dsp completed.
     */
    private void reportLoadSuccess(long adSize) {
        AdReportBean.AdReportBeanBuilder builder = new AdReportBean.AdReportBeanBuilder()
                .setEvent("LOAD_SUCCESS")
                .setPreload(mIsRefresh)
                .setPositionId(mPosId)
                .setCustomKey("adsCnt")
                .setExtraId(mLoadWhen)
                .setCustomTag(mPreloadWhen)
                .setAdSource(mUserAction)
                .setExtraInfo(mPageId)
                .putCustom("configBucketId",mConfigBucketId)
                .setPendingValue(StyleConfigManager.getInstance().getStyleKey(mPosId))
                .setCustomValue(String.valueOf(adSize));
        long loadLatency =  System.currentTimeMillis() - mRequestStartTime;
        long preloadTime =  mFirstLoadedTime - mRequestStartTime;
        builder = builder.setCost(loadLatency)
                .setLoadLatency(loadLatency)
                .setPreloadTime(preloadTime > 0 ? preloadTime : loadLatency);

        putAvailableAds(builder, null);

        AdReportHelper.report(builder.build());
    }

    /**
     * Acts only when the list, currency and request id are all present. Each entry is keyed by
     * placement id and replaces the default from putImpressValue. Entries whose dsp starts with
     * "fb" and have price type 0 get price 0.0 and carry the ratio as raw price.
     */
    private void updateImpressValues(ArrayList<BidDspListBean> bidDspList, String currency, String requestId) {
        if (bidDspList != null && !bidDspList.isEmpty() &&
                !TextUtils.isEmpty(currency) && !TextUtils.isEmpty(requestId) && mImpressValues != null) {
            for (int i = 0; i < bidDspList.size(); i++) {
                AdImpressValue value = new AdImpressValue();
                String dspName = bidDspList.get(i).getDspPlacementId();
                String dsp=bidDspList.get(i).getDsp();
                int priceType = bidDspList.get(i).getPriceType();

                value.setPrice(bidDspList.get(i).getPrice());
                value.setPriceType(priceType);
                value.setCurrencyCode(currency);
                value.setRequestId(requestId);
                if(dsp != null && dsp.startsWith("fb") && priceType == 0){
                    value.setPrice(0.0);
                    value.setRawPrice(bidDspList.get(i).getRatio());
                }
                mImpressValues.put(dspName, value);
            }
        }
    }

    public void registerRenderer(AdRenderer adRenderer){
        MLog.i(TAG , "StreamAd registerAdRenderer: "+adRenderer);
        mRendererRegistry.registerAdRenderer(adRenderer);
    }

    /**
     * Stores a default value built from the config's scale, size and caption; configs without a
     * placement id (empty description) are skipped.
     */
    private void putImpressValue(Item configBean) {
        String dspName = configBean.description;
        if (TextUtils.isEmpty(dspName)) {
            return;
        }
        if (mImpressValues != null) {
            mImpressValues.put(dspName, new AdImpressValue(configBean.scale,
                    configBean.size, configBean.caption, "0"));
        }
    }

    public void setPaidEventListener(OnAdPaidEventListener paidListener) {
        mPaidEventListener = paidListener;
    }

    /**
     * Every ad gets the current view context, and ads whose placement id has a stored impression
     * value get it together with mAdSizeType.
     */
    private void setViewWhenOnAds(List<INativeAd> adList) {
        if (adList == null || adList.isEmpty()) {
            return;
        }
        for (int i = 0; i < adList.size(); i++) {
            INativeAd nativeAd = adList.get(i);
            nativeAd.setViewWhen(mViewWhen);
            String dspName = nativeAd.getDspPlacementID();
            if (!TextUtils.isEmpty(dspName)) {
                if (mImpressValues != null && mImpressValues.containsKey(dspName)) {
                    nativeAd.setAdImpressValue(mImpressValues.get(dspName), mAdSizeType);
                }
            }
        }
    }

    /**
     * Combines the names of all ads still held by loaders with the extra names, so a GET_AD report
     * lists both the returned ads and the ads still held.
     */
    private void putAvailableAds(AdReportBean.AdReportBeanBuilder builder,
                                    List<String> extra) {
        List<String> list = getAvailableAdNames();
        if (extra != null) {
            list.addAll(extra);
        }
        builder.putCustom("availableAds", list.toString());
    }
}
