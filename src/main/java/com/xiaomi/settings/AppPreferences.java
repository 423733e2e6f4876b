/*
 * Stores the app's settings, one-time flags, timestamps and counters in one private
 * SharedPreferences file named after the package plus "_preferences". Callers get a lazily built
 * process-wide instance through getInstance. Every typed getter and setter ends in one of four
 * read helpers or four write helpers, and each write opens its own editor and passes it to
 * PrefsCommitter. Most keys are constants, but some are built at call time by joining a prefix or
 * suffix with a caller value such as a package name, push type, city or activity class. A few
 * methods hold real logic: consume methods that return true only once, a per-day cleaned-size
 * counter keyed by a calendar day number, a three-slot crash history checked against day and week
 * windows, and a flag mirrored from a second preferences file named "misc".
 */
package com.xiaomi.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.UpdateManager;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.util.PrefsCommitter;

import java.util.Calendar;

/**
 * Keeps no copies of values besides the SharedPreferences handle. Every getter asks that handle
 * afresh and every setter writes through at once, so callers never need to reload or flush this
 * object.
 */
public class AppPreferences {
	
	// Storage types used by getStoragePercent / setStoragePercent.
	public static final int storageTypeSystem = 1;
	/**
	 * The values 1, 2 and 3 match the literal numbers that getStoragePercent and setStoragePercent
	 * compare against. Any other number selects no key: the getter returns 0 and the setter writes
	 * nothing.
	 */
	public static final int storageTypeInternal = 2;
	public static final int storageTypeSdcard = 3;
	
	public static final String fixLauncherPrefix = "fixlauncher_";
	
	private static final String cleanCacheTime = "clean_cache_time";
	
	private static final String cleanCacheSize = "clean_cache_size";
	
	private static final String languageSelected = "language_selected";
	
	private static final String countrySelected = "country_selected";
	
	private static final String appVersionCode = "AppVersionCode";
	
	// The time to last report data usage of internal storage and sdcard.
	private static final String lastReportStorageUsageInfoTime = "LastReportStorageUsageInfoTime";
	
	private static final String needReportFileBrowserInfo =
		"needReportFileBrowserInfo";
	
	private static final String remindAddRemainCacheItems2Ignore = "isRemindAddRemainCacheItems2Ignore";
	
	private static final String remindAddRemainTaskItems2Ignore = "isRemindAddRemainTaskItems2Ignore";
	
	private static final String firstReportAndroidDataSubFoldersInfo = "isFirstReportAndroidDataSubFoldersInfo";
	
	private static final String firstReportObbFolderInfo = "isFirstReportObbFolderInfo";
	
	private static final String firstReportLogTmpFilesInfo = "isFirstReportLogTmpFilesInfo";
	
	private static final String firstReportSdFoldersInfo = "isFirstReportSdFoldersInfo";

	private static final String firstReportProviderAuthorityInfo = "isFirstReportProviderAuthorityInfo";
	
	private static final String firstToucherClick = "isFirstToucherClick";
	
	// To check the first time that we should report the storage related exception.
	private static final String firstReportStorageREInfo = "isFirstReportStorageREInfo";
	
	private static final String appChannelId = "appChannelId";
	
	private static final String appConfigFlag = "AppConfigFlag";
	
	private static final String internalPushShowFlag = "InternalPushShowFlag";
	
	private static final String hasInternalPushFlag = "HasInternalPushFlag";
	
	private static final String hasSjzsPushJunk = "HasSjzsPushJunk";
	
	private static final String cleanAppDataExample = "CleanAppDataExample";
	
	private static final String needShowAdvancedCleanTip = "NeedShowAdvancedCleanTip";
	
	private static final String campaignTrackingTime = "CampaignTrackingTime";
	
	private static final String campaignTrackingSource = "CampaignTrackingSource";
	
	private static final String crashFeedbackInterval = "CrashFeedbackInterval";
	
	private static final String insufficientStorageNotifyTime = "InsufficientStorageNotifyTime";
	
	private static final String lastBatchReportTime = "last_batch_report_time";
	
	private static final String festivalRateUs = "festival_rate_us";
	
	/**
	 * Each prefix below starts an open-ended family of keys in the same file. A method appends the
	 * caller's name to it, so "fv_" with package name p gives the key "fv_p", and each package
	 * gets its own independent value.
	 */
	private final static String raPrefix = "ra_";
	private final static String fvPrefix = "fv_";
	private final static String ifcpdsPrefix = "ifcpds_";
	private final static String nvfstPrefix = "nvfst_";
	private final static String fstScanPrefix = "fstscan_";
	private final static String fstCleanPrefix = "fstclean_";
	private final static String mrfpPrefix = "mrfp_";
	private final static String dfhhPrefix = "dfhh_";
	private final static String frdhPrefix = "frdh_";
	private static final String uploadedRootDirMatch = "uploadedrootdirmatch";
	// First launch MainActivity.
	private static final String firstLauncheMainActivity = "isFirstLauncheMainActivity";
	// First launch AboutUsActivity.
	private static final String firstLauncheAboutActivity = "isFirstLauncheAboutActivity";
	// First jump to function introduce.
	private static final String firstToFunctionIntroduce = "isFirstToFunctionIntroduce";
	private static final String firstLauncheProcessActivity = "isFirstLauncheProcessActivity";
	private static final String lastFloatYPosition = "LAST_FLOAT_Y_POSITION";
	private static final String lastFloatXPosition = "LAST_FLOAT_X_POSITION";
		
	private static final String lastMoveInstallApp = "LAST_MOVE_INSTALL_APP";
	private static final String moveInstallTimes = "MOVE_INSTALL_TIMES";
	// Show times that safe clean tip.
	private static final String safeCleanTipShowTimes = "SAFE_CLEAN_TIP_SHOW_TIMES";
	
	private final static String feedbackContactForCn = "FEEDBACK_CONTACT_FOR_CN";
	private final static String feedbackContactForEmail = "FEEDBACK_CONTACT_FOR_EMAIL";
	
	// if this is the first time to open activity
	private static final String activityOpenedPrefix = "activity_opened_";

	// Latest version of filter list.
	private static final String filterListVersion = "filter_list_version";
	
	// Time of the last report of the filter list version.
	private static final String lastFilterVersionReportTime = "last_filter_version_report_time";
	
	private static final String infocReportAvailable = "InfocReportAvailable";
	
	private static final String showRateUsTime = "ShowRateUsTime";
	
	// Day key of the stored cleaned size for today.
	private static final String dayTimeOfTodayCleanedSize = "DayTimeOfTodayCleanedSize";
	
	private static final String injectMonitorErrorTime = "inject_monitor_error_time" ; 
	
	/**
     * 存储上一次注入配置文件的版本信息
     */
    private static final String cloudCfgVersion = "cloud_cfg_version";
    
    private static final String cloudUpdateTime = "cloud_update_time" ;
    
	private static final String mediaStoreSpeedUp = "media_store_speed_up" ;

	private static final String showApplyForRootDialog = "show_apply_for_root_dialog" ; 
	
	private static final String autoGetRootPermission = "auto_get_root_permission" ;
	
	private static final String cleanV5ReportCache = "clean_v5_report_cache" ;
	
	/**
	 * 礼包领取状态最后一次更新的时间，初始化为0
	 */
	private static final String giftboxStateLastUpdate = "giftbox_state_last_update" ;
	
    private static final String lastMediaReportTime = "last_media_report_time";
    
	private static final String floatWindowEnable="float_window_enable";
	private static final String floatWindowTipsShowed="float_window_tips_showed";
	
	private static final String lastStorageSpaceWarningTime= "last_storage_space_warning_time";
	private static final String perSystemStorageSpaceWarningPercent= "per_system_storage_space_warning_percent";
	private static final String perInternalStorageSpaceWarningPercent= "per_internal_storage_space_warning_percent";
	private static final String perSdcardStorageSpaceWarningPercent= "per_sdcard_storage_space_warning_percent";
	
	/**
     * 是否展示存储空间说明
     */
	private static final String isShowStorageSpaceGuide= "is_show_storage_space_guide";
	
	private static final String lastRptRemovableSdInfoTime= "last_rpt_removable_sd_info_time";
	
	/**
     * 悬浮窗魔力一扫开关
     */
	private static final String floatMagicSweepEnable = "float_window_magic_sweep_enable";
	/**
     * 悬浮窗魔力一扫提示音开关
     */
    private static final String floatMagicSweepSoundsEnable = "float_window_magic_sweep_sounds_enable";
	/**
	 * 悬浮窗仅启动器显示
	 */
	private static final String floatWindowOnlyInLauncher = "float_window_only_in_launcher";
    private static final String floatWindowNew= "float_window_new";
    
	private static final String floatLastReportActiveTime = "float_last_report_active_time";
	
	private static final String lastMediaReportTimeStandard = "last_media_report_time_standar";
	private static final String lastMediaReportTimeAdvance = "last_media_report_time_advance";
	
	private static final String stdJunkRadomTipShowTime="StdJunkRadomTipShowTime";
	
	private static final String zipFileVersion = "xiaomi_zip_file_version";

	/**
	 * 保存最近三次崩溃的时间
	 */
	private static final String recentCrashTimeOne = "recent_crash_time_one";
	private static final String recentCrashTimeTwo = "recent_crash_time_two";
	private static final String recentCrashTimeThree = "recent_crash_time_three";
	
	private static final String freezeFirstHasNoCouldStopped = "freeze_first_has_no_could_stopped";
	
	private static final String freezeFirstUseAppFunction = "freeze_first_use_app_function";
	
	private static final String reportedNonMarketFlag = "reported_non_market_flag";
	
	/**
	 * 用于记录用户添加游戏盒子快捷方式
	 */
	private static final String gameboxShortcutAdded = "gamebox_shortcut_added";
	
	private static final String gameBoostDialogShow = "game_boost_dialog_show";
	
	/**
	 * 用于记录游戏加速器引导Dialog显示的次数
	 */
	private static final String gameBoostDialogShowCount = "game_boost_dialog_show_count" ; 
	
	/**
	 * 用于记录游戏加速器引导Dialog显示的时间
	 */
	private static final String gameBoostDialogShowTime = "game_boost_dialog_show_time" ; 
	
	private static final String gameBoostGuideTipsShowCount = "game_boost_guide_tips_show_count" ; 
	
	private static final String gameBoostGuideTipsShowTime = "game_boost_guide_tips_show_time" ; 
	
	private static final String firstUsePhotoGrid = "first_use_photo_grid" ; 
	
	/**
	 * 本地数据库是否升级标志
	 */
	private static final String updateDatabaseEnabled = "enabel_update_database";
	
	private static final String recommandGameUninstallTimes = "xiaomi_recommand_game_uninstall_times";
	private static final String ignorePromotionDuba = "ignore_promotion_duba";
	
