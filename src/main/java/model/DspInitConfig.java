/*
 * Parses a JSON response into a list of non-empty "dspInit" strings and an init-type string.
 * Separately, it pulls the "app" string of the first array entry whose "ct" is "7".
 */
package model;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DspInitConfig {
    private final List<String> dspInit = new ArrayList<>();
    /**
     * Static, so getMiInitType on any instance returns the value set by the most recent create
     * call; optString leaves it as an empty string when the key is absent.
     */
    private static String miInitType;

    static DspInitConfig create(String rawResponseString) {
        if (TextUtils.isEmpty(rawResponseString)) return null;

        // Returns null only for empty input; malformed JSON is logged and still yields an instance
        // with an empty list.
        DspInitConfig dspInitConfigResponse = null;
        try {
            dspInitConfigResponse = new DspInitConfig();
            JSONObject jsonObject = new JSONObject(rawResponseString);
            miInitType = jsonObject.optString("miInitType");

            JSONArray arrDspFactory = jsonObject.optJSONArray("dspInit");
            fillList(dspInitConfigResponse.dspInit, arrDspFactory);
        } catch (Exception e) {
            MLog.e("DspInitConfigResponse", "ConfigResponse create error", e);
        }
        return dspInitConfigResponse;
    }

    /**
     * Clears the target only when the array exists, then keeps its non-empty entries in order, so
     * a missing "dspInit" leaves the list empty.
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
     * Any parse failure, or a matching entry that lacks "app", returns an empty string instead of
     * throwing.
     */
    static String extractApp(String jsonArrayStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String ctStr = jsonObject.getString("ct");
                if ("7".equals(ctStr)) {
                    return jsonObject.getString("app");
                }
            }
        } catch (Exception ignore) {

        }
        return "";
    }

    List<String> getDspInit() {
        return dspInit;
    }

    String getMiInitType() {
        return miInitType;
    }
}
