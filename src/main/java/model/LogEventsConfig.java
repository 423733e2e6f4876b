/*
 * Parses a JSON response into a list of non-empty "logEvents" strings. Separately, it finds the
 * config entry whose "ct" is "4", returns its "app" object as a string and applies that object's
 * pubsub_interval as the PubSubManager upload interval.
 */
package model;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.zeus.gmc.sdk.mobileads.msa.analytics.pubsub.PubSubManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xiaomi.teg.config.AppContextProvider;

class LogEventsConfig {

    private final List<String> logEvents = new ArrayList<>();

    static LogEventsConfig create(String rawResponseString) {
        if (TextUtils.isEmpty(rawResponseString)) return null;

        // Returns null only for empty input. Because getJSONArray throws on a missing "logEvents"
        // key, such a response is logged and gives an instance with an empty list.
        LogEventsConfig logEventsConfigResponse = null;
        try {
            logEventsConfigResponse = new LogEventsConfig();
            JSONObject jsonObject = new JSONObject(rawResponseString);
            JSONArray logEvents = jsonObject.getJSONArray("logEvents");
            fillList(logEventsConfigResponse.logEvents, logEvents);

        } catch (Exception e) {
            MLog.e("LogEventsConfigResponse", "LogEventsConfigResponse createFromConfigJson error", e);
        }

        return logEventsConfigResponse;
    }

    /**
     * Keeps non-empty entries in order after clearing the list; a null list or array is logged and
     * leaves the list untouched.
     */
    private static void fillList(List<String> list, JSONArray jsonArray) {
        if (list == null) {
            MLog.i("LogEventsConfigResponse", "logEvent is null");
            return;
        }

        if (jsonArray == null) {
            MLog.i("LogEventsConfigResponse", "jsonArray is null");
            return;
        }

        list.clear();

        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                String arg = jsonArray.optString(i);
                if (TextUtils.isEmpty(arg)) continue;
                else {
                    MLog.d("LogEventsConfigResponse", "logEvent: " + arg);
                    list.add(arg);
                }
            }
        } catch (Exception e) {
            MLog.e("LogEventsConfigResponse", "LogEventsConfigResponse saveToList error", e);
        }
    }

    static String getPubSubConfig(String jsonArrayStr) {
        if (TextUtils.isEmpty(jsonArrayStr)) return "";
        String configString = "";
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            // There is no break, so when several entries have a "ct" of "4" the last one wins, and
            // each match also resets the upload interval.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String ctStr = jsonObject.getString("ct");
                if ("4".equals(ctStr)) {
                    JSONObject appObject = jsonObject.getJSONObject("app");
                    // Assigned before getInt, so a missing or non-integer pubsub_interval still
                    // returns this config string while the interval is left unchanged.
                    configString = appObject.toString();
                    PubSubManager.setUploadInterval(AppContextProvider.getContext(), appObject.getInt("pubsub_interval"));
                }
            }
        } catch (Exception e) {
            MLog.e("LogEventsConfigResponse", "LogEventsConfigResponse getConfigString error", e);
        }
        return configString;
    }

    List<String> getLogEvents() {
        return logEvents;
    }
}