	/**
	 * 小米SDK开关
	 */
	private static final String xiaomiSdkEnable="xiaomi_sdk_enable";
	/**
	 * 全局网络访问开关
	 */
	private static final String networkAccessEnabled = "enableNetworkAccess";
	
    /**
     * Both fields are set once, by the constructor. They stay null if the constructor is given a
     * null context, and getPrefs would then return null to every helper. A non-null context on the
     * first getInstance call is therefore a precondition for the whole class.
     */
    private String prefsName = null;
    private SharedPreferences prefs = null;
    
    private static final String infocSslException = "xiaomi_infoc_ssl_exception";
    private static final String assetsCfgFlag = "assets_cfg_flag" ;
    private static final String assetsCfgFlagOem = "assets_cfg_flag_oem" ;
    private static final String userHasAllowEula = "user_has_allow_eula";
    /**
     * SDK安全扫描配置缓存
     */
    private static final String sdkCloudCfgVersion = "sdk_cloud_cfg_version";
    private static final String versionDeleteOlderDb = "xiaomi_version_delete_older_db";
    
    /**
     * 标识是否第一次使用深度清理标准，默认为 true 
     */
    private static final String firstUseJunkStandard = "first_use_junk_standard" ;
    
    private static final String junkCleanHistoryData = "junk_clean_history_data" ;
    
    private static final String firstInstallTime = "xiaomi_first_install_time";
    
    // 记录最后一次更新用户app信息到server的时间
    private static final String lastUpdateUserAppsDescription = "xiaomi_last_update_user_apps_description";
    private static final String showNotificationForAppFrequencePrefix = "xiaomi_show_notification_for_app_frequence_";
    private static final String lastResidualToApp = "xiaomi_last_residual_to_app";
    //浮窗首次显示
    private static final String floatWindowFirstShow = "xiaomi_float_window_first_show";
    //卸载管理第一次进入
    private static final String firstInAppManager = "xiaomi_is_first_in_appmanager";
    //卸载管理首次显示频度卸载通知
    private static final String firstShowFrequenceNotification = "xiaomi_is_first_show_frequence_notification";
    private static final String lastUnUninstallAppFromRecommend = "xiaomi_last_un_uninstall_app_from_recommand_activity";
    
    //不再提示删除apk对话框
    private static final String notShowApkDeleteConfirmDialog = "not_show_apk_delete_confrim_dialog";

	//闲置app通知开关
	private static final String appNoUseNotify = "xiaomi_app_no_use_notify";
    
    private static final String festivalRequest = "festival_request";
    
  	// 消息通知开关状态
  	private static final String notificationSwitchPrefix = "notification_switch_";
  	
  	private static final String needShowProcSystemTip = "isNeedShowProcSystemTip";
  	
  	private static final String oneTapRecomLastCleanTime = "one_tap_recom_last_clean_time";
  	private static final String oneTapRecomLastClickType = "one_tap_recom_last_clicK_type";
  	
  	private static final String xiaomiOnetapMaker = "xiaomi_onetap_maker";
  	
  	private static final String autoUpdateInWifiModel = "public_preference_startup_autoupdate_in_wifi_model";
  	
  	private static final String lastMemCpuReportTime = "last_mem_cpu_report_time";
  	
  	private static final String crashSoReported = "crash_so_reported";
  	
  	/**
  	 * The same key string is read from two places: from this class's own file by isMiscFlagOn and
  	 * clearMiscFlag, and from the separate "misc" file inside checkAndClearMiscFlag.
  	 */
  	private static final String miscFlagKey = "1983";

  	private static final String filterLastUpdateTime = "filter_last_update_time";
  	private static final String pollGetVersionsApiTime = "poll_get_versions_api_time";
  	
  	private final static String alertAppNextShowTimePrefix = "alert_app_next_show_time_";
  	
  	private final static String isShowGooglePlayStars = "is_show_google_play_starts";
  	
    private static final String cleanRubbishDialogAlertSet = "clean_rubbish_dialog_alert_set_key";
  	
  	private static final String zipFileHaveWifiTaskWaiting = "zip_file_have_wifi_task_waiting";
  	
    private static final String stdJunkSceneTipShowTime="StdJunkSceneTipShowTime";

  	private static final String lastCallActiveTime = "last_call_active_time";
    private static final String cleanSmsDialogAlertSet = "clean_sms_dialog_alert_set_key";

    private static final String notifyUnuseLongTime = "notify_unuse_longtime";
    private static final String cleanSearchHistoryDialogAlertSet = "clean_search_history_dialog_alert_set_key";
	
    private static final String reportScanCacheFileInfoBefore = "isReportScanCacheFileInfoBefore";
    private static final String firstReportCacheScanned = "isFirstReportCacheScanned";
    private static final String todayCleanedSize = "TodayCleanedSize";
    private static final String advJunkRadomTipShowTime="AdvJunkRadomTipShowTime";
    private static final String firstReportCacheScan = "isFirstReportCacheScan";
    private static final String firstExamOneTapShortCut = "isFirstExamOneTapShortCut";
    private static final String storageNotEnoughNotifyTime = "StorageNotEnoughNotifyTime";
    private static final String cleanCallLogDialogAlertSet = "clean_call_log_dialog_alert_set_key";
    private static final String firstReportCacheClean = "isFirstReportCacheClean";
    private static final String funcRecomScanFinishTime = "FuncRecomScanFinishTime";
    private static final String firstReportCacheCleaned = "isFirstReportCacheCleaned";
    private static final String firstShowApkCleanWarning = "isFirstShowApkCleanWarning";
    private static final String reportScanApkInfoBefore = "isReportScanApkInfoBefore";
    private static final String oneTapShowRecomTime = "OneTapShowRecomTime";
    private static final String updateDateRecord = "UpdateDateRecord";
    private static final String todayOneTapShowRecomTimes = "TodayOneTapShowRecomTimes";
    private static final String apkCleanReminderPush = "ApkCleanReminderPush";
    private static final String memNotifyMinPercentage = "MemNotifyMinPercentage";
    private static final String firstInstallClearProcessShortcut = "isFirstInstallClearProcessShortcut";
    private static final String notifyMemUsedTime = "NotifyMemUsedTime";
    public static final String newApkByAutoUpdateInService = "xiaomi_have_new_apk_by_auto_update_in_service";
    private static final String junkNotifyTime = "JunkNotifyTime";
    private static final String stdJunkConsecutiveIgnoreTimes = "StdJunkConsecutiveIgnoreTimes";
    private static final String checkPushIntervalTime = "CheckPushIntervalTime";
    private static final String cacheScanIntervalTime = "CacheScanIntervalTime";
    private static final String updateLibDateRecord = "UpdateLibDateRecord";
    private static final String functionSwitchUpdateTime = "FunctionSwtichUpdateTime";
    private static final String allowedReportInfo = "isAllowedReportInfo";
    private static final String firstEnterProcManager = "isFirstEnterProcManerger";
    private static final String remindCarefullCleanBigFile = "is_remind_carefull_clean_bigfile";
    private static final String firstShowRateUsDialog = "is_first_show_rate_us_dialog";
    private static final String firstUncheckApkGroup = "isFirstUncheckApkGroup";
    private static final String soVersion = "SoVersion_new";
    private static final String lastBugFeedCount = "LastBugFeedCount";
    private static final String firstInstallShortCut = "isFirstInstallShortCut4.0";
    private static final String hasRatedUs = "has_rated_us";
    private static final String cloudRateEnableFlag = "cloud_rate_enable_flag";
    private static final String haveCleanedJunkStandard = "isHaveCleanedJunkStandard";
    private static final String firstShowLikeUsDialog = "is_first_show_like_us_dialog";
    private static final String reportRootInfoBefore = "isReportRootInfoBefore";
    private static final String haveCleanedJunkAdvanced = "isHaveCleanedJunkAdvanced";
    private static final String totalCleanedSize = "TotalCleanedSize";
    private static final String firstStdJunkScanFinish = "isFirstStdJunkScanFinish";
    private static final String havePushedJunkForSjzs = "isHavePushedJunkForSjzs";
    private static final String recommendTaskCleanTime = "RecommendTaskCleanTime";
    private static final String killProcessOnScreenOff = "killprocess_screenoff";
    private static final String updateShowDateRecord = "UpdateShowDateRecord";
    private static final String reportCacheFileInfoBefore = "isReportCacheFileInfoBefore";
    private static final String reportScanUnusedInfoBefore = "isReportScanUnusedInfoBefore";
    private static final String lastBugFeedTime = "LastBugFeedTime";
    private static final String killProcessScreenOffToast = "killprocess_screenoff_toast";
    private static final String memUsedReminder = "mem_used_reminder";
    private static final String startupAutoupdate = "public_preference_startup_autoupdate";
    private static final String junkNotifyLevel = "JunkNotifyLevel";
    private static final String movingReminder = "moving_reminder";
    private static final String firstInstall = "isFirstInstall";
    private static final String freeRamScreenOff = "freeram_srceenoff";
    private static final String cleanCacheSwitch = "clean_cache_switch";
    private static final String apkJunkScanSwitch = "apk_junk_scan_switch";
  	
	/**
	 * Starts false, so the tips count as not shown until the setter records true.
	 */
	public void setFloatWindowTipsShowed(boolean  windowTipsShowed){
		putBoolean(floatWindowTipsShowed, windowTipsShowed);
	}
	
	public boolean isFloatWindowTipsShowed(){
		return getBooleanPref(floatWindowTipsShowed, false);
	}
    
	public void setFloatMagicSweepEnabled(boolean enable){
		putBoolean(floatMagicSweepEnable, enable);
	}
	
	public void setFloatWindowNew(boolean isNew){
		putBoolean(floatWindowNew, isNew);
	}
	
	/**
	 * Reads true while the key is absent, so the window counts as new until
	 * setFloatWindowNew(false) is called.
	 */
	public boolean isFloatWindowNew(){
		return getBooleanPref(floatWindowNew, true);
	}
	
	public boolean isFloatMagicSweepEnabled(){
		return getBooleanPref(floatMagicSweepEnable, true);
	}

	public void setFloatMagicSweepSoundsEnabled(boolean enable){
		putBoolean(floatMagicSweepSoundsEnable, enable);
	}
	
	public boolean isFloatMagicSweepSoundsEnabled(){
		return getBooleanPref(floatMagicSweepSoundsEnable, true);
	}

	public void setFloatWindowOnlyInLauncher(boolean isInLauncher){
		putBoolean(floatWindowOnlyInLauncher, isInLauncher);
	}
	
	public boolean isFloatWindowOnlyInLauncher(){
		return getBooleanPref(floatWindowOnlyInLauncher, true);
	}
	
	/**
	 * Returns 0 until a report time is stored, which sets an unset time apart from any real epoch
	 * time.
	 */
	public long getFloatLastReportActiveTime(){
		return getLongPref(floatLastReportActiveTime, 0L);
	}
	
	public void setFloatLastReportActiveTime(long time){
		putLong(floatLastReportActiveTime, time);
	}
	
