/*
 * Keeps UI-side settings as a process-wide singleton over one private SharedPreferences file named
 * after the package plus "_ui_preferences". Each public getter and setter maps a fixed or prefixed
 * key onto a private typed save/get helper. Those helpers reach the file only through
 * getPreferences, so ProcessGuard.checkUiProcess runs before every read and write. getInstance is
 * the only way to obtain the object, since the constructor is private. Clean counts are stored
 * differently: one JSON string of integer counters that is parsed, changed and rewritten on each
 * call.
 */
package com.xiaomi.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevex.security.ProcessGuard;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.util.JsonMapUtil;
import com.xiaomi.util.PrefsCommitter;

import java.util.HashMap;

public final class UiPreferences {
    private static final String KEY_RATE_ANIMATION = "festival_gp_rate_animation";
    private static final String KEY_RATE_AVAILABLE_TIME = "festival_gp_rate_available_time";

    private static final String KEY_GIFTBOX_OPEN_FLAG = "xiaomi_giftbox_open_flag";
    private static final String KEY_GIFTBOX_SHOW_STATE = "xiaomi_giftbox_show_state";
    private static final String KEY_GIFTBOX_LAST_CHECK = "xiaomi_giftbox_last_check";
    private static final String KEY_KMAPI_LAST_CHECK = "xiaomi_giftbox_kmapi_last_check";
    private static final String KEY_SHOW_GUIDE_ACTIVITY = "show_guide_activity";
    private static final String KEY_KINGMOB_ADVIEW_FLAG = "xiaomi_kingmob_adview_flag";
    private static final String KEY_SHOW_MAIN_TIPS_POP = "show_main_tips_pop";
    private static final String KEY_SHOW_CHANGE_NAME_DIALOG = "show_change_name_dialog";


    private static final String KEY_GIFTBOX_ONSHOW_APPLIST = "xiaomi_giftbox_onshow_applist";
    private static final String KEY_GIFTBOX_ONSHOW_RECOMMEND_ID = "xiaomi_giftbox_onshow_recommend_id";
    private static final String KEY_GIFTBOX_ONSHOW_LAST_UPDATE = "xiaomi_giftbox_onshow_last_update";

    /**
     * Per-item keys are this prefix plus the id with no separator, so id "42" gives
     * "NewRecommendFlag42".
     */
    private static final String NEW_RECOMMEND_FLAG_PREFIX = "NewRecommendFlag";

    /**
     * Per-controller keys append the caller's key, so "banner" becomes
     * "xiaomi_ad_controller_banner". This prefix is also the start of
     * AD_CONTROLLER_LAST_UPDATE_PREFIX, so a controller key beginning with "last_update_" maps to
     * the same entry as a last-update time. SharedPreferences throws ClassCastException when a
     * boolean is read from a stored long.
     */
    private static final String AD_CONTROLLER_PREFIX = "xiaomi_ad_controller_";

    private static final String AD_CONTROLLER_LAST_UPDATE_PREFIX = "xiaomi_ad_controller_last_update_";

    /**
     * Public type names that incrementCleanCount and getCleanCount look up as keys in the stored
     * clean-count map.
     */
    public static final String CLEAN_LT_10M = "clean_lt_10m";
    public static final String CLEAN_10M_200M = "clean_10m_200m";
    public static final String CLEAN_200M_1G = "clean_200m_1g";
    public static final String CLEAN_1G_2G = "clean_1g_2g";
    public static final String CLEAN_2G_3G = "clean_2g_3g";
    public static final String CLEAN_GT_3G = "clean_gt_3g";

    private static final String KEY_SHAREBAR_SHOW_DESC = "sharebar_show_desc";

    private static final String PER_SYSTEM_STORAGE_WARNING_PERCENT = "per_system_storage_space_warning_percent";
    private static final String PER_INTERNAL_STORAGE_WARNING_PERCENT = "per_internal_storage_space_warning_percent";
    private static final String PER_SDCARD_STORAGE_WARNING_PERCENT = "per_sdcard_storage_space_warning_percent";

    private static final String KEY_STORAGE_WARNING_TIME = "last_storage_space_warning_time";

    /**
     * Clean-count JSON used until the first write: all six type keys set to 0. Before anything is
     * stored, getCleanCount therefore returns 0 rather than -1 for each of these types.
     */
    private final String DEFAULT_CLEAN_JSON = "{\""
            + CLEAN_LT_10M + "\": 0,\""
            + CLEAN_10M_200M + "\": 0,\""
            + CLEAN_200M_1G + "\": 0,\""
            + CLEAN_1G_2G + "\": 0,\""
            + CLEAN_2G_3G + "\": 0,\""
            + CLEAN_GT_3G + "\": 0}";

    /**
     * Created lazily by getInstance and not replaced afterwards.
     */
    private static UiPreferences instance = null;
    private Context context = null;
    private String prefName = null;

    private SharedPreferences prefs = null;

