/*
 * Reads retry intervals from the settings entry of a JSON array response, which is the entry whose
 * "ct" is "5". A found entry is saved to default preferences, and when none is found the
 * previously saved one is used instead. The entry's configRetryInterval, a comma-separated list of
 * integers, then replaces the interval list.
 */
package model;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsConfig {
    public static final List<Integer> DEFAULT_INTERVALS = new ArrayList<Integer>(Arrays.asList(30, 60, 180));
    /**
     * Not a copy: this field is the DEFAULT_INTERVALS list itself, so setRetryIntervals changes
     * the contents seen through that constant and through every instance.
     */
    private final List<Integer> retryIntervals = DEFAULT_INTERVALS;
    private PreferenceHelper store = new PreferenceHelper(PreferenceHelper.getDefaultPrefName());

    public SettingsConfig(String rawResponseString) {
        applyConfig(rawResponseString);
    }

    private String loadCachedConfig() {
        if (store != null) {
            return this.store.getString("miadsdk_config_settings", "");
        }
        return "";
    }

    /**
     * Returns the first matching entry's "app" string; parse errors are logged and give an empty
     * string, which sends applyConfig to the cache.
     */
    private String extractSettingsApp(String jsonArrayStr) {
        if (TextUtils.isEmpty(jsonArrayStr)) return "";
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String ctStr = jsonObject.getString("ct");
                if ("5".equals(ctStr)) {
                    return jsonObject.getString("app");
                }
            }
        } catch (Exception e) {
            MLog.e("SettingsConfigResponse", "get Settings Config had error", e);
        }
        return "";
    }

    private void applyConfig(String rawResponseString) {
        String settingsConfig = extractSettingsApp(rawResponseString);
        if (TextUtils.isEmpty(settingsConfig)) {
            settingsConfig = loadCachedConfig();
            MLog.i("SettingsConfigResponse", "get settings config from cache");
        } else {
            saveCachedConfig(settingsConfig);
        }

        if (TextUtils.isEmpty(settingsConfig)) {
           MLog.d("SettingsConfigResponse", "settings config is empty, return");
           return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(settingsConfig);
            // A missing key gives an empty string, which leaves the intervals as they are.
            String correntIntervals = jsonObject.optString("configRetryInterval", "");
            setRetryIntervals(correntIntervals);
        } catch (Exception e) {
            MLog.e("SettingsConfigResponse", "analytics settings config had error", e);
        }
    }

    private void saveCachedConfig(String config) {
        if (store != null) {
            store.putString("miadsdk_config_settings", config);
        }
    }

    private void setRetryIntervals(String intevalStr) {
        if (TextUtils.isEmpty(intevalStr)) return;

        try {
            MLog.d("SettingsConfigResponse", "config intervalStr = " + intevalStr);
            // For "10,20,40" the list becomes [10, 20, 40]. Integer.parseInt rejects spaces, so
            // "10, 20" throws on the second item after the list was cleared, leaving [10].
            String[] intervals = intevalStr.split(",");
            synchronized (retryIntervals) {
                retryIntervals.clear();
                for (String interval : intervals) {
                    int i = Integer.parseInt(interval);
                    retryIntervals.add(i);
                }
            }
        } catch (Exception e) {
            MLog.e("SettingsConfigResponse", "setRetryInterval had error:", e);
        }
    }

    public List<Integer> getRetryIntervals() {
        return retryIntervals;
    }
}
