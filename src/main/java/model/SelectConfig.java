/*
 * Parses a JSON response into two lists of non-empty strings: log keys from "selectLogKey" and DSP
 * names from "selectDsp". Separately, it pulls the "app" string of the first array entry whose
 * "ct" is "3".
 */
package model;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SelectConfig {
    private final List<String> logKeys = new ArrayList<>();
    private final List<String> dsps = new ArrayList<>();

    static SelectConfig create(String rawResponseString) {
        if (TextUtils.isEmpty(rawResponseString)) return null;

        SelectConfig configResponse = null;
        try {
            configResponse = new SelectConfig();
            JSONObject jsonObject = new JSONObject(rawResponseString);
            // Both keys are read before either list is filled, so if either array is missing
            // getJSONArray throws and both lists stay empty. The instance is still returned, and
            // null comes back only for empty input.
            JSONArray arrLogkeys = jsonObject.getJSONArray("selectLogKey");
            JSONArray arrDsps = jsonObject.getJSONArray("selectDsp");

            fillList(configResponse.logKeys, arrLogkeys);
            fillList(configResponse.dsps, arrDsps);
        } catch (Exception e) {
            MLog.e("ConfigResponse", "ConfigResponse create error", e);
        }
        return configResponse;
    }

    /**
     * Replaces the list's contents with the array's non-empty entries in order; a null array
     * leaves the list as it was.
     */
    private static void fillList(List<String> list, JSONArray jsonArray) {
        if (list == null) return;
        if (jsonArray == null) return;
        list.clear();

        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                String arg = jsonArray.optString(i);
                if (TextUtils.isEmpty(arg)) continue;
                else {
                    list.add(arg);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Any parse error, or a matching entry without "app", yields an empty string.
     */
    static String extractApp(String jsonArrayStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String ctStr = jsonObject.getString("ct");
                if ("3".equals(ctStr)) {
                    return jsonObject.getString("app");
                }
            }
        } catch (Exception ignore) {

        }
        return "";
    }

    List<String> getDsps() {
        return dsps;
    }

    List<String> getLogKeys() {
        return logKeys;
    }
}