    private UiPreferences(Context context) {
        this.context = context;
        // The file name depends only on the package name, e.g. "com.example" gives
        // "com.example_ui_preferences".
        this.prefName = new String(context.getPackageName() + "_ui_preferences");
        // The file is opened through the application object's context, not the constructor
        // argument; MODE_PRIVATE restricts it to this app.
        this.prefs = XiaomiSecurityApplication.getInstance().getApplicationContext().getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
    }

    /**
     * Single path used by every typed helper, so the process check runs on each read and write,
     * not only once at construction.
     */
    private SharedPreferences getPreferences() {
        ProcessGuard.checkUiProcess();
        return prefs;
    }

    /**
     * Stores the current wall-clock time in milliseconds; getStorageWarningTime returns 0 until
     * this has run once.
     */
    public void setStorageWarningTime() {
        saveLong(KEY_STORAGE_WARNING_TIME, System.currentTimeMillis());
    }

    public long getStorageWarningTime() {
        return getLong(KEY_STORAGE_WARNING_TIME, 0);
    }

    // type: 1 = system, 2 = internal, 3 = sdcard storage
    public void setStorageWarningPercent(int storageWarningPercent, int type) {
        // Any type other than 1, 2 or 3 is ignored and nothing is written.
        if (type == 1) {
            saveInt(PER_SYSTEM_STORAGE_WARNING_PERCENT, storageWarningPercent);
        } else if (type == 2) {
            saveInt(PER_INTERNAL_STORAGE_WARNING_PERCENT, storageWarningPercent);
        } else if (type == 3) {
            saveInt(PER_SDCARD_STORAGE_WARNING_PERCENT, storageWarningPercent);

        }
    }

    /**
     * Types 1 to 3 fall back to 80 when nothing is stored; any other type returns 0 without
     * reading the file, e.g. getStorageWarningPercent(4) is 0.
     */
    public int getStorageWarningPercent(int type) {
        if (type == 1) {
            return getInt(PER_SYSTEM_STORAGE_WARNING_PERCENT, 80);
        } else if (type == 2) {
            return getInt(PER_INTERNAL_STORAGE_WARNING_PERCENT, 80);
        } else if (type == 3) {
            return getInt(PER_SDCARD_STORAGE_WARNING_PERCENT, 80);
        }
        return 0;
    }


    /**
     * Returns the stored JSON, or DEFAULT_CLEAN_JSON when the key has never been written.
     */
    private String getShareBarShowDesc() {
        return getString(KEY_SHAREBAR_SHOW_DESC, DEFAULT_CLEAN_JSON);
    }

    private void setShareBarDesc(String cleamCount) {
        saveString(KEY_SHAREBAR_SHOW_DESC, cleamCount);
    }

    /**
     * Only the first call's context is used; later calls return the same object and ignore their
     * argument. Using the application context keeps the singleton from holding on to an activity.
     */
    public static UiPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UiPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isShowGuideActivity() {
        return false;
    }

    public void setShowGuideActivity(boolean isShow) {
        saveBoolean(KEY_SHOW_GUIDE_ACTIVITY, isShow);
    }

    /**
     * -1 is returned while no flag has been stored.
     */
    public int getOpenFlag() {
        return getInt(KEY_GIFTBOX_OPEN_FLAG, -1);
    }

    public void setOpenFlag(int flag) {
        saveInt(KEY_GIFTBOX_OPEN_FLAG, flag);
    }

    /**
     * As with getOpenFlag, -1 means no state has been stored yet.
     */
    public int getShowState() {
        return getInt(KEY_GIFTBOX_SHOW_STATE, -1);
    }

    public void setShowState(int showState) {
        saveInt(KEY_GIFTBOX_SHOW_STATE, showState);
    }

    /**
     * 0 means no check time has been stored.
     */
    public long getLastCheckTime() {
        return getLong(KEY_GIFTBOX_LAST_CHECK, 0);
    }

    public void setLastCheckTime(long time) {
        saveLong(KEY_GIFTBOX_LAST_CHECK, time);
    }

    public long getKmApiLastCheckTime() {
        return getLong(KEY_KMAPI_LAST_CHECK, 0);
    }

    public void setKmApiLastCheckTime(long time) {
        saveLong(KEY_KMAPI_LAST_CHECK, time);
    }

    /**
     * Returns an empty string, not null, when nothing is stored; getOnShowRecommendId behaves the
     * same way.
     */
    public String getOnShowAppList() {
        return getString(KEY_GIFTBOX_ONSHOW_APPLIST, "");
    }

    public void setOnShowAppList(String appList) {
        saveString(KEY_GIFTBOX_ONSHOW_APPLIST, appList);
    }

    public String getOnShowRecommendId() {
        return getString(KEY_GIFTBOX_ONSHOW_RECOMMEND_ID, "");
    }

    public void setOnShowRecommendId(String recommendId) {
        saveString(KEY_GIFTBOX_ONSHOW_RECOMMEND_ID, recommendId);
    }

    public long getOnShowLastUpdate() {
        return getLong(KEY_GIFTBOX_ONSHOW_LAST_UPDATE, 0);
    }

