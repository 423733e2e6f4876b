/*
 * Persists config-fetch state in one private SharedPreferences file: cached config strings,
 * per-type intervals, request and empty-return counters, retry settings, a last clock time and
 * track info. Writes use apply. getTrackInfo folds the counters and clock state into one
 * comma-separated string.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.Commons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediationConfigCache {
    private static volatile MediationConfigCache sInstance;
    private int defaultMaxRetryCount = 5;
    private Context context;
    private SharedPreferences prefs;

    /**
     * Returns null for a null context. Otherwise the first context ever passed is the one kept,
     * and later contexts are ignored.
     */
    public static MediationConfigCache getInstance(Context context) {
        if (context == null) return null;

        if (sInstance == null) {
            synchronized (MediationConfigCache.class) {
                if (sInstance == null) {
                    sInstance = new MediationConfigCache(context);
                }
            }
        }
        return sInstance;
    }

    private MediationConfigCache(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("msa_mediation_config", Context.MODE_PRIVATE);
    }

    public void clear() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    public boolean containsKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return prefs.contains(key);
    }

    public void deleteCatchFile() {
        try {
            if (context == null) {
                return;
            }
            String filesDir = context.getFilesDir() + "/" + Commons.decodeString("8AtfmuHr9L3Tqf0xu5uMW20LrElQ4nRCZnwuEoaCFpE=");
            File file = new File(filesDir);

            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            MLog.e("MediationConfigCache", "deleteCatchFile exception", e);
        }
    }

    /**
     * An empty key gives null, while a missing key gives an empty string, so callers that check
     * with TextUtils.isEmpty treat both as no cache.
     */
    public String getCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return prefs.getString(key, "");
    }

    public int getConfigInterval(String key) {
        int interval;
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        interval = prefs.getInt(key, 0);
        return interval;
    }

    public int getInitRetryTimes() {
        return prefs.getInt("init_retry_times", 0);
    }

    public long getLastClockTime() {
        return prefs.getLong("last_clock_time", 0);
    }

    /**
     * Falls back to 5 until setMaxRetryCount stores a value.
     */
    public int getMaxRetryCount() {
        return prefs.getInt("max_retry_count", defaultMaxRetryCount);
    }

    /**
     * Rebuilds the list from a stored size and indexed entries, as a new list on each call. With
     * nothing saved the size is 0 and the list is empty.
     */
    public List<Integer> getRetryIntervalTime() {
        List<Integer> intervals = new ArrayList<>();
        int size = prefs.getInt("retry_interval_size", 0);
        for (int i = 0; i < size; i++) {
            intervals.add(prefs.getInt("retry_interval_value" + i, 0));
        }
        return intervals;
    }

    /**
     * Starts from the stored track info, or the UA followed by four blank slots when none is
     * stored. It then appends 1 if the last clock time is 0 (else 0), then the request counts and
     * the empty-return counts. With no stored info, UA U, clock 0 and only ct_requestA at 2, the
     * result is U, , , ,1,A:2, and any exception yields an empty string.
     */
    public String getTrackInfo(String UA) {
        try {
            String trackInfo = prefs.getString("tk", "");
            if (TextUtils.isEmpty(trackInfo)) {
                trackInfo = UA + ", , , ,";
            }
            Map<String, ?> map = prefs.getAll();
            StringBuffer requestSb = new StringBuffer();
            StringBuffer returnEmptySb = new StringBuffer();

            if (map != null) {
                Set<String> keys = map.keySet();
                // Each counter key contributes its type, which is the key minus its prefix, and
                // its value as type:count; entries follow the map's key order.
                for (String key : keys) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (key.startsWith("ct_request")) {
                        int value = prefs.getInt(key, 0);
                        requestSb.append(key.substring("ct_request".length()))
                                .append(":")
                                .append(value)
                                .append(";");
                        continue;
                    }
                    if (key.startsWith("ct_return_empty")) {
                        int value = prefs.getInt(key, 0);
                        returnEmptySb.append(key.substring("ct_return_empty".length()))
                                .append(":")
                                .append(value)
                                .append(";");
                    }
                }
            }

            StringBuffer sb = new StringBuffer(trackInfo);
            String requestInfo = "";
            // The trailing semicolon is stripped only when something was appended, so an empty
            // section stays empty.
            if (!TextUtils.isEmpty(requestSb.toString())) {
                requestInfo = requestSb.substring(0, requestSb.length() - 1);
            }
            String returnEmptyInfo = "";
            if (!TextUtils.isEmpty(returnEmptySb.toString())) {
                returnEmptyInfo = returnEmptySb.substring(0, returnEmptySb.length() - 1);
            }
            return sb.append(getLastClockTime() == 0 ? 1 : 0).append(",")
                    .append(requestInfo).append(",").append(returnEmptyInfo)
                    .toString();
        } catch (Exception e) {
            MLog.e("MediationConfigManager", "getTracknifo", e);
        }
        return "";
    }

    /**
     * Zeroes both counters for one type. The keys stay present, so getTrackInfo still lists them
     * as type:0.
     */
    public void reset(String configTypes) {
        if (TextUtils.isEmpty(configTypes)) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ct_return_empty" + configTypes, 0);
        edit.putInt("ct_request" + configTypes, 0);
        edit.apply();
    }

    public void resetLastClockTime() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("last_clock_time", 0);
        edit.putInt("ct_cache_empty", 0);
        edit.apply();
    }

    /**
     * Stores the second argument as a string, using the config type itself as the key.
     */
    public void save(String configType, String keyPrefix) {
        if (TextUtils.isEmpty(configType)) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(configType, keyPrefix);
        edit.apply();
    }

    public void saveConfigInterval(String configType, int interval) {
        if (TextUtils.isEmpty(configType)) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(configType, interval);
        edit.apply();
    }

    public void saveCountRequest(String configTypes) {
        if (TextUtils.isEmpty(configTypes)) {
            return;
        }
        String key = "ct_request" + configTypes;
        int value = prefs.getInt(key, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value + 1);
        edit.apply();
    }

    public void saveLastClockTime() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("last_clock_time", System.currentTimeMillis());
        edit.putInt("ct_cache_empty", 0);
        edit.apply();
    }

    /**
     * A null or empty list is ignored, keeping the previous intervals. Saving [30, 60] after [10,
     * 20, 30] reads back [30, 60], because reads stop at the stored size.
     */
    public void saveRetryIntervalTime(List<Integer> intervals) {
        if (intervals != null && intervals.size() > 0) {
            int size = intervals.size();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("retry_interval_size", size);
            for (int i = 0; i < size; i++) {
                edit.remove("retry_interval_value" + i);
                edit.putInt("retry_interval_value" + i, intervals.get(i));
            }
            edit.apply();
        }
    }

    /**
     * Counts the same way as saveCountRequest, but raises the empty-return counter that
     * getLocalConfig bumps when a type has no cache.
     */
    public void saveReturnEmpty(String configTypes) {
        if (TextUtils.isEmpty(configTypes)) {
            return;
        }

        String key = "ct_return_empty" + configTypes;
        int value = prefs.getInt(key, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value + 1);
        edit.apply();
    }

    public void saveTrackInfo(String trackInfo) {
        if (TextUtils.isEmpty(trackInfo)) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("tk", trackInfo);
        edit.apply();
    }

    public void setInitRetryTimes(int retryTimes) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("init_retry_times", retryTimes);
        edit.apply();
    }

    /**
     * Negative counts are ignored; zero is stored.
     */
    public void setMaxRetryCount(int count) {
        if (count < 0) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("max_retry_count", count);
        edit.apply();
    }
}
