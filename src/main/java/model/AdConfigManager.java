/*
 * Holds the ad-placement configuration for the process as a lazily created singleton and keeps it
 * in step with a cloud config service and a preferences cache. requestDspConfigFromNetwork fetches
 * one combined response, which is split into init, DSP, report and log-event sections. Each
 * section is applied from the response when present and otherwise from its cached copy, and the
 * DSP section can further fall back to a default config. Applying the DSP section replaces the
 * per-place map, rebuilds the place-to-unit index, marks the config loaded and notifies listeners
 * queued by addCallback. After every section is applied, tasks queued through getExecutor go to
 * the background executor; init must run first because the load paths read the cache and context
 * it sets.
 */
package model;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.logger.ExecutorHolder;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigCache;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.loader.AdapterConfigurationManager;
import java.util.concurrent.Executor;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import model.DspConfig.PlaceConfig;

public class AdConfigManager {

  /**
   * Config text used when forced, or when neither the network nor the cache yields a DSP config;
   * set only through setDefaultConfig.
   */
  private String defaultConfig = null;
  /**
   * When true, isNetworkAllowed reports false, DSP loads always take defaultConfig even if a
   * network answer arrives, and isPlaceAllowed accepts any place id.
   */
  private boolean forceDefaultConfig = false;
  /**
   * Set when a DSP apply finishes and never reset, so once true, later addCallback calls are
   * answered at once instead of queued.
   */
  private volatile boolean configLoaded = false;
  /**
   * Set both by loadFromLocal and by requestDspConfigFromNetwork and cleared by finishLocalLoad;
   * while set, loadFromLocal and requestConfigFromNetwork return early.
   */
  private volatile boolean loadingFromLocal = false;
  /**
   * Listeners waiting for the first DSP apply; the list is also the lock that orders addCallback
   * against flushPendingCallbacks.
   */
  private List<PlaceCallback> pendingCallbacks = new ArrayList<>();
  /**
   * Keyed by place id; starts empty and is only ever replaced by a non-null parsed map, so it is
   * never null.
   */
  private Map<String, DspConfig.PlaceConfig> placeConfigs = new HashMap<>();
  /**
   * Index of place id to (item url to item), rebuilt from placeConfigs on each successful DSP
   * apply; when two items of one place share a url, the later one wins.
   */
  private Map<String, Map<String, Item>> adUnits = new HashMap<>();
  private Context context;
  private AllowList logEventsFilter;
  private FilterConfig reportFilter;
  private PrefixConfig initConfig;
  private boolean mainProcessOnly = true;
  /**
   * Replaced by a copy whenever a response carries intervals, and pushed to ConstantManager at the
   * same moment.
   */
  private List<Integer> retryIntervals = SettingsConfig.DEFAULT_INTERVALS;
  private volatile AdapterConfigurationManager.InitializationCallback initConfigCallback;
  /**
   * Preferences store for cached config texts and the load timestamp; only the first init call
   * creates it.
   */
  private PreferenceHelper cache;

  private AdConfigManager() {
  }

  private static volatile AdConfigManager instance = null;

  /**
   * Double-checked locking: the volatile field makes the fully built instance visible to threads
   * that skip the lock.
   */
  public static AdConfigManager getInstance() {
    if (instance == null) {
      synchronized (AdConfigManager.class) {
        if (instance == null) {
          instance = new AdConfigManager();
        }
      }
    }
    return instance;
  }

  /**
   * Lets requestConfig proceed in secondary processes; by default it returns early outside the
   * main process.
   */
  public void disableMainProcess() {
    mainProcessOnly = false;
  }

  public void enableMainProcess() {
    mainProcessOnly = true;
  }