    public void setOnShowLastUpdate(long time) {
        saveLong(KEY_GIFTBOX_ONSHOW_LAST_UPDATE, time);
    }

    public void setNewRecommendFlag(String id, boolean isNew) {
        saveBoolean(NEW_RECOMMEND_FLAG_PREFIX + id, isNew);
    }

    /**
     * Defaults to true, so an id that was never marked counts as new until setNewRecommendFlag(id,
     * false) is called.
     */
    public boolean isNewRecommendFlag(String id) {
        return getBoolean(NEW_RECOMMEND_FLAG_PREFIX + id, true);
    }

    public void setKingmobAdviewFlag(boolean flag) {
        saveBoolean(KEY_KINGMOB_ADVIEW_FLAG, flag);
    }

    public boolean isKingmobAdviewFlag() {
        return getBoolean(KEY_KINGMOB_ADVIEW_FLAG, false);
    }

    /**
     * A controller counts as off until setAdControllerEnabled stores true for that key.
     */
    public boolean isAdControllerEnabled(String key) {
        return getBoolean(AD_CONTROLLER_PREFIX + key, false);
    }

    public void setAdControllerEnabled(String key, boolean enabled) {
        saveBoolean(AD_CONTROLLER_PREFIX + key, enabled);
    }

    /**
     * 0 means no update time has been stored for this key.
     */
    public long getAdControllerLastUpdate(String key) {
        return getLong(AD_CONTROLLER_LAST_UPDATE_PREFIX + key, 0L);
    }

    public void setAdControllerLastUpdate(String key, long time) {
        saveLong(AD_CONTROLLER_LAST_UPDATE_PREFIX + key, time);
    }

    /**
     * Defaults to true, so the popup counts as pending until false is stored;
     * isShowChangeNameDialog uses the same default.
     */
    public boolean isShowMainTipsPop() {
        return getBoolean(KEY_SHOW_MAIN_TIPS_POP, true);
    }

    public void setShowMainTipsPop(boolean show) {
        saveBoolean(KEY_SHOW_MAIN_TIPS_POP, show);
    }

    public boolean isShowChangeNameDialog() {
        return getBoolean(KEY_SHOW_CHANGE_NAME_DIALOG, true);
    }

    public void setShowChangeNameDialog(boolean show) {
        saveBoolean(KEY_SHOW_CHANGE_NAME_DIALOG, show);
    }

    /**
     * Parses the stored JSON, adds one to the named counter and writes the whole map back.
     * Example: with the default JSON, incrementCleanCount(CLEAN_LT_10M) reads 0 and stores the map
     * with "clean_lt_10m" at 1.
     */
    public void incrementCleanCount(String type) {
        int cleanCount = -1;

        HashMap mapData = JsonMapUtil.parseIntMap(getShareBarShowDesc());
        // If the type is missing from the map, cleanCount stays at -1. The counter is then left
        // unchanged, but the map is still re-serialized and saved.
        if (mapData != null && mapData.containsKey(type)) {
            // The value is cast to Integer, so a stored value of another type throws
            // ClassCastException.
            cleanCount = (Integer) mapData.get(type);
        }

        if (cleanCount >= 0) {
            cleanCount++;
            mapData.put(type, cleanCount);
        }

        setShareBarDesc(JsonMapUtil.toJsonString(mapData));
    }

    /**
     * Returns the counter for the type, or -1 when the map cannot be parsed or has no such key.
     */
    public int getCleanCount(String type) {
        int cleanCount = -1;

        HashMap mapData = JsonMapUtil.parseIntMap(getShareBarShowDesc());
        if (mapData != null && mapData.containsKey(type)) {
            cleanCount = (Integer) mapData.get(type);
        }

        return cleanCount;
    }

    public boolean isRateAnimationShown() {
        return getBoolean(KEY_RATE_ANIMATION, false);
    }

    public void setRateAnimation(boolean flag) {
        saveBoolean(KEY_RATE_ANIMATION, flag);
    }

    /**
     * 0 means no time has been stored.
     */
    public long getRateAvailableTime() {
        return getLong(KEY_RATE_AVAILABLE_TIME, 0);
    }

    public void setRateAvailableTime(long flag) {
        saveLong(KEY_RATE_AVAILABLE_TIME, flag);
    }

    /**
     * Each save opens its own editor and hands it to PrefsCommitter, so every setter writes its
     * single key separately.
     */
    private void saveInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        PrefsCommitter.commit(editor);
    }

    private int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    /**
     * The boxed value is unboxed for putLong, so a null Long throws NullPointerException.
     */
    private void saveLong(String key, Long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        PrefsCommitter.commit(editor);
    }

    private long getLong(String key, long def) {
        return getPreferences().getLong(key, def);
    }

    /**
     * Public, so callers can write any key into the same file as the typed settings. Reusing a
     * typed key with a string makes that key's typed getter throw ClassCastException.
     */
    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        PrefsCommitter.commit(editor);
    }

    public String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    private void saveBoolean(String key, boolean b) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, b);
        PrefsCommitter.commit(editor);
    }

    private boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }


}