	public void setAutoGetRootPermission(boolean flag){
		putBoolean(autoGetRootPermission, flag);
	}
	
    public void setFloatWindowEnabled(boolean enable){
		putBoolean(floatWindowEnable, enable);
	}
	
	/**
	 * Off by default; the float window switch must be turned on explicitly with
	 * setFloatWindowEnabled(true).
	 */
	public boolean isFloatWindowEnabled(){
		return getBooleanPref(floatWindowEnable, false);
	}
	
	public void setNetworkAccessEnabled(boolean enable){
		putBoolean(networkAccessEnabled, enable);
	}
	
	/**
	 * Network access counts as enabled until something stores false.
	 */
	public boolean isNetworkAccessEnabled(){
		return getBooleanPref(networkAccessEnabled, true);
	}
	
	/**
	 * Returns true until clearFirstToucherClick writes false. Unlike the consume methods, reading
	 * does not change the flag, so whoever acts on it must clear it.
	 */
	public boolean isFirstToucherClick(){
		return getBooleanPref(firstToucherClick, true);
	}
	
	public void clearFirstToucherClick(){
		putBoolean(firstToucherClick, false);
	}
	
    /**
     * Local half of the mirrored flag. It reads true while unset, so checkAndClearMiscFlag keeps
     * checking the misc file until clearMiscFlag writes false here.
     */
    private boolean isMiscFlagOn(){ 
       return getBooleanPref(AppPreferences.miscFlagKey, true); 
    }
    
    /**
     * Static hand-off slot for the holder class below. getInstance stores the application context
     * here before it touches InstanceHolder, because the holder's static initializer reads this
     * field when the class is first initialized.
     */
    private static Context appContext = null;
    
	/**
	 * Initialization-on-demand holder. The JVM initializes this nested class, and so builds the
	 * single instance, on the first access to instance. Class initialization is serialized, so
	 * concurrent first calls still get one object.
	 */
	private static class InstanceHolder {
		private static final AppPreferences instance = 
			new AppPreferences(appContext);
	}
	
	/**
	 * Only the context from the first call ever reaches the constructor. Later calls still
	 * overwrite appContext but get the instance already built. Storing the application context
	 * rather than the caller's context keeps the long-lived static field from referencing a
	 * short-lived component.
	 */
	public static AppPreferences getInstance(Context context) {
		appContext = context.getApplicationContext();
		return InstanceHolder.instance;
	}
	