  /**
   * 使用此方法获得bucketId
   *
   * @return bucketId
   */
  public String getBucketId(String placeId) {
    MLog.i("ConfigRequest", "getBucketId->placeId: ", placeId);
    // Like the other per-place getters, this returns null (or 0 or false) when the place has no
    // config yet, for example before the first DSP apply.
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).bucketId;
    }
    return null;
  }

  /**
   * 获取当前pos的dcid
   *
   * @return dcid
   */
  public String getDcid(String placeId) {

    MLog.i("ConfigRequest", "getDcid->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).dcid;
    }
    return null;
  }

  public int getDataPeriod(String placeId) {
    MLog.i("ConfigRequest", "getDataPeriod->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).dataPeriod;
    }
    return 0;
  }

  public void setAdUnits(String placeId, List<Item> adUnits) {
    if (placeId == null || adUnits == null) {
      return;
    }
    // Only a place that already has a config is updated, and adUnits is not rebuilt, so getAdUnits
    // keeps the old items for that place.
    PlaceConfig adPosConfig = placeConfigs.get(placeId);
    if (adPosConfig != null) {
      adPosConfig.ads = adUnits;
    }
  }

  /**
   * 项目内获得所有可用dsp的信息
   *
   * @param placeId placeId
   * @return dsps
   */
  public List<Item> getAdUnitsForPlace(String placeId) {
    PlaceConfig adPosConfig = placeConfigs.get(placeId);
    if (adPosConfig != null) {
      return adPosConfig.ads;
    }
    return null;
  }

  /**
   * 项目中获取所有dsp信息
   *
   * @return adUnits
   */
  public Map<String, Map<String, Item>> getAdUnits() {
    // The map is swapped rather than changed on reload, so a reference held by a caller keeps the
    // older snapshot.
    return adUnits;
  }

  /**
   * 任一dsp的count为1时返回1
   *
   * @return 0/1
   */
  public int hasBid(String placeId) {
    MLog.i("ConfigRequest", "hasBid->placeId: ", placeId);

    if (placeConfigs == null) {
      return 0;
    }
    PlaceConfig adPosConfig = placeConfigs.get(placeId);
    if (adPosConfig == null) {
      return 0;
    }
    List<Item> dspAapConfigs = adPosConfig.getAds();
    if (dspAapConfigs != null && !dspAapConfigs.isEmpty()) {

      // The size is taken once and each index is rechecked, so a list that shrinks during the scan
      // ends with 0 instead of an index error. Example: counts [2, 1] return 1 at index 1, while
      // [2, 3] fall through to 0.
      int size = dspAapConfigs.size();
      for (int i = 0; i < size; i++) {
        if (i >= dspAapConfigs.size()) {
          return 0;
        }
        if (1 == dspAapConfigs.get(i).count) {
          return 1;
        }
      }
    }
    return 0;
  }

  /**
   * 获取轮播间隔时间
   *
   * @return slideTime
   */
  public int getSlideInterval(String placeId) {
    MLog.i("ConfigRequest", "getSlideInterval->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).slideInterval;
    }
    return 0;
  }

  public int getReqSize(String placeId) {
    MLog.i("ConfigRequest", "getReqSize->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).reqSize;
    }
    return 0;
  }

  public int getRetryCount(String placeId) {
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).retryCount;
    }
    return 0;
  }

  public int getPlaceLimit(String placeId) {
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).placeLimit;
    }
    return 0;
  }

  public int getPlaceOption(String placeId) {
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).option;
    }
    return 0;
  }

  public int getImpSize(String placeId) {
    MLog.i("ConfigRequest", "getImpSize->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).impSize;
    }
    return 0;
  }

  /**
   * 获取扩展字段
   *
   * @return extraInfo
   */
  public String getExtraInfo(String placeId) {
    MLog.i("ConfigRequest", "getExtraInfo: " + placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).extraInfo;
    }
    return null;
  }

  public String getDropDspInfo(String placeId) {
    MLog.i("ConfigRequest", "getDropDspInfo->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).dropDspInfo;
    }
    return null;
  }

  /**
   * 未找到配置时默认停止竞价
   */
  public boolean isStopBid(String placeId) {
    MLog.i("ConfigRequest", "isStopBid->placeId: " + placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      // An unknown place gives true, so bidding stays stopped until a config names the place.
      return placeConfigs.get(placeId).stopBid;
    }
    return true;
  }

  public boolean isAdPositionOpen(String placeId) {
    MLog.i("ConfigRequest", "isAdPositionOpen: " + placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      // The config stores closed, so the value is negated; an unknown place counts as not open.
      return !placeConfigs.get(placeId).closed;
    }
    return false;
  }

  /**
   * 是否是轮播情况
   *
   * @return true/false
   */
  public boolean isCarousel(String placeId) {
    MLog.i("ConfigRequest", "isCarousel->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      MLog.i("ConfigRequest", "isCarousel->placeId: ", placeId, "  " + placeConfigs.get(placeId).carousel);
      return placeConfigs.get(placeId).carousel;
    }
    return false;
  }

  /**
   * 是否是remove impression埋点
   *
   * @return true/false
   */
  public boolean isImpressionRemoved(String placeId) {
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      MLog.i("ConfigRequest", "adImpressionRemove->placeId: ", placeId, "  " + placeConfigs.get(placeId).removeImpression);
      // removeImpression is an int flag, and only the value 1 means removed, so 0 and 2 both give
      // false.
      return 1 == placeConfigs.get(placeId).removeImpression;
    }
    return false;
  }

  /**
   * 是否是智能聚合情况
   *
   * @return true/false
   */
  public boolean isSmartDrop(String placeId) {

    MLog.i("ConfigRequest", "isSmartDrop->placeId: ", placeId);
    if (placeConfigs != null && placeConfigs.get(placeId) != null) {
      return placeConfigs.get(placeId).smartDrop;
    }
    return false;
  }

  /**
   * 获取adPos配置，检查本地和网络
   */
  public void requestConfig(boolean allowed) {
    // Without init there is no context to check the process with or to request with.
    if (context == null) {
      return;
    }
    // Outside the main process the request is skipped unless disableMainProcess was called.
    if (!Commons.isMainProcess(context) && mainProcessOnly) {
      MLog.i("ConfigRequest", "this process is not main process");
      return;
    }
    // Loads cached or default config first when forced, or when a valid network config was stored
    // at some earlier point (timestamp > 0) but nothing is applied yet in this process, so callers
    // get data before the network answers.
    if (forceDefaultConfig || (getLoadedTime() > 0 && !configLoaded)) {
      if (MLog.isDebugOn()) {
        MLog.i("ConfigRequest", "DspConfig: use default config = " + forceDefaultConfig);
      }
      loadFromLocal();
    }

    // allowed overrides isNetworkAllowed, so a forced default can still trigger a network request;
    // its DSP section is then replaced by the default in updateDspConfigToLocal.
    if (allowed || isNetworkAllowed()) {
      requestDspConfigFromNetwork(0);
    }
  }

  /**
   * 从网络获取adPos配置
   */
  public void requestConfigFromNetwork(int retryTimes) {
    // Skipped while loadingFromLocal is set, which also covers a network request already in
    // flight, so overlapping requests are dropped rather than queued.
    if (context == null
        || loadingFromLocal
        || !isNetworkAllowed()
    ) {
      return;
    }
    requestDspConfigFromNetwork(retryTimes);
  }

  private long getLoadedTime() {
    // Written only when a valid DSP section arrives from the network; 0 means that has not
    // happened for this preferences store.
    return cache.getLong("miadksdk_config_loaded_time", 0L);
  }

  private void saveLoadedTime(long currentTimeMillis) {
    cache.putLong("miadksdk_config_loaded_time", currentTimeMillis);
  }

  /**
   * 存入缓存
   *
   * @param key   key
   * @param value value
   */
  private synchronized void saveToCache(String key, String value) {
    // Synchronized on the instance, so loader and network threads do not interleave cache writes
    // with reads.
    cache.putString(key, value);
  }

  /**
   * 从缓存中读取配置
   *
   * @param key key
   * @return value
   */
  private synchronized String readCache(String key) {
    // A missing key reads as empty, which every caller treats the same as having no cache.
    return cache.getString(key, "");
  }

  private void asyncUpdateInitConfig(final String serverConfig) {
    MLog.d("ConfigRequest", "async update init config to local: ", serverConfig);
    // Runs on the calling thread; nothing here hands the work to another thread.
    updateInitConfigToLocal(serverConfig);
  }

  private void applyRetryIntervals(String json) {
    // Parses the whole response; a null interval list keeps the previous intervals, initially
    // SettingsConfig.DEFAULT_INTERVALS.
    SettingsConfig settingsConfig = new SettingsConfig(json);
    List<Integer> retryIntervals = settingsConfig.getRetryIntervals();
    if (retryIntervals != null) {
      this.retryIntervals = new ArrayList<>(retryIntervals);
      ConstantManager.getInstace().setRetryIntervalTime(this.retryIntervals);
    }
  }

  /**
   * 把对应的配置更新到本地
   *
   * @param serverConfig serverConfig
   */
  private void applyDspConfig(final String serverConfig, final boolean isCloudResponse, final String cloudMsg) {
    try {

      // Picks network, cached or default text, reports success for cloud responses, then parses.
      DspConfig dspConfig = updateDspConfigToLocal(serverConfig, isCloudResponse, cloudMsg);
      MLog.i("ConfigRequest", "update config is success: " + (dspConfig != null));
      // On a failed parse, the previous placeConfigs and adUnits stay in place.
      if (dspConfig != null && dspConfig.getPlaces() != null) {
        placeConfigs = dspConfig.getPlaces();
        Map<String, Map<String, Item>> units = new HashMap<>();
        for (PlaceConfig place : placeConfigs.values()) {
          Map<String, Item> byDsp = new HashMap<>();
          for (Item item : place.ads) {
            byDsp.put(item.url, item);
          }
          units.put(place.placeId, byDsp);
        }
        adUnits = units;
      }

      if (placeConfigs != null && !placeConfigs.isEmpty()) {
        for (Map.Entry<String, PlaceConfig> entry : placeConfigs.entrySet()) {
          PlaceConfig adPos = entry.getValue();
          // Only places with carousel on are pushed to StyleConfigManager.
          if (adPos.carousel) {
            StyleConfigManager.getInstance().setCarousel(adPos.placeId, adPos.carousel);
          }
        }
      }
      // Runs even when parsing failed, so waiting listeners are answered with whatever config is
      // current, possibly none.
      finishLocalLoad();
    } catch (Exception e) {
      MLog.e("ConfigRequest", "updateToLocalAsync exception", e);
    }
  }

  public static boolean isPlaceAllowed(String placeId) {
    AdConfigManager manager = getInstance();
    // A forced default accepts every place id, even an empty one, before the init config is
    // consulted.
    if (manager.forceDefaultConfig) {
      return true;
    }

    if (TextUtils.isEmpty(placeId)) {
      return false;
    }
    PrefixConfig initConfig = getInstance().initConfig;

    // With no init config applied yet, every place is rejected.
    return initConfig != null && initConfig.hasPrefix(placeId);
  }

  public static boolean isLogEventAllowed(String eventName) {
    if (TextUtils.isEmpty(eventName)) {
      return false;
    }
    AllowList filter = getInstance().logEventsFilter;
    // With no log-events config applied yet, every event is rejected.
    return filter != null && filter.isAllowed(eventName);
  }

  public static boolean isReportPermitted(String placeId) {
    if (TextUtils.isEmpty(placeId)) {
      return false;
    }

    FilterConfig reportFilter = getInstance().reportFilter;
    // Same absent-filter rule as isLogEventAllowed; the membership test is left to
    // FilterConfig.isDsp.
    return reportFilter != null && reportFilter.isDsp(placeId);
  }

  public static boolean isReportFiltered(String placeId) {
    if (TextUtils.isEmpty(placeId)) {
      return false;
    }

    FilterConfig reportFilter = getInstance().reportFilter;
    return reportFilter != null && reportFilter.isLogKey(placeId);
  }

  /**
   * Tasks submitted before the first combined response; the list is also the lock for
   * initTasksReleased.
   */
  private static final List<Runnable> initTasks = new ArrayList<>();
  /**
   * Becomes true once and is never reset, so later submissions run directly.
   */
  private static boolean initTasksReleased;

  /**
   * Runs tasks that need the init config: they wait until the first config answer (from the
   * server, or its failure) has been applied, then run on the background executor.
   */
  public static Executor getExecutor() {
    // Each call returns a new lambda, but all of them share the static queue and flag. The check
    // and the add happen under the lock, so a task cannot slip in after releaseInitTasks has
    // copied the queue and be left behind.
    return command -> {
      synchronized (initTasks) {
        if (!initTasksReleased) {
          initTasks.add(command);
          return;
        }
      }
      ExecutorHolder.EXECUTOR.execute(command);
    };
  }

  /**
   * Called after every combined response, success or failure; later calls find an empty queue. The
   * queue is copied and cleared under the lock and executed outside it, and tasks are submitted in
   * their original order.
   */
  private static void releaseInitTasks() {
    List<Runnable> tasks;
    synchronized (initTasks) {
      initTasksReleased = true;
      tasks = new ArrayList<>(initTasks);
      initTasks.clear();
    }
    for (Runnable task : tasks) {
      ExecutorHolder.EXECUTOR.execute(task);
    }
  }

  public boolean isMultiLoad(String placeId) {
    // placeConfigs is never null, so only the place lookup needs checking.
    PlaceConfig place = placeConfigs.get(placeId);
    return place != null && place.multiLoad;
  }

  public int getViewType(String placeId) {
    PlaceConfig place = placeConfigs.get(placeId);
    return place != null ? place.viewType : 0;
  }

  public int getAdRefreshMode(String placeId) {
    PlaceConfig place = placeConfigs.get(placeId);
    return place != null ? place.refreshMode : 0;
  }

  public int getRefreshSwitch(String placeId) {
    PlaceConfig place = placeConfigs.get(placeId);
    return place != null ? place.refreshSwitch : 0;
  }

  public static boolean hasInitConfig() {
    return getInstance().initConfig != null;
  }

  public static boolean isInitConfigEnabled() {
    PrefixConfig initConfig = getInstance().initConfig;
    return initConfig != null && initConfig.isLite();
  }

  public void clearNullCache() {
    // Builds a helper for the named preferences file on each call and clears it.
    new PreferenceHelper("miadsdk_null")
        .clear();
  }

  private void updateInitConfigToLocal(String configResult) {
    MLog.i("ConfigRequest", "updateInitConfigToLocal");
    // Empty input means reuse the cached text; non-empty input is cached before parsing, so even
    // text that fails to parse replaces the cache.
    if (TextUtils.isEmpty(configResult)) {
      MLog.i("ConfigRequest", "use last local init config");
      configResult = readCache("miadsdk_init_config_cache");
    } else {
      saveToCache("miadsdk_init_config_cache", configResult);
    }
    if (TextUtils.isEmpty(configResult)) {
      MLog.e("ConfigRequest", "request server and last init config failed, config is not available");
      return;
    }
    DspInitConfig responseBean = DspInitConfig.create(configResult);
    // A failed parse leaves the previous initConfig in place.
    if (responseBean != null) {
      this.initConfig = new PrefixConfig(responseBean.getDspInit(), responseBean.getMiInitType());
      MLog.d("ConfigRequest", "update init config is success: " + true);
    } else {
      MLog.d("ConfigRequest", "update init config is success: " + false);
    }
  }

  private SelectConfig updateReportConfigToLocal(String configResult) {
    MLog.i("ConfigRequest", "updateReportConfigToLocal");
    if (TextUtils.isEmpty(configResult)) {
      MLog.i("ConfigRequest", "use last local report config");
      configResult = readCache("miadsdk_report_config_cache");
    }
    if (TextUtils.isEmpty(configResult)) {
      MLog.e("ConfigRequest", "request server and last report config failed, config is not available");
      return null;
    }
    // Unlike the init path, the save comes after the fallback, so a cache hit is written back
    // unchanged and unparseable network text is cached as well.
    saveToCache("miadsdk_report_config_cache", configResult);
    SelectConfig responseBean = SelectConfig.create(configResult);
    if (responseBean != null) {
      MLog.i("ConfigRequest", "report config response create success: " + true);
    } else {
      MLog.i("ConfigRequest", "report config response create success: " + false);
    }
    return responseBean;
  }

  private LogEventsConfig updateLogEventsConfigToLocal(String configResult) {
    MLog.i("ConfigRequest", "updateLogEventsConfigToLocal");
    if (TextUtils.isEmpty(configResult)) {
      MLog.i("ConfigRequest", "use last local logEvents config");
      configResult = readCache("miadsdk_log_events_config_cache");
    }
    if (TextUtils.isEmpty(configResult)) {
      MLog.e("ConfigRequest", "request server and last logEvents config failed, config is not available");
      return null;
    }
    // Same save-after-fallback order as the report config.
    saveToCache("miadsdk_log_events_config_cache", configResult);
    LogEventsConfig responseBean = LogEventsConfig.create(configResult);
    if (responseBean != null) {
      MLog.i("ConfigRequest", "logEvents config response create success: " + true);
    } else {
      MLog.i("ConfigRequest", "logEvents config response create success: " + false);
    }
    return responseBean;
  }

  /**
   * 把对应的配置更新到本地
   *
   * @param configResult configResult
   */
  private DspConfig updateDspConfigToLocal(final String configResult, boolean isCloudResponse, String cloudMsg) {
    MLog.i("ConfigRequest", "updateToLocal");
    String result = configResult;
    // 0=网络配置, 1=本地缓存, 2=默认配置
    int loadFrom = 0;
    if (forceDefaultConfig) {
      MLog.i("ConfigRequest", "DspConfigResult: use default config");
      result = defaultConfig;
      loadFrom = 2;
    } else if (TextUtils.isEmpty(result)) {
      MLog.i("ConfigRequest", "DspConfigResult: use last local config");
      result = readCache("miadsdk_config_cache");
      loadFrom = 1;
      if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(defaultConfig)) {
        MLog.i("ConfigRequest", "DspConfigResult: no local config, use default config");
        result = defaultConfig;
        loadFrom = 2;
      }
    } else {
      MLog.i("ConfigRequest", "DspConfigResult: save config to sp: ");
      saveToCache("miadsdk_config_cache", result);
    }

    // Sent before parsing, so it reports the chosen source even if that text is empty or fails to
    // parse.
    if (isCloudResponse) {
      reportConfigEvent("GET_CONFIG_SUCCESS", cloudMsg, loadFrom);
    }

    if (TextUtils.isEmpty(result)) {
      MLog.e("ConfigRequest", "DspConfigResult: request server and default config failed, config is not available");
      return null;
    }
    DspConfig responseBean = DspConfig.parse(result);
    MLog.i("ConfigRequest", "DspConfigResult: ",
        "config response create success: " + (responseBean != null));
    return responseBean;
  }

  public void removeCallback(String placeId) {
    if (TextUtils.isEmpty(placeId)) {
      return;
    }
    try {
      // Removes every queued callback for the place, not just the first; null entries are kept.
      synchronized (pendingCallbacks) {
        Iterator<PlaceCallback> it = pendingCallbacks.iterator();
        while (it.hasNext()) {
          PlaceCallback cb = it.next();
          if (cb != null) {
            if (placeId.equals(cb.placeId)) {
              MLog.d("ConfigRequest", "find and remove callback" + placeId);
              it.remove();
            }
          }
        }
      }
    } catch (Exception e) {
      MLog.e("ConfigRequest", "removeCallback error", e);
    }
  }

  public void addCallback(String placeId, ConfigLoadedListener listener) {
    boolean loaded;
    // configLoaded is read under the same lock flushPendingCallbacks uses to drain the queue.
    // Because finishLocalLoad sets the flag before draining, a listener is either queued and
    // drained later, or sees true and is notified here, never missed.
    synchronized (pendingCallbacks) {
      loaded = configLoaded;
      if (!loaded) {
        MLog.d("ConfigRequest", "add callback ", placeId);
        pendingCallbacks.add(new PlaceCallback(placeId, listener));
      }
    }
    if (loaded) {
      // Notified on the caller's thread; queued listeners are notified on whichever thread
      // finishes the DSP apply.
      notifyCallback(placeId, listener);
    } else {
      // Starts a cache load in case none is running; the guard in loadFromLocal makes repeated
      // calls no-ops.
      loadFromLocal();
    }
  }

  /**
   * 设置默认配置，如果force为true，config不能为null
   */
  public void setDefaultConfig(String config, boolean force) {
    // A forced default with no text would leave every load without config, so it is rejected up
    // front.
    if (force && TextUtils.isEmpty(config)) {
      throw new IllegalArgumentException("force is true, default config cannot be null or empty");
    }
    defaultConfig = config;
    forceDefaultConfig = force;
  }

  public void init(Context context) {
    this.context = context;
    // The cache is kept across calls; only the context is replaced.
    if (cache == null) {
      cache = new PreferenceHelper(PreferenceHelper.getDefaultPrefName());
    }
  }

  public void loadInitConfigFromNetwork(final AdapterConfigurationManager.InitializationCallback initializationCallback) {
    MLog.i("ConfigRequest", "loadInitConfigFromNetwork");
    // A later call replaces a callback that has not fired yet.
    initConfigCallback = initializationCallback;
    // 通过中间转换层去取配置
    MediationConfigProxySdk.getCloudConfig(context, Const.VERSION, Const.CONFIG_TYPE_INIT, "overseaSdkAd", new MediationConfigProxySdk.OnConfigListener() {
      @Override
      public void onConfig(String configResult) {

      }

      @Override
      public void onConfig(String configResult, int code, String msg) {
        // Only STATE_CONFIG_SUCCESS and STATE_CONFIG_FAILED apply the init config. The callback is
        // fired at most once and then cleared, so a repeat response does not call it again.
        if (code == MediationConfigProxySdk.STATE_CONFIG_SUCCESS || code == MediationConfigProxySdk.STATE_CONFIG_FAILED) {
          // Only the init section is applied here; the DSP, report and log-event sections and the
          // queued init tasks are left to the combined request.
          handleInitConfigResponse(configResult);
          MLog.i("ConfigRequest", "loadInitConfigFromNetwork end");
          if (initConfigCallback != null) {
            initConfigCallback.onFinished();
            initConfigCallback = null;
          }
        }
      }
    });
  }

  private void loadFromLocal() {
    MLog.i("ConfigRequest", "DspConfig: to load from local");
    // Skips when a local or network load is already under way.
    if (loadingFromLocal) {
      MLog.i("ConfigRequest", "DspConfig: loading from local");
      return;
    }
    loadingFromLocal = true;
    // The DSP, report and log-event sections load on the background executor, while the init
    // section loads on the caller's thread and may finish first.
    ExecutorHolder.EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        applyDspConfig(null, false, null);
        applyReportConfig(null);
        loadLogEventsConfig(null);
      }
    });
    updateInitConfigToLocal(null);
  }

  private void finishLocalLoad() {
    loadingFromLocal = false;
    configLoaded = true;
    flushPendingCallbacks();
  }

  private void requestDspConfigFromNetwork(final int retryTimes) {
    MLog.i("ConfigRequest", "DspConfig: to load from network");
    // Set before the network call, so requestConfigFromNetwork and loadFromLocal back off until
    // finishLocalLoad runs.
    loadingFromLocal = true;
    ExecutorHolder.NETWORK_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        // Hands the retry count to the config cache before each request.
        MediationConfigCache.getInstance(context).setInitRetryTimes(retryTimes);
        MediationConfigProxySdk.getCloudConfig(context, Const.VERSION, Const.CONFIG_TYPE_ALL, "overseaSdkAd", new MediationConfigProxySdk.OnConfigListener() {
          @Override
          public void onConfig(String configResult) {

          }

          @Override
          public void onConfig(String configResult, int code, String msg) {
            onAllConfigResponse(configResult, code, msg);
          }
        });
      }
    });
  }

  private void onAllConfigResponse(String configResult, int code, String msg) {
    MLog.d("ConfigRequest", msg);

    boolean isCloudResponse = false;
    // STATE_CONFIG_GET is only reported; nothing is applied and no fallback to the cache happens.
    if (code == MediationConfigProxySdk.STATE_CONFIG_GET) {
      reportConfigEvent("GET_CONFIG", msg, 0);
      return;
    }
    if (code == MediationConfigProxySdk.STATE_CONFIG_SUCCESS) {
      // A success served from the cache does not count as a cloud response, so no
      // GET_CONFIG_SUCCESS is reported for it.
      isCloudResponse = !MediationConfigProxySdk.GET_CONFIG_FROM_CACHE.equals(msg);
      MLog.d("ConfigRequest", "DspConfig: to load from network, request all config success: " + configResult);
    } else {
      // Every code other than GET and SUCCESS counts as failure: it is reported with source 0,
      // then sections come from the response or their caches.
      reportConfigEvent("GET_CONFIG_FAILED", msg, 0);
      MLog.d("ConfigRequest", "DspConfig: to load from network, request all config failed: info = " + msg);
    }
    handleConfigResponse(configResult, isCloudResponse, msg);
  }

  private void handleConfigResponse(final String configResult, boolean isCloudResponse, String cloudMsg) {
    // Init goes first, so place checks already use the new prefixes when DSP listeners run;
    // releaseInitTasks comes last, so queued tasks see every section applied.
    handleInitConfigResponse(configResult);
    handleDspConfigResponse(configResult, isCloudResponse, cloudMsg);
    handleReportConfigResponse(configResult);
    handleLogEventsConfigResponse(configResult);
    applyRetryIntervals(configResult);
    releaseInitTasks();
  }

  private void handleInitConfigResponse(String configResult) {
    String data = DspInitConfig.extractApp(configResult);
    if (TextUtils.isEmpty(data)) {
      MLog.e("ConfigRequest", "to load from network, getInitConfig failed: empty");
      asyncUpdateInitConfig(null);
    } else {
      asyncUpdateInitConfig(data);
    }
  }

  private void handleDspConfigResponse(String configResult, boolean isCloudResponse, String cloudMsg) {
    String data = DspConfig.extractConfig(configResult);
    if (TextUtils.isEmpty(data)) {
      MLog.e("ConfigRequest", "to load from network, getDspConfig failed: empty");
      applyDspConfig(null, isCloudResponse, cloudMsg);
    } else {
      // Only text that passes isValid updates the load timestamp and is applied; invalid text is
      // handled like an empty section.
      if (DspConfig.isValid(data)) {
        saveLoadedTime(System.currentTimeMillis());
        applyDspConfig(data, isCloudResponse, cloudMsg);
      } else {
        MLog.e("ConfigRequest", "to load from network, getDspConfig failed: invalid");
        applyDspConfig(null, isCloudResponse, cloudMsg);
      }
    }
  }

  private void applyReportConfig(String configResult) {
    MLog.i("ConfigRequest", "async update report config to local: " + configResult);
    SelectConfig responseBean = updateReportConfigToLocal(configResult);
    MLog.i("ConfigRequest", "update report config is success: " + (responseBean != null));
    // A failed parse keeps the previous reportFilter.
    if (responseBean != null) {
      reportFilter = new FilterConfig(responseBean.getLogKeys(), responseBean.getDsps());
    }
  }

  private void handleReportConfigResponse(String configResult) {
    String data = SelectConfig.extractApp(configResult);
    if (TextUtils.isEmpty(data)) {
      MLog.e("ConfigRequest", "to load from network, getReportConfig failed: empty");
      applyReportConfig(null);
    } else {
      applyReportConfig(data);
    }
  }

  private void loadLogEventsConfig(String configResult) {
    LogEventsConfig responseBean = updateLogEventsConfigToLocal(configResult);
    // A failed parse keeps the previous logEventsFilter.
    if (responseBean != null) {
      logEventsFilter = new AllowList(responseBean.getLogEvents());
    }
  }

  private void handleLogEventsConfigResponse(String configResult) {
    String data = LogEventsConfig.getPubSubConfig(configResult);
    if (TextUtils.isEmpty(data)) {
      MLog.e("ConfigRequest", "to load from network, getLogEventsConfig failed: empty");
      loadLogEventsConfig(null);
    } else {
      loadLogEventsConfig(data);
    }
  }

  private boolean isNetworkAllowed() {
    if (forceDefaultConfig) {
      MLog.d("ConfigRequest", "mForceDefaultConfig is true. Just can use defualt-config.txt");
    }

    // forceDefaultConfig is the only thing that turns network loading off.
    return !forceDefaultConfig;
  }

  private void notifyCallback(String placeId, ConfigLoadedListener listener) {
    if (listener != null) {
      // An unknown place, or a place whose ads are null, gives the listener a null list.
      PlaceConfig adPos = placeConfigs.get(placeId);
      if (MLog.isDebugOn()) {
        MLog.d("ConfigRequest", "getBeansSync => mConfigMap=" + placeConfigs);
        MLog.d("ConfigRequest", "getBeansSync => adPos= " + adPos);
      }
      listener.onConfigLoaded(placeId, adPos != null ? adPos.ads : null);
    }
  }

  private void flushPendingCallbacks() {
    List<PlaceCallback> callbacks;
    synchronized (pendingCallbacks) {
      // Drained under the lock and notified outside it, so listeners that call addCallback or
      // removeCallback do not change the list being walked.
      callbacks = new ArrayList<>(pendingCallbacks);
      pendingCallbacks.clear();
    }
    for (PlaceCallback cb : callbacks) {
      if (cb != null && cb.listener != null) {
        notifyCallback(cb.placeId, cb.listener);
      }

    }
  }

  private void reportConfigEvent(String event, String msg, int from) {
    Map<String, String> extra = new HashMap<>();
    try {
      // msg must be JSON; if it is not, the report is still sent, with no extras.
      JSONObject jSONObject = new JSONObject(msg);
      String errorMsg = jSONObject.optString("error_msg");
      if (!TextUtils.isEmpty(errorMsg)) {
        extra.put("error_msg", errorMsg);
      }
      String errorCode = jSONObject.optString("error_code");
      if (!TextUtils.isEmpty(errorCode)) {
        extra.put("error_code", errorCode);
      }
      // retry_times is always put when parsing succeeds, as an empty string if the key is absent.
      extra.put("retry_times", jSONObject.optString("retry_times"));
      // config_update carries the source code from updateDspConfigToLocal: 0, 1 or 2.
      extra.put("config_update", String.valueOf(from));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendReport(event, extra);
  }

  private void sendReport(String event, Map<String, String> extra) {
    AdReportBean.AdReportBeanBuilder builder = new AdReportBean.AdReportBeanBuilder().setEvent(event);
    if (extra != null) {
      if (extra.containsKey("retry_times")) {
        builder.putCustom("retry_times", extra.get("retry_times"));
      }
      if (extra.containsKey("error_msg")) {
        // error_msg goes into the report's channel id field, and error_code into its ad resource
        // data field.
        builder.setChannelId(extra.get("error_msg"));
      }
      if (extra.containsKey("error_code")) {
        builder.setAdResourceData(extra.get("error_code"));
      }
      // config_update is attached only to success events.
      if ("GET_CONFIG_SUCCESS".equals(event)) {
        builder.putCustom("config_update", extra.get("config_update"));
      }
    }
    AdReportHelper.report(builder.build());
  }

  /**
   * dsps is null when the place has no config or its ads list is null.
   */
  public interface ConfigLoadedListener {
    void onConfigLoaded(String placeId, List<Item> dsps);
  }

  /**
   * Pairs a listener with the place it asked about until the first DSP apply drains the queue.
   */
  static class PlaceCallback {
    String placeId;
    ConfigLoadedListener listener;

    PlaceCallback(String placeId, ConfigLoadedListener listener) {
      this.placeId = placeId;
      this.listener = listener;
    }
  }
}