	/**
	 * For package "a.b" the file is "a.b_preferences". MODE_PRIVATE limits the file to this app's
	 * own user ID.
	 */
	private AppPreferences(Context context) {
		if (context != null) {
            prefsName = context.getPackageName() + "_preferences";
	        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
	}
    
	/**
	 * The single access point that all read and write helpers at the bottom of the class go
	 * through.
	 */
	private SharedPreferences getPrefs()
	{
		return prefs;
	}
	
	/**
	 * Stored values equal to LocaleInfo's default language or country act as a marker meaning
	 * "follow the system". When the stored value matches that default, ignoring case, the device
	 * configuration's locale supplies the real language or country. Otherwise the saved value is
	 * used as is. With nothing saved, both fall back to the system locale.
	 */
	public LocaleInfo getLocaleInfo(Context context) {
		String language = getStringPref(languageSelected, LocaleInfo.defaultLanguage);
		String country = getStringPref(countrySelected, LocaleInfo.defaultCountry);
		String resolvedLanguage = language.equalsIgnoreCase(LocaleInfo.defaultLanguage)
				? context.getResources().getConfiguration().locale.getLanguage() : language;
		String resolvedCountry = country.equalsIgnoreCase(LocaleInfo.defaultCountry)
				? context.getResources().getConfiguration().locale.getCountry() : country;
		return new LocaleInfo(context, resolvedLanguage, resolvedCountry);
	}
	
	/**
	 * Language and country are committed in two separate edits, one after the other, not as a
	 * single transaction.
	 */
	public void saveLocaleInfo(LocaleInfo localeInfo) {
		putString(languageSelected, localeInfo.getLanguage());
		putString(countrySelected, localeInfo.getCountry());
	}
	
	public int getAppVersionCode() {
		return getIntPref(appVersionCode, 0);
	}
	
	public void setAppVersionCode(int app_version_code) {
		putInt(appVersionCode, app_version_code);
	}
	
	/**
	 * A result of -1 means no storage usage report time has been recorded yet.
	 */
	public long getLastReportStorageUsageInfoTime() {
		return getLongPref(lastReportStorageUsageInfoTime, -1L);
	}
	
	/**
	 * The parameter is a boxed Long that is unboxed when passed to putLong, so passing null throws
	 * NullPointerException.
	 */
	public void setLastReportStorageUsageInfoTime(Long time) {
		putLong(lastReportStorageUsageInfoTime, time);
	}
	
	/**
	 * Consume pattern used by every consume method below. The key is absent at first, so it reads
	 * true. The first call writes false and returns true, and each later call reads false and
	 * returns false without writing. The caller that gets true must do its one-time work then,
	 * because no other call will see true again.
	 */
	public boolean consumeNeedReportFileBrowserInfo(){
		boolean b = getBooleanPref(needReportFileBrowserInfo, true);
		if (b) putBoolean(needReportFileBrowserInfo, false);
		return b;
    }
	
	/**
	 * Same one-shot consume behavior, kept under its own key, so each report kind fires once
	 * independently of the others.
	 */
	public boolean consumeFirstReportAndroidDataSubFolders() {
		boolean b = getBooleanPref(firstReportAndroidDataSubFoldersInfo, true);
		if (b) putBoolean(firstReportAndroidDataSubFoldersInfo, false);
		return b;
	}
	
    public boolean consumeFirstReportObbFolderInfo() {
    	boolean b = getBooleanPref(firstReportObbFolderInfo, true);
		if (b) putBoolean(firstReportObbFolderInfo, false);
		return b;
	}
	
    public boolean consumeFirstReportLogTmpFiles() {
    	boolean b = getBooleanPref(firstReportLogTmpFilesInfo, true);
		if (b) putBoolean(firstReportLogTmpFilesInfo, false);
		return b;
	}
    
    public boolean consumeFirstReportSdFolders() {
    	boolean b = getBooleanPref(firstReportSdFoldersInfo, true);
		if (b) putBoolean(firstReportSdFoldersInfo, false);
		return b;
    }
    
	public boolean isMediaStoreSpeedUp() {
		return getBooleanPref(mediaStoreSpeedUp, true);
	}
	
	public void setMediaStoreSpeedUp(boolean flag) {
		putBoolean(mediaStoreSpeedUp, flag);
	}
	
	/**
	 * Automatic root requests are off by default; setAutoGetRootPermission turns them on.
	 */
	public boolean isAutoGetRootPermission() {
		return getBooleanPref(autoGetRootPermission, false);
	}
	
	/**
	 * The root request dialog is shown by default until setShowApplyForRootDialog(false) records
	 * otherwise.
	 */
	public boolean isShowApplyForRootDialog() {
		return getBooleanPref(showApplyForRootDialog, true);
	}
	
	public void setShowApplyForRootDialog(boolean flag) {
		putBoolean(showApplyForRootDialog, flag);
	}
	
	public boolean isCleanV5ReportCache() {
		return getBooleanPref(cleanV5ReportCache, false);
	}
	
	public void setCleanV5ReportCache(boolean flag) {
		putBoolean(cleanV5ReportCache, flag);
	}

	/**
	 * Defaults to 0 when the giftbox state has never been updated.
	 */
	public long getGiftboxStateLastUpdate() {
		return getLongPref(giftboxStateLastUpdate, 0L);
		
	}
	public boolean consumeFirstReportProviderAuthority(){
    	boolean b = getBooleanPref(firstReportProviderAuthorityInfo, true);
		if (b) putBoolean(firstReportProviderAuthorityInfo, false);
		return b;
    }
	
	/**
	 * Reads the public key newApkByAutoUpdateInService as a long, 0 when absent.
	 */
	public long getNewApkAutoUpdateTime(){
		return getLongPref(newApkByAutoUpdateInService,0);
	}
	
	public void setNewApkAutoUpdateTime(long time){
		putLong(newApkByAutoUpdateInService, time);
	}
	
	public void setGiftboxStateLastUpdate(long time) {
		putLong(giftboxStateLastUpdate, time);
	}
	
    /**
     * A cloud update time of 0 means none has been stored.
     */
    public long getCloudUpdateTime() {
    	return getLongPref(cloudUpdateTime, 0);
    }
    
    public void setCloudUpdateTime(long time) {
    	putLong(cloudUpdateTime, time);
    }
	
    public long getInjectMonitorErrorTime() {
		return getLongPref(injectMonitorErrorTime, 0);
	}
	
	public void setInjectMonitorErrorTime(long time) {
		putLong(injectMonitorErrorTime, time);
	}
	
	/**
	 * Each city gets its own key, made by joining the base key, a dash and the city. City "north"
	 * uses "cloud_cfg_version-north". An unknown city reads "0".
	 */
	public String getCloudCfgVersion(String city) {
		return getStringPref(cloudCfgVersion + "-" + city, "0");
	}

    public void setCloudCfgVersion(String city, String version) {
    	putString(cloudCfgVersion + "-" + city, version);
    }
    
    public void setUploadedRootDirMatch(boolean value){
    	putBoolean(uploadedRootDirMatch, value);
    }
    
    public boolean isUploadedRootDirMatch(){
    	return getBooleanPref(uploadedRootDirMatch, false);
    }
    
	/**
	 * Stores an empty string rather than removing the key. After a reset, getFilterListVersion
	 * returns "" instead of the caller's defValue.
	 */
	public void resetFilterListVersion() {
		setFilterListVersion("");
	}
	
	/**
	 * The caller supplies the default, which is returned only while the key is absent.
	 */
	public String getFilterListVersion(String defValue) {
		return getStringPref(filterListVersion, defValue);
	}
	
	public void setFilterListVersion(String version) {
		putString(filterListVersion, version);
	}
	
	public long getLastFilterVersionReportTime(long defValue) {
		return getLongPref(lastFilterVersionReportTime, defValue);
	}
	
	public void setLastFilterVersionReportTime(long time) {
		putLong(lastFilterVersionReportTime, time);
	}
	
	/**
	 * Returns null, not an empty string, while no version has been stored.
	 */
	public String getVersionDeleteOlderDb(){
		return getStringPref(versionDeleteOlderDb, null);
	}
	
	public void setVersionDeleteOlderDb(String version){
		putString(versionDeleteOlderDb, version);
	}
	
	/**
	 * Reads true until setFirstUseJunkStandard(false) is called; reading does not clear it.
	 */
	public boolean isFirstUseJunkStandard() {
		return getBooleanPref(firstUseJunkStandard, true);
	}
	
	public void setFirstUseJunkStandard(boolean value) {
		putBoolean(firstUseJunkStandard, value);
	}
	
	/**
	 * 保证一天上报一次
	 */
    public boolean shouldReportRemovableSdInfo() {
    	// The window is 24*60*60*1000 = 86,400,000 ms, computed in int arithmetic, which it fits.
    	// On the first call the key is absent, so last is 0 and the difference is the whole
    	// current epoch time, which passes. The new time is stored before returning true, so later
    	// calls within the next day return false. If the clock moves backwards, the difference is
    	// negative and the method returns false until real time passes the stored value.
    	long currentTime = System.currentTimeMillis() ;
    	long lastReportTime = getLongPref(lastRptRemovableSdInfoTime, 0) ;
    	if (currentTime - lastReportTime >= 24*60*60*1000) {
    		putLong(lastRptRemovableSdInfoTime, currentTime) ;
    		return true ;
    	}
    	return false ;
    }
    
	/**
	 * Check whether infoc ssl exception.
	 * @return true when ssl exception, otherwise false.
	 */
	public boolean isInfocSslException() {
		return getBooleanPref(infocSslException, false);
	}
	
	/**
	 * Passing true is what makes isInfocSslException return true, whatever the parameter is
	 * called.
	 */
	public void setInfocSslException(boolean ok) {
		putBoolean(infocSslException, ok);
	}
	
	/**
	 * A batch report time of 0 means no batch report has been recorded.
	 */
	public long getLastBatchReportTime() {
		return getLongPref(lastBatchReportTime, 0);
	}
	
	public void setLastBatchReportTime(long time) {
		putLong(lastBatchReportTime, time);
	}
	
	public long getLastUpdateUserAppsDescription() {
		return getLongPref(lastUpdateUserAppsDescription, 0);
	}
	
	public void setLastUpdateUserAppsDescription(long time) {
		putLong(lastUpdateUserAppsDescription, time);
	}
	
	public long getLastResidualToApp() {
		return getLongPref(lastResidualToApp, 0);
	}
	
	public void setLastResidualToApp(long time) {
		putLong(lastResidualToApp, time);
	}
	
	/**
	 * Each package has its own key made from the prefix and the package name, and it reads false
	 * until markShowNotificationForApp sets it. No method in this class sets it back to false.
	 */
	public boolean isShowNotificationForApp(String packageName) {
		return getBooleanPref(showNotificationForAppFrequencePrefix+packageName, false);
	}
	
	public void markShowNotificationForApp(String packageName) {
		putBoolean(showNotificationForAppFrequencePrefix+packageName, true);
	}
	
	public void setFloatWindowFirstShow(boolean type){
		putBoolean(floatWindowFirstShow, type);
	}
	
	/**
	 * The first float window display reads false until setFloatWindowFirstShow records true.
	 */
	public boolean isFloatWindowFirstShow(){
		return getBooleanPref(floatWindowFirstShow, false);
	}
	
	/**
	 * Returns true until clearFirstInAppManager writes false; reading alone never clears it.
	 */
	public boolean isFirstInAppManager(){
		return getBooleanPref(firstInAppManager, true);
	}
	
	public void clearFirstInAppManager(){
		putBoolean(firstInAppManager, false);
	}
	
	public boolean isFirstShowFrequenceNotification(){
		return getBooleanPref(firstShowFrequenceNotification, true);
	}
	
	public void clearFirstShowFrequenceNotification(){
		putBoolean(firstShowFrequenceNotification, false);
	}
	
	public long getLastUnUninstallAppFromRecommend(){
		return getLongPref(lastUnUninstallAppFromRecommend, 0);
	}
	
	public void setLastUnUninstallAppFromRecommend(long time){
		putLong(lastUnUninstallAppFromRecommend, time);
	}
	
	public long getLastMemCpuReportTime(){
		return getLongPref(lastMemCpuReportTime, 0);
	}
	
	public void setLastMemCpuReportTime(long time){
		putLong(lastMemCpuReportTime, time);
	}
	
	public long getFirstInstallTime(){
		return getLongPref(firstInstallTime, 0);
	}
	
	public void setFirstInstallTime(long time){
		putLong(firstInstallTime, time);
	}
	
	/**
	 * The default "{}" is an empty JSON object, so a caller that parses the result gets an empty
	 * object when nothing has been saved.
	 */
	public String getJunkCleanHistoryData() {
		return getStringPref(junkCleanHistoryData, "{}") ;
	}
	
	public void setJunkCleanHistoryData(String jsonData) {
		putString(junkCleanHistoryData, jsonData) ;
	}
	
	public boolean isCrashSoReported() {
		return getBooleanPref(crashSoReported, false) ;
	}
	
	public void setCrashSoReported(boolean reported) {
		putBoolean(crashSoReported, reported) ;
	}
	
	/**
	 * Reads the flag from the "misc" preferences while the local flag is on,
	 * and switches the local flag off once the "misc" flag is off.
	 */
	public boolean checkAndClearMiscFlag() {
		// Trace: if the local flag is on and the misc file holds false, the local flag is cleared
		// and false is returned. Every later call then returns false at once without opening the
		// misc file. If the misc value is true or absent, true is returned and nothing is written.
		// The misc file is opened through the application singleton's context, not the context
		// passed to getInstance.
		if(isMiscFlagOn()) {
			SharedPreferences miscPrefs = XiaomiSecurityApplication.getInstance().getApplicationContext().getSharedPreferences("misc", Context.MODE_PRIVATE); 
			boolean check_result = miscPrefs.getBoolean(AppPreferences.miscFlagKey, true);
			if(!check_result)
				clearMiscFlag();
			return check_result;
		}
		return false;
	}
	
	public void clearMiscFlag() {
		putBoolean(AppPreferences.miscFlagKey, false);
	}
	
	/**
	 * The key is written inline rather than as a constant; the getter and setter must keep the
	 * same literal.
	 */
	public String getGoWidgets() {
		return getStringPref("KEY_GO_WIDGETS", "");
	}
	
	public void setGoWidgets(String packname) {
		putString("KEY_GO_WIDGETS", packname);
	}
	
	/**
	 * Returns 3 while no value has been stored.
	 */
	public int getOneTapMaker(){
		return getIntPref(xiaomiOnetapMaker, 3);
	}
	
	public void setOneTapMaker(int linen){
		putInt(xiaomiOnetapMaker, linen);
	}
	
	public long getTaskClearTime(){
		return getLongPref("task_cleartime", 0);
	}
	
	/**
	 * The three values are committed in three separate edits, in this order. A reader between them
	 * could see the new time with the old memory string or count.
	 */
	public void saveTaskClearInfo(long time, String memory, int count){
		putLong("task_cleartime", time);
		putString("task_clearmemory", memory);
		putInt("task_killCount", count);
	}
	
	public void setLastAppWatchWriteTime(long lastAppWatchWriteTime) {
		putLong("LastAppWatchWriteTime", lastAppWatchWriteTime);
	}
	
	/**
	 * Returns -1 while no write time has been recorded, so callers can tell "never" apart from
	 * time 0.
	 */
	public long getLastAppWatchWriteTime() {
		return getLongPref("LastAppWatchWriteTime", -1);
	}
	
	public void setMonitorAppUsedStartTime(long monitorAppUsedStartTime) {
		putLong("MonitorAppUsedStartTime", monitorAppUsedStartTime);
	}
	
	public long getMonitorAppUsedStartTime() {
		return getLongPref("MonitorAppUsedStartTime", -1);
	}
	
	/**
	 * Every known type defaults to an 80 percent warning threshold. An unknown type such as 4
	 * returns 0 and touches no key.
	 */
	public int getStoragePercent(int storageType) {
		if (storageType == 1) {
			return getIntPref(perSystemStorageSpaceWarningPercent, 80);
		}
		if (storageType == 2) {
			return getIntPref(perInternalStorageSpaceWarningPercent, 80);
		} 
		if (storageType == 3) {
			return getIntPref(perSdcardStorageSpaceWarningPercent, 80);
		}
		return 0;
	}

	/**
	 * Unknown storage types fall through every branch and are silently ignored, so nothing is
	 * stored.
	 */
	public void setStoragePercent(int per, int storageType) {
		if (storageType == 1) {
			putInt(perSystemStorageSpaceWarningPercent, per);
		} else if (storageType == 2) {
			putInt(perInternalStorageSpaceWarningPercent, per);
		} else if (storageType == 3) {
			putInt(perSdcardStorageSpaceWarningPercent, per);
		}
	}
	
	public boolean consumeFirstReportStorageRE() {
		boolean result = getBooleanPref(firstReportStorageREInfo, true);
		if (result) {
			putBoolean(firstReportStorageREInfo, false);
		}
		return result;
	}
	
	public int getAppChannelId() {
		return getIntPref(appChannelId, 0);
	}
	
	public void setAppChannelId(int channelId) {
		putInt(appChannelId, channelId);
	}
	
	/**
	 * One-shot consume under its own key: true on the first call, false afterwards.
	 */
	public boolean consumeReportScanCacheFileInfo(){
		boolean result = getBooleanPref(reportScanCacheFileInfoBefore, true);
		if(result) putBoolean(reportScanCacheFileInfoBefore, false);
		return result;
	}
	
	public int getAppConfigFlag() {
		return getIntPref(appConfigFlag, 0);
	}
	
	public void setAppConfigFlag(int flag) {
		putInt(appConfigFlag, flag);
	}
	
	/**
	 * isInternalPushFlagSet and getInternalPushFlag read the same key, made by joining the push
	 * type with the suffix. Push type "junk" reads "junkHasInternalPushFlag", false when absent.
	 */
	public boolean isInternalPushFlagSet(String pushType) {
		return getBooleanPref(pushType + hasInternalPushFlag, false);
	}
	
	public boolean getInternalPushFlag(String pushType) {
		return getBooleanPref(pushType + hasInternalPushFlag, false);
	}
	
	/**
	 * setInternalPushFlag and putInternalPushFlag write the same per-type key, so either one
	 * changes what both readers above return.
	 */
	public void setInternalPushFlag(String pushType, boolean value) {
		putBoolean(pushType + hasInternalPushFlag, value);
	}
	
	public void putInternalPushFlag(String pushType, boolean value) {
		putBoolean(pushType + hasInternalPushFlag, value);
	}
	
	public boolean isNeedShowAdvancedCleanTip() {
		return getBooleanPref(needShowAdvancedCleanTip, true);
	}
	
	public void setNeedShowAdvancedCleanTip(boolean b) {
		putBoolean(needShowAdvancedCleanTip, b);
	}
	
	public boolean isCleanAppDataExample() {
		return getBooleanPref(cleanAppDataExample, true);
	}
	
	public void setCleanAppDataExample(boolean b) {
		putBoolean(cleanAppDataExample, b);
	}
	
	/**
	 * Uses a different suffix from the internal push flag, so the show state and the has-push
	 * state for one push type are stored separately.
	 */
	public boolean isInternalPushShowFlag(String pushType) {
		return getBooleanPref(pushType + internalPushShowFlag, false);
	}
	
	public void setInternalPushShowFlag(String pushType, boolean value) {
		putBoolean(pushType + internalPushShowFlag, value);
	}
	
	/**
	 * Returns -1 while no campaign tracking time is stored.
	 */
	public long getCampaignTrackingTime() {
		return getLongPref(campaignTrackingTime, -1);
	}
	
	public String getCampaignTrackingSource() {
		return getStringPref(campaignTrackingSource, "");
	}
	
	public void setCampaignTrackingSource(String name) {
		putString(campaignTrackingSource, name);
	}
	
	public long getCrashFeedbackInterval() {
		return getLongPref(crashFeedbackInterval, 0);
	}
	
	public void setCrashFeedbackInterval(long l) {
		putLong(crashFeedbackInterval, l);
	}
	
	/**
	 * The value has the shape time, dash, value. The default follows the same shape, so callers
	 * can split every result the same way.
	 */
	public String getInfocReportAvailable() {
		return getStringPref(infocReportAvailable, "0-1");
	}
	
	/**
	 * Joins the decimal time, a dash and v. For example, time 1500 with v "0" is stored as
	 * "1500-0".
	 */
	public void setInfocReportAvailable(long time, String v) {
		String str = Long.toString(time);
		putString(infocReportAvailable, str + "-" + v);
	}
	
	/**
	 * Records the current wall-clock time; getShowRateUsTime returns -1 until this has been called
	 * once.
	 */
	public void recordShowRateUsTime() {
		putLong(showRateUsTime, System.currentTimeMillis());
	}
	
	public long getShowRateUsTime() {
		return getLongPref(showRateUsTime, -1);
	}
	
	/**
	 * Rolls over lazily when read. If the stored day key differs from today's, or is absent and so
	 * reads 0, the count is reset to 0 under today's key and 0 is returned. A plain read can
	 * therefore write to the file.
	 */
	public long getTodayCleanedSize() {
		int todayKey = currentDayKey();
		if (getIntPref(dayTimeOfTodayCleanedSize, 0) != todayKey) {
			resetTodayCleanedSize(0L);
			return 0L;
		}
		return getLongPref(todayCleanedSize, 0L);
	}
	
	public long getTotalCleanedSize() {
		return getLongPref(totalCleanedSize, 0L);
	}
	
	// Adds the size to both today's and the total cleaned size.
	public void addCleanedSize(long size) {
		// getTodayCleanedSize is called first so a count left from an earlier day is reset before
		// adding. Suppose yesterday's entry held 500 and the total is 900. Adding 10 today gives
		// today = 0 + 10 and total = 900 + 10 = 910, both stored under today's day key.
		long today = getTodayCleanedSize() + size;
		long total = getTotalCleanedSize() + size;
		putInt(dayTimeOfTodayCleanedSize, currentDayKey());
		putLong(todayCleanedSize, today);
		putLong(totalCleanedSize, total);
	}
	
	/**
	 * Writes today's day key together with the base size, so the next getTodayCleanedSize on the
	 * same day keeps that value instead of resetting it again.
	 */
	private void resetTodayCleanedSize(long baseSize) {
		putInt(dayTimeOfTodayCleanedSize, currentDayKey());
		putLong(todayCleanedSize, baseSize);
	}


	public void recordLastMoveInstallApp() {
		putLong(lastMoveInstallApp, System.currentTimeMillis());
	}
	
	/**
	 * The storage warning time is read back by getStorageSpaceWarningTime, which gives 0 when no
	 * warning was recorded.
	 */
	public void recordStorageSpaceWarningTime(){
		putLong(lastStorageSpaceWarningTime, System.currentTimeMillis());
	}
	
	public long getStorageSpaceWarningTime(){
		return getLongPref(lastStorageSpaceWarningTime, 0);
	}
	
	/**
	 * One-shot consume: the storage space guide is reported as due only on the first call.
	 */
	public boolean consumeStorageSpaceGuide(){
		boolean result = getBooleanPref(isShowStorageSpaceGuide, true);
		if(result)putBoolean(isShowStorageSpaceGuide, false);
		return result;
	}
	
	public void recordMediaReportTime(){
		putLong(lastMediaReportTime, System.currentTimeMillis());
	}
	
	public long getMediaReportTime(){
		return getLongPref(lastMediaReportTime, 0);
	}
	
	public long getLastMoveInstallApp() {
		return getLongPref(lastMoveInstallApp, 0);
	}
	
	public String getFeedbackContactForCn(){
		return getStringPref(feedbackContactForCn, "");
	}
	
	public void setFeedbackContactForCn(String value){
		putString(feedbackContactForCn, value);
	}
	
	public String getFeedbackContactForEmail(){
		return getStringPref(feedbackContactForEmail, "");
	}
	
	public void setFeedbackContactForEmail(String value){
		putString(feedbackContactForEmail, value);
	}
	
	public int getMoveInstallTimes(){
		return getIntPref(moveInstallTimes, 0);
	}
	public void setMoveInstallTimes(int times){
		putInt(moveInstallTimes, times);
	}
	
	/**
	 * Read, add one, then write. Starting from the absent default 0, the first call stores 1 and
	 * the second stores 2.
	 */
	public void incrementSafeCleanTipShowTimes(){
		int times = getSafeCleanTipShowTimes();
		times++;
		putInt(safeCleanTipShowTimes, times);
	}
	
	public int getSafeCleanTipShowTimes(){
		return getIntPref(safeCleanTipShowTimes, 0);
	}
	
	/**
	 * Each axis returns -1 until a position is saved, so an unsaved position can be told apart
	 * from coordinate 0.
	 */
	public int getLastFloatYPosition(){
		return getIntPref(lastFloatYPosition, -1);
	}
	
	public void setLastFloatYPosition(int y){
		putInt(lastFloatYPosition, y);
	}

	public int getLastFloatXPosition(){
		return getIntPref(lastFloatXPosition, -1);
	}
	
	public void setLastFloatXPosition(int x){
		putInt(lastFloatXPosition, x);
	}
	
	public long getUpdateShowDateRecord(){
		return getLongPref(AppPreferences.updateShowDateRecord, 0);
	}
	
	public void setUpdateShowDateRecord(long time){
		putLong(AppPreferences.updateShowDateRecord, time);
	}
	
	/**
	 * Reads true until clearFirstUsePhotoGrid writes false; reading does not clear it.
	 */
	public boolean isFirstUsePhotoGrid() {
		return getBooleanPref(firstUsePhotoGrid, true);
	}
	
	public void clearFirstUsePhotoGrid() {
		putBoolean(firstUsePhotoGrid, false);
	}
	
	public boolean isFreezeFirstHasNoCouldStopped() {
		return getBooleanPref(freezeFirstHasNoCouldStopped, true);
	}
	
	public void clearFreezeFirstHasNoCouldStopped() {
		putBoolean(freezeFirstHasNoCouldStopped, false);
	}
	
	public boolean isFreezeFirstUseAppFunction() {
		return getBooleanPref(freezeFirstUseAppFunction, true);
	}
	
	public void clearFreezeFirstUseAppFunction() {
		putBoolean(freezeFirstUseAppFunction, false);
	}
	
	public boolean isReportedNonMarketFlag(){
		return getBooleanPref(reportedNonMarketFlag, false);
	}
	
	public void setReportedNonMarketFlag(boolean value){
		putBoolean(reportedNonMarketFlag, value);
	}
	
	/**
	 * Only ever writes true; this class has no method to unmark the shortcut.
	 */
	public void markGameboxShortcutAdded(){
		putBoolean(gameboxShortcutAdded, true);
	}
	
	public boolean isGameboxShortcutAdded(){
		return getBooleanPref(gameboxShortcutAdded, false);
	}
	
	// 推荐游戏组件安装卸载统计信息字符串
	public String getRecommandGameUninstallTimes(){
		return getStringPref(recommandGameUninstallTimes, "");
	}
	
	public void setRecommandGameUninstallTimes(String value){
		putString(recommandGameUninstallTimes, value);
	}
	
	/**
	 * Like the other inline keys here, the literal must match exactly between the getter and the
	 * clearing method.
	 */
	public boolean isNewGameBoost() {
		return getBooleanPref("new_game_boost", true);
	}
	
	public void clearNewGameBoost() {
		putBoolean("new_game_boost", false);
	}
	
	public boolean isGameGridUpdate() {
		return getBooleanPref("game_grid_update", true);
	}
	
	public void setGameGridUpdate(boolean value) {
		putBoolean("game_grid_update", value);
	}
	
	public void recordProcessFirstGameToastTime() {
		putLong("process_first_game_toast_time", System.currentTimeMillis());
	}
	
	public long getProcessFirstGameToastTime() {
		return getLongPref("process_first_game_toast_time", 0L);
	}
	
	/**
	 * Returns 2 while no day count has been stored.
	 */
	public int getProcessGameToastDay() {
		return getIntPref("process_game_toast_day", 2);
	}
	
	public void setProcessGameToastDay(int day) {
		putInt("process_game_toast_day", day);
	}
	
	/**
	 * The local database update switch is on until setUpdateDatabaseEnabled(false) is called.
	 */
	public boolean isUpdateDatabaseEnabled() {
		return getBooleanPref(updateDatabaseEnabled, true);
	}
	
	public void setUpdateDatabaseEnabled(boolean enable) {
		putBoolean(updateDatabaseEnabled, enable);
	}
	
	/**
	 * 小米SDK开关
	 */
	public boolean isXiaomiSdkEnabled(){
		return getBooleanPref(xiaomiSdkEnable, true);
	}
	
	public void setXiaomiSdkEnabled(boolean xiaomiSdkEnabled){
		putBoolean(xiaomiSdkEnable, xiaomiSdkEnabled);
	}
	
	public boolean isApkJunkScanEnabled() {
		return getBooleanPref(apkJunkScanSwitch, true);
	}
	
	public void setApkJunkScanSwitch(boolean value) {
		putBoolean(apkJunkScanSwitch, value);
	}
	
	public int getAssetsCfgFlag() {
		return getIntPref(assetsCfgFlag, 0);
	}
	
	public void setAssetsCfgFlag(int value) {
		putInt(assetsCfgFlag, value);
	}
	
	public int getAssetsCfgFlagOem() {
		return getIntPref(assetsCfgFlagOem, 0);
	}
	
	public void setAssetsCfgFlagOem(int value) {
		putInt(assetsCfgFlagOem, value);
	}
	
	/**
	 * EULA acceptance reads false until setUserAllowEula(true) records it.
	 */
	public boolean isUserAllowEula() {
		return getBooleanPref(userHasAllowEula, false);
	}
	
	public void setUserAllowEula(boolean value) {
		putBoolean(userHasAllowEula, value);
	}
	
	/**
	 * Returns null while no version has been stored, like getVersionDeleteOlderDb.
	 */
	public String getSdkCloudCfgVersion() {
		return getStringPref(sdkCloudCfgVersion, null);
	}
	
	public void setSdkCloudCfgVersion(String value) {
		putString(sdkCloudCfgVersion, value);
	}
	
	public void setLastCallActiveTime(long value){
		putLong(lastCallActiveTime, value);
	}
	
	public long getLastCallActiveTime(){
		return getLongPref(lastCallActiveTime, 0);
	}
	
	public void setNotifyUnuseLongTime(long value) {
		putLong(notifyUnuseLongTime, value);
	}

    public long getNotifyUnuseLongTime() {
        return getLongPref(notifyUnuseLongTime, 0);
    }
	
	/**
	 * Reads true until setFestivalRequest(false) is stored.
	 */
	public boolean isFestivalRequest() {
		return getBooleanPref(festivalRequest, true);
	}
	
	public void setFestivalRequest(boolean request) {
		putBoolean(festivalRequest, request);
	}
	
	public int getFestivalRateUs() {
		return getIntPref(festivalRateUs, 0);
	}
	
	public void setFestivalRateUs(int value) {
		putInt(festivalRateUs, value);
	}
	
	/**
 	* 闲置app通知设置状态
 	*/
	public boolean isAppNoUseNotify() {
		return getBooleanPref(appNoUseNotify, true);
	}
	
	/**
	 * 设置闲置app通知
	 */
	public void setAppNoUseNotify(boolean notify) {
		putBoolean(appNoUseNotify, notify);
	}

	public boolean isRemindAddRemainCacheItems2Ignore() {
		return getBooleanPref(remindAddRemainCacheItems2Ignore, true);
	}

	public void setRemindAddRemainCacheItems2Ignore(boolean b) {
		putBoolean(remindAddRemainCacheItems2Ignore, b);
	}

	/**
	 * Off by default: processes are not killed on screen off until the setter stores true.
	 */
	public boolean isKillProcessOnScreenOff(){
		return getBooleanPref(killProcessOnScreenOff, false);
	}

	public void setKillProcessOnScreenOff(boolean killProcess){
		putBoolean(killProcessOnScreenOff, killProcess);
	}

	public boolean isKillProcessScreenOffToast(){
		return getBooleanPref(killProcessScreenOffToast, false);
	}

	public void setKillProcessScreenOffToast(boolean value){
		putBoolean(killProcessScreenOffToast, value);
	}

	public int getFreeRamScreenOff(){
		return getIntPref(freeRamScreenOff, 0);
	}

	public void setFreeRamScreenOff(int value){
		putInt(freeRamScreenOff, value);
	}

	public void setCleanCacheSize(int value){
		putInt(cleanCacheSize, value);
	}

	public void setCleanCacheSwitch(boolean value){
		putBoolean(cleanCacheSwitch, value);
	}

	public void setCleanCacheTime(int value){
		putInt(cleanCacheTime, value);
	}

	public boolean isRemindCarefullCleanBigFile() {
		return getBooleanPref(remindCarefullCleanBigFile, true);
	}

	public void setRemindCarefullCleanBigFile(boolean b) {
		putBoolean(remindCarefullCleanBigFile, b);
	}

	public boolean isGameBoosted() {
		return getBooleanPref("is_game_boosted", false);
	}

	public void setGameBoosted(boolean b) {
		putBoolean("is_game_boosted", b);
	}

	/**
	 * Reads true while unset, so a caller sees the dialog as shown before anything is written.
	 */
	public boolean isGameBoostDialogShown() {
		return getBooleanPref(gameBoostDialogShow, true);
	}
	
	public void setGameBoostDialogShown(boolean b) {
		putBoolean(gameBoostDialogShow, b);
	}

	public int getGameBoostDialogShowCount() {
		return getIntPref(gameBoostDialogShowCount, 0) ;
	}

	public void setGameBoostDialogShowCount(int count) {
		putInt(gameBoostDialogShowCount, count) ;
	}

	/**
	 * With no stored time the current time is returned, so an unset value looks like it happened
	 * just now and any elapsed time computed from it is about 0.
	 */
	public long getGameBoostDialogShowTime() {
		return getLongPref(gameBoostDialogShowTime, System.currentTimeMillis()) ;
	}

	public void setGameBoostDialogShowTime(long time) {
		putLong(gameBoostDialogShowTime, time) ;
	}

	public int getGameBoostGuideTipsShowCount() {
		return getIntPref(gameBoostGuideTipsShowCount, 0) ;
	}

	public void setGameBoostGuideTipsShowCount(int count) {
		putInt(gameBoostGuideTipsShowCount, count) ;
	}

	/**
	 * Same current-time default as the dialog show time, so an unset value gives an elapsed time
	 * of about 0.
	 */
	public long getGameBoostGuideTipsShowTime() {
		return getLongPref(gameBoostGuideTipsShowTime, System.currentTimeMillis()) ;
	}

	public void setGameBoostGuideTipsShowTime(long time) {
		putLong(gameBoostGuideTipsShowTime, time) ;
	}
	
	public boolean isIgnorePromotionDuba(){
		return getBooleanPref(ignorePromotionDuba, false);
	}
	
	public void setIgnorePromotionDuba(boolean flag){
		putBoolean(ignorePromotionDuba, flag);
	}

	/**
	 * One key per package, made from "LAST_ACTION_" and the package name, reading 0 when absent.
	 */
	public long getLastAction(String pkgName){
		return getLongPref("LAST_ACTION_"+pkgName, 0);
	}

	public void setLastAction(String pkgName, long time){
		putLong("LAST_ACTION_"+pkgName,time);
	}

	public int getLastBugFeedCount() {
		return getIntPref(lastBugFeedCount, 0);
	}

	public void setLastBugFeedCount(int count) {
		putInt(lastBugFeedCount, count);
	}

	public long getLastBugFeedTime() {
		return getLongPref(lastBugFeedTime, 0);
	}

	public void setLastBugFeedTime(long value) {
		putLong(lastBugFeedTime, value);
	}

	public void setCleanRubbishDialogAlertSet(boolean value){
		putBoolean(cleanRubbishDialogAlertSet, value);
	}

	/**
	 * All four clean-dialog alert getters default to true, so each alert is on until its setter
	 * stores false.
	 */
	public boolean isCleanRubbishDialogAlertSet(){
		return getBooleanPref(cleanRubbishDialogAlertSet, true);
	}
	
	public void setCleanSmsDialogAlertSet(boolean value){
		putBoolean(cleanSmsDialogAlertSet, value);
	}

	public boolean isCleanSmsDialogAlertSet(){
		return getBooleanPref(cleanSmsDialogAlertSet, true);
	}
	
	public void setCleanSearchHistoryDialogAlertSet(boolean value){
		putBoolean(cleanSearchHistoryDialogAlertSet, value);
	}

	public boolean isCleanSearchHistoryDialogAlertSet(){
		return getBooleanPref(cleanSearchHistoryDialogAlertSet, true);
	}
	
	public void setCleanCallLogDialogAlertSet(boolean value){
		putBoolean(cleanCallLogDialogAlertSet, value);
	}

	public boolean isCleanCallLogDialogAlertSet(){
		return getBooleanPref(cleanCallLogDialogAlertSet, true);
	}
	
	public void setMovingReminder(boolean isMovingReminder) {
		putBoolean(movingReminder, isMovingReminder);
	}

	public void setZipFileVersion(String version) {
		putString(zipFileVersion, version);
	}

	public String getZipFileVersion() {
		return getStringPref(zipFileVersion, "");
	}
	
	/**
	 * Reads false while nothing is waiting.
	 */
	public boolean isZipFileHaveWifiTaskWaiting() {
		return getBooleanPref(zipFileHaveWifiTaskWaiting, false);
	}
	
	/**
	 * Takes a boxed Boolean that is unboxed for putBoolean, so null throws NullPointerException.
	 */
	public void setZipFileHaveWifiTaskWaiting(Boolean waiting) {
		putBoolean(zipFileHaveWifiTaskWaiting, waiting);
	}

	/**
	 * Value for package p is kept under "fv_" plus p and reads "" while absent.
	 */
	public String getFvValue(String pkgName){
		return getStringPref(fvPrefix+pkgName,"");
	}
	
	public void setFvValue(String pkgName, String value){
		putString(fvPrefix+pkgName, value);
	}
	
	/**
	 * Time for package p is kept under "ra_" plus p and reads 0 while absent.
	 */
	public long getRaTime(String pkgName){
		return getLongPref(raPrefix+pkgName, 0L);
	}
	
	public void setRaTime(String pkgName, long time){
		putLong(raPrefix+pkgName, time);
	}
	
	public String getIfcpds(String ifcpdsName) {
		return getStringPref(ifcpdsPrefix + ifcpdsName, "");
	}

	/**
	 * Writes only when both the name and the value are non-null and non-empty; otherwise the call
	 * does nothing and any earlier value stays.
	 */
	public void setIfcpds(String ifcpdsName, String value) {
		if (ifcpdsName != null && !ifcpdsName.equals("") && value != null && !value.equals("")) {
			putString(ifcpdsPrefix + ifcpdsName, value);
		}
	}
	
	/**
	 * Each package starts enabled. clearFstScan turns it off for that package only, and no method
	 * here turns it back on.
	 */
	public boolean isFstScanEnabled(String pkgName){
		return getBooleanPref(fstScanPrefix+pkgName, true);
	}
	
	public void clearFstScan(String pkgName){
		putBoolean(fstScanPrefix+pkgName, false);
	}
	
	/**
	 * Same per-package behavior as the scan flag, under the "fstclean_" prefix.
	 */
	public boolean isFstCleanEnabled(String pkgName){
		return getBooleanPref(fstCleanPrefix+pkgName, true);
	}
	
	public void clearFstClean(String pkgName){
		putBoolean(fstCleanPrefix+pkgName, false);
	}
	
	/**
	 * The suffix "_hm5" is added after the caller's key, so key "k" is stored as "k_hm5".
	 */
	public String getHm5Value(String key) {
		return getStringPref(key + "_hm5", "");
	}
	
	/**
	 * Null is stored as "", so the getter never returns null for a key that was set this way.
	 */
	public void setHm5Value(String key, String value) {
		putString(key + "_hm5", value == null ? "" : value);
	}

	/**
	 * Get the long type of saving info from local xml file.
	 * @return long value.
	 */
	public long getLongValue(String key) {
		return getLongPref(key, 0);
	}

	/**
	 * Put the long type of saving info into local xml file.
	 */
	public void putLongValue(String key, long value) {
		putLong(key, value);
	}

	// Get the string value from local xml file.
	public String getStringValue(String key) {
		// getStringValue and readString do the same thing: both return "" for an absent key.
		return getStringPref(key, "");
	}
	
	public String readString(String key) {
		return getStringPref(key, "");
	}

	// Save the string value into local xml file.
	public void saveString(String key, String value) {
		putString(key, value);
	}
	
	public void putStringValue(String key, String value) {
		putString(key, value);
	}
	
	/** 
  	 * @return 如果没有记录 就返回0
  	 */
	public long getSecondaryLongValue(String preKey) {
		// The suffix "_2" is appended, so preKey "x" is kept under "x_2", apart from any value
		// stored under "x" itself.
		return getLongPref(preKey+"_2", 0);
	}
	
	public void setSecondaryLongValue(String preKey,long value) {
		putLong(preKey+"_2", value);
	}
	
	// Day key built from year, zero-based month and day of month.
	private int currentDayKey() { 
    	Calendar c = Calendar.getInstance(); 
    	int y = c.get(Calendar.YEAR); 
    	int m = c.get(Calendar.MONTH); 
    	int d = c.get(Calendar.DAY_OF_MONTH); 
    	// Addition binds tighter than shift, so the key is ((y * 4 + m) * 4) + d. For y = 10, m =
    	// 3, d = 5 that gives ((40 + 3) * 4) + 5 = 177. The result is only compared for equality
    	// with the stored key.
    	return ((y << 2) + m << 2) + d; 
    	}

	public long getCacheScanIntervalTime(){
		return getLongPref(cacheScanIntervalTime,-1);
	}
	
	/**
	 * The boxed Long parameter is unboxed by putLong, so null throws NullPointerException.
	 */
	public void setCacheScanIntervalTime(Long time){
		putLong(cacheScanIntervalTime, time);
	}

	/**
	 * Returns 90 while no minimum percentage has been set.
	 */
	public int getMemNotifyMinPercentage() {
		return getIntPref(memNotifyMinPercentage, 90);
	}
	
	public void setMemNotifyMinPercentage(int step) {
		putInt(memNotifyMinPercentage, step);
	}

	/**
	 * One-shot consume for the first-install flag: true exactly once, then false.
	 */
	public boolean consumeFirstInstall() {
		boolean result = getBooleanPref(firstInstall, true);
		if (result) {
			putBoolean(firstInstall, false);
		}
		return result;
	}
	
	/**
	 * Reads true while the key is absent.
	 */
	public boolean isAllowedReportInfo() {
		return getBooleanPref(allowedReportInfo, true);
	}
	
	public boolean isRemindAddRemainTaskItems2Ignore() {
		return getBooleanPref(remindAddRemainTaskItems2Ignore, true);
	}

	public void setRemindAddRemainTaskItems2Ignore(boolean b) {
		putBoolean(remindAddRemainTaskItems2Ignore, b);
	}
	
	//判断是否自动升级
	public boolean isAutoUpdateEnabled() {
		// Automatic updates count as enabled while the key is absent.
		return getBooleanPref(
				AppPreferences.startupAutoupdate, true);

	}
	
	public boolean isAutoUpdateInWifiModel() {
		return getBooleanPref(autoUpdateInWifiModel, true);
	}
	
	/**
	 * The read helpers pass the default straight to SharedPreferences, which returns it only when
	 * the key is absent. If the key holds a value of another type, SharedPreferences throws
	 * ClassCastException, so each key must always be used with one type.
	 */
	public String getStringPref(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}
	
	/**
	 * The write helpers each open a fresh editor and commit one value through PrefsCommitter.
	 * Callers that write several keys in a row get several separate commits, not one grouped edit.
	 */
	public void putString(String key, String value) {
		final SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		PrefsCommitter.commit(editor);
	}
	public long getLongPref(String key, long value) {
		return getPrefs().getLong(key, value);
	}
	public void putLong(String key, long value) {
		final SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		PrefsCommitter.commit(editor);
	}
	public int getIntPref(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}
	public void putInt(String key, int value) {
		final SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		PrefsCommitter.commit(editor);
	}
	public boolean getBooleanPref(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}
	public void putBoolean(String key, boolean value) {
		final SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		PrefsCommitter.commit(editor);
	}
	/**
	 * A library update date of 0 means none has been recorded.
	 */
	public long getUpdateLibDateRecord(){
		return getLongPref(AppPreferences.updateLibDateRecord, 0);
	}
	
	public void setUpdateLibDateRecord(long time){
		putLong(AppPreferences.updateLibDateRecord, time);
	}
	
	public long getUpdateDateRecord(){
		return getLongPref(AppPreferences.updateDateRecord, 0);
	}
	
	public void setUpdateDateRecord(long time){
		putLong(AppPreferences.updateDateRecord, time);
	}
	
	public long getPollGetVersionsApiTime() {
		return getLongPref(pollGetVersionsApiTime, 0);
	}
	  
	public void setPollGetVersionsApiTime(long time) {
		putLong(pollGetVersionsApiTime, time);
	}
	  
	/**
	 * One key per package for the next alert time, reading 0 when absent.
	 */
	public long getAlertAppNextShowTime(String pkgname) {
		return getLongPref(alertAppNextShowTimePrefix + pkgname, 0);
	}
	  
	public void setAlertAppNextShowTime(String pkgname, long value) {
		putLong(alertAppNextShowTimePrefix + pkgname, value);
	}
	  
	/**
	 * Unlike the other consume methods, this one only reads. The flag stays true until
	 * setReportCacheFileInfoBefore(false) is called.
	 */
	public boolean consumeReportCacheFileInfo(){
		return getBooleanPref(reportCacheFileInfoBefore, true);
	}
	  
	public void setReportCacheFileInfoBefore(boolean value){
		putBoolean(reportCacheFileInfoBefore, value);
	}
	  
	/**
	 * One-shot consume: the APK scan info is reported only on the first call.
	 */
	public boolean consumeReportScanApkInfo(){
		boolean result = getBooleanPref(reportScanApkInfoBefore, true);
		if(result) putBoolean(reportScanApkInfoBefore, false);
		return result;
	}
	
	public boolean consumeReportScanUnusedInfo(){
		boolean result = getBooleanPref(reportScanUnusedInfoBefore, true);
		if(result) putBoolean(reportScanUnusedInfoBefore, false);
		return result;
	}
	
	public boolean consumeReportRootInfo(){
		boolean result = getBooleanPref(reportRootInfoBefore, true);
		if(result) putBoolean(reportRootInfoBefore, false);
		return result;
	}

	// log-only-once: The first time to scan cache and unused app.
	public boolean consumeFirstReportCacheScanFlag(){
		boolean result = getBooleanPref(firstReportCacheScan, true);
		if (result) putBoolean(firstReportCacheScan, false);
		return result;
	}
	
	public boolean consumeFirstReportCacheScan(){
		boolean result = getBooleanPref(firstReportCacheScan, true);
		if (result) putBoolean(firstReportCacheScan, false);
		return result;
	}
	
	/**
	 * Each of these cache consume methods has its own key, so scan-finished, clean and cleaned
	 * events each fire once independently.
	 */
	public boolean consumeFirstReportCacheScanned(){
		boolean result = getBooleanPref(firstReportCacheScanned, true);
		if (result) putBoolean(firstReportCacheScanned, false);
		return result;
	}
	
	public boolean consumeFirstReportCacheClean(){
		boolean result = getBooleanPref(firstReportCacheClean, true);
		if (result) putBoolean(firstReportCacheClean, false);
		return result;
	}
	
	public boolean consumeFirstReportCacheCleaned(){
		boolean result = getBooleanPref(firstReportCacheCleaned, true);
		if (result) putBoolean(firstReportCacheCleaned, false);
		return result;
	}
	
	public boolean consumeFirstStdJunkScanFinish(){
		boolean result = getBooleanPref(firstStdJunkScanFinish, true);
		if (result) putBoolean(firstStdJunkScanFinish, false);
		return result;
	}
	
	/**
	 * The rate-us and like-us dialogs have separate one-shot keys, so consuming one leaves the
	 * other due.
	 */
	public boolean consumeFirstShowRateUsDialog(){
		boolean result = getBooleanPref(firstShowRateUsDialog, true);
		if (result) putBoolean(firstShowRateUsDialog, false);
		return result;
	}
	
	public boolean consumeFirstShowLikeUsDialog(){
		boolean result = getBooleanPref(firstShowLikeUsDialog, true);
		if (result) putBoolean(firstShowLikeUsDialog, false);
		return result;
	}
	
	public boolean consumeFirstShowApkCleanWarning(){
		boolean result = getBooleanPref(firstShowApkCleanWarning, true);
		if (result) putBoolean(firstShowApkCleanWarning, false);
		return result;
	}
	
	public boolean consumeFirstEnterProcManager(){
		boolean result = getBooleanPref(firstEnterProcManager, true);
		if (result) putBoolean(firstEnterProcManager, false);
		return result;
	}
	
	public boolean consumeFirstUncheckApkGroup(){
		boolean result = getBooleanPref(firstUncheckApkGroup, true);
		if (result) putBoolean(firstUncheckApkGroup, false);
		return result;
	}
	
	public boolean consumeFirstInstallClearProcessShortcut(){
		boolean result = getBooleanPref(firstInstallClearProcessShortcut, true);
		if (result) putBoolean(firstInstallClearProcessShortcut, false);
		return result;
	}
	
	public boolean consumeFirstInstallShortCut() {
		boolean b = getBooleanPref(firstInstallShortCut, true);
		if (b) putBoolean(firstInstallShortCut, false);
		return b;
	}
	
	// Returns true only on the first call; afterwards the flag stays set.
	public boolean consumeFirstLaunchMainActivity() {
		// The polarity is reversed from the other consume methods: the key defaults to false and
		// stored true means already launched. True is written on every call, even if it is already
		// true. resetFirstLauncheMainActivity writes false, which makes the next call return true
		// again.
		boolean launched = getBooleanPref(firstLauncheMainActivity, false);
		putBoolean(firstLauncheMainActivity, true);
		return !launched;
	}
	
	public void resetFirstLauncheMainActivity() {
		putBoolean(firstLauncheMainActivity, false);
	}
	
	/**
	 * The key ends with the current version string from UpdateManager, so each new version starts
	 * again as not launched.
	 */
	public boolean isAboutActivityLaunched() {
		return getBooleanPref(firstLauncheAboutActivity + UpdateManager.getInstance().getVersion(), false);
	}
	
	public void markAboutActivityLaunched() {
		putBoolean(firstLauncheAboutActivity + UpdateManager.getInstance().getVersion(), true);
	}
	
	/**
	 * Defaults to false and only ever becomes true through markFirstLauncheProcessActivity.
	 */
	public boolean isFirstLauncheProcessActivity() {
		return getBooleanPref(firstLauncheProcessActivity, false);
	}
	
	public void markFirstLauncheProcessActivity() {
		putBoolean(firstLauncheProcessActivity, true);
	}
	
	/**
	 * The key is the prefix plus the fully qualified class name, so activity class a.B uses
	 * "activity_opened_a.B". The result is reversed: true means no open has been marked yet.
	 */
	public boolean isActivityFirstOpen(Class activityClass) {
		return !getBooleanPref(activityOpenedPrefix + activityClass.getName(), false);
	}
	
	public void markActivityOpened(Class activityClass) {
		putBoolean(activityOpenedPrefix + activityClass.getName(), true);
	}
	
	public boolean isHaveCleanedJunkStandard() {
		return getBooleanPref(haveCleanedJunkStandard, false);
	}
	
	public void markHaveCleanedJunkStandard() {
		putBoolean(haveCleanedJunkStandard, true);
	}
	
	public boolean isHaveCleanedJunkAdvanced() {
		return getBooleanPref(haveCleanedJunkAdvanced, false);
	}
	
	public void markHaveCleanedJunkAdvanced() {
		putBoolean(haveCleanedJunkAdvanced, true);
	}
	
	public boolean isHavePushedJunkForSjzs() {
		return getBooleanPref(havePushedJunkForSjzs, false);
	}
	
	public void markHavePushedJunkForSjzs() {
		putBoolean(havePushedJunkForSjzs, true);
	}
	
	/**
	 * Only markRatedUs writes this key, and it only ever writes true.
	 */
	public boolean isRatedUs() {
		return getBooleanPref(hasRatedUs, false);
	}
	
	public void markRatedUs() {
		putBoolean(hasRatedUs, true);
	}
	
	/**
	 * The caller's defValue is returned while the cloud flag has never been set.
	 */
	public String getCloudRateEnableFlag(String defValue) {
		return getStringPref(cloudRateEnableFlag, defValue);
	}
	
	public void setCloudRateEnableFlag(String value) {
		putString(cloudRateEnableFlag, value);
	}
	
	/**
	 * The system-process tip is shown by default until setNeedShowProcSystemTip(false).
	 */
	public boolean isNeedShowProcSystemTip() {
		return getBooleanPref(needShowProcSystemTip, true);
	}
	
	public void setNeedShowProcSystemTip(boolean value) {
		putBoolean(needShowProcSystemTip, value);
	}
	
	public String getSoVersion() {
		return getStringPref(soVersion, "");
	}
	
	public void setSoVersion(String version) {
		// Null or empty versions are ignored, so the stored version is never blanked out through
		// this method.
		if (version != null && version.length() != 0) {
			putString(soVersion, version);
		}
	}
	
	/**
	 * The key is the type followed by the suffix, for example type "apk" reads
	 * "apkJunkNotifyLevel". The level defaults to 1.
	 */
	public int getJunkNotifyLevel(String type) {
		return getIntPref(type + junkNotifyLevel, 1);
	}
	
	public void setJunkNotifyLevel(String type, int level) {
		putInt(type + junkNotifyLevel, level);
	}
	
	/**
	 * The time uses the same type-plus-suffix layout as the level and defaults to -1.
	 */
	public long getJunkNotifyTime(String type) {
		return getLongPref(type + junkNotifyTime, -1L);
	}
	
	public void setJunkNotifyTime(String type, Long time) {
		putLong(type + junkNotifyTime, time);
	}
	
	/**
	 * Returns 0 while no consecutive ignores have been recorded.
	 */
	public int getStdJunkConsecutiveIgnoreTimes() {
		return getIntPref(stdJunkConsecutiveIgnoreTimes, 0);
	}
	
	public void setStdJunkConsecutiveIgnoreTimes(int times) {
		putInt(stdJunkConsecutiveIgnoreTimes, times);
	}
	
	public long getCheckPushIntervalTime() {
		return getLongPref(checkPushIntervalTime, -1L);
	}
	
	public void setCheckPushIntervalTime(Long time) {
		putLong(checkPushIntervalTime, time);
	}
	
	/**
	 * A -1 result means no memory-use notification time has been stored.
	 */
	public long getNotifyMemUsedTime() {
		return getLongPref(notifyMemUsedTime, -1L);
	}
	
	public void setNotifyMemUsedTime(Long time) {
		putLong(notifyMemUsedTime, time);
	}
	
	public long getRecommendTaskCleanTime() {
		return getLongPref(recommendTaskCleanTime, -1L);
	}
	
	public void setRecommendTaskCleanTime(Long time) {
		putLong(recommendTaskCleanTime, time);
	}
	
	public long getStdJunkSceneTipShowTime() {
		return getLongPref(stdJunkSceneTipShowTime, -1L);
	}
	
	public void setStdJunkSceneTipShowTime(Long time) {
		putLong(stdJunkSceneTipShowTime, time);
	}
	
	public long getStdJunkRadomTipShowTime() {
		return getLongPref(stdJunkRadomTipShowTime, -1L);
	}
	
	public void setStdJunkRadomTipShowTime(Long time) {
		putLong(stdJunkRadomTipShowTime, time);
	}
	
	public long getAdvJunkRadomTipShowTime() {
		return getLongPref(advJunkRadomTipShowTime, -1L);
	}
	
	public void setAdvJunkRadomTipShowTime(Long time) {
		putLong(advJunkRadomTipShowTime, time);
	}
	
	public long getInsufficientStorageNotifyTime() {
		return getLongPref(insufficientStorageNotifyTime, -1L);
	}
	
	public void setInsufficientStorageNotifyTime(Long time) {
		putLong(insufficientStorageNotifyTime, time);
	}
	
	public long getStorageNotEnoughNotifyTime() {
		return getLongPref(storageNotEnoughNotifyTime, -1L);
	}
	
	public void setStorageNotEnoughNotifyTime(Long time) {
		putLong(storageNotEnoughNotifyTime, time);
	}
	
	public long getFuncRecomScanFinishTime() {
		return getLongPref(funcRecomScanFinishTime, -1L);
	}
	
	public void setFuncRecomScanFinishTime(Long time) {
		putLong(funcRecomScanFinishTime, time);
	}
	
	/**
	 * Returns -1 until a one-tap recommendation show time is stored.
	 */
	public long getOneTapShowRecomTime() {
		return getLongPref(oneTapShowRecomTime, -1L);
	}
	
	public void setOneTapShowRecomTime(Long time) {
		putLong(oneTapShowRecomTime, time);
	}
	
	/**
	 * Only stores what the caller passes; nothing in this class resets the count when the day
	 * changes.
	 */
	public int getTodayOneTapShowRecomTimes() {
		return getIntPref(todayOneTapShowRecomTimes, 0);
	}
	
	public void setTodayOneTapShowRecomTimes(int times) {
		putInt(todayOneTapShowRecomTimes, times);
	}
	
	public long getApkCleanReminderPush() {
		return getLongPref(apkCleanReminderPush, -1L);
	}
	
	public void setApkCleanReminderPush(Long time) {
		putLong(apkCleanReminderPush, time);
	}
	
	public long getFunctionSwitchUpdateTime() {
		return getLongPref(functionSwitchUpdateTime, -1L);
	}
	
	public void setFunctionSwitchUpdateTime(long time) {
		putLong(functionSwitchUpdateTime, time);
	}
	
	/**
	 * Returns 0 when the filter has never been updated.
	 */
	public long getFilterLastUpdateTime() {
		return getLongPref(filterLastUpdateTime, 0L);
	}
	
	public void setFilterLastUpdateTime(long time) {
		putLong(filterLastUpdateTime, time);
	}
	
	/**
	 * With nothing stored, the current time is returned, so an unset last-clean time looks as if
	 * the clean just happened.
	 */
	public long getOneTapRecomLastCleanTime() {
		return getLongPref(oneTapRecomLastCleanTime, System.currentTimeMillis());
	}
	
	public void setOneTapRecomLastCleanTime(long time) {
		putLong(oneTapRecomLastCleanTime, time);
	}
	
	public String getOneTapRecomLastClickType() {
		return getStringPref(oneTapRecomLastClickType, "");
	}
	
	public void setOneTapRecomLastClickType(String type) {
		putString(oneTapRecomLastClickType, type);
	}
	
	// True if any of the last three recorded crashes happened within the last day.
	public boolean hasCrashInLastDay() {
		// The window is 86,400,000 ms, or 24*60*60*1000. An empty slot reads 0, so now minus 0 is
		// far beyond the window and that slot never counts. The result is true if any one of the
		// three slots falls within the last day.
		long now = System.currentTimeMillis();
		if (now - getLongPref(recentCrashTimeOne, 0L) <= 86400000L) {
			return true;
		}
		if (now - getLongPref(recentCrashTimeTwo, 0L) <= 86400000L) {
			return true;
		}
		return now - getLongPref(recentCrashTimeThree, 0L) <= 86400000L;
	}
	
	// True if all of the last three recorded crashes happened within the last week.
	public boolean hasThreeCrashesInLastWeek() {
		// The window is 604,800,000 ms, or 7*24*60*60*1000. All three slots must lie within it, so
		// with fewer than three crashes recorded, an empty slot reading 0 makes the result false.
		long now = System.currentTimeMillis();
		long crashOne = getLongPref(recentCrashTimeOne, 0L);
		long crashTwo = getLongPref(recentCrashTimeTwo, 0L);
		long crashThree = getLongPref(recentCrashTimeThree, 0L);
		return now - crashOne <= 604800000L && now - crashTwo <= 604800000L
				&& now - crashThree <= 604800000L;
	}
	
	// Stores the crash time in place of the oldest of the three recorded ones.
	public void recordCrashTime(long time) {
		// Overwrites the slot with the smallest time, meaning the oldest or an empty one. Ties go
		// to slot one, then slot two. For example, with slots (100, 50, 75), slot two holds 50 and
		// is replaced. Starting from (0, 0, 0), three calls fill slots one, two and three in that
		// order.
		long crashOne = getLongPref(recentCrashTimeOne, 0L);
		long crashTwo = getLongPref(recentCrashTimeTwo, 0L);
		long crashThree = getLongPref(recentCrashTimeThree, 0L);
		if (crashOne <= crashTwo && crashOne <= crashThree) {
			putLong(recentCrashTimeOne, time);
		} else if (crashTwo <= crashOne && crashTwo <= crashThree) {
			putLong(recentCrashTimeTwo, time);
		} else {
			putLong(recentCrashTimeThree, time);
		}
	}
	
	/**
	 * The key is the prefix plus the decimal type, so type 3 reads "notification_switch_3". Each
	 * type is on until switched off.
	 */
	public boolean isNotificationSwitchOn(int type) {
		return getBooleanPref(notificationSwitchPrefix + type, true);
	}
	
	public void setNotificationSwitch(int type, boolean on) {
		putBoolean(notificationSwitchPrefix + type, on);
	}
	
	/**
	 * Reads false while unset, which means the APK delete confirmation is shown until the setter
	 * stores true.
	 */
	public boolean isNotShowApkDeleteConfirmDialog(Context context) {
		return getBooleanPref(notShowApkDeleteConfirmDialog, false);
	}
	
	public void setNotShowApkDeleteConfirmDialog(boolean value) {
		putBoolean(notShowApkDeleteConfirmDialog, value);
	}
}
