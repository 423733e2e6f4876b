/*
 * Reads cached config entries from MediationConfigCache, where each key is the app package name
 * followed by a config type. It turns them into request-ready strings: either all cached JSON
 * objects joined into one array, or a list of type and cfmd5 pairs built from Config.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: config data parser.</p>
 *
 */
public class ConfigUtils {
    private static final String TAG = "ConfigUtils";

    private ConfigUtils() {
    }

    /**
     * 读取各配置类型的本地缓存并组成JSON数组，缓存为空的类型计入空返回次数
     */
    public static String getLocalConfig(Context context, String[] configE) {
        MediationConfigCache cache = MediationConfigCache.getInstance(context);
        try {
            JSONArray dateResult = new JSONArray();
            String key;
            JSONObject object;
            String configString;
            for (int i = 0; i < configE.length; i++) {
                key = context.getPackageName() + configE[i];
                configString = cache.getCache(key);
                // An empty cache slot raises that type's return-empty counter and adds nothing.
                // With types a and b, where only a holds {"x":1}, the result is [{"x":1}] and the
                // counter for b rises by one.
                if (TextUtils.isEmpty(configString)) {
                    cache.saveReturnEmpty(configE[i]);
                    continue;
                } else {
                    object = new JSONObject(configString);
                    dateResult.put(object);
                }
            }
            // Null comes back when no type had a cached value. It also comes back when any cached
            // value fails to parse, even though counters for types handled before the failure were
            // already raised.
            if (dateResult.length() != 0) {
                return dateResult.toString();
            }
        } catch (JSONException e) {
            MLog.e(TAG, "getCloudConfig", e);

        }
        return null;
    }

    /**
     * Builds one Config per type in input order, with cfmd5 taken from the cached object's
     * app.cfmd5 or left empty. Types a (cfmd5 "m") and b (no cache) give [{"cfmd5":"m","ct":"a"},
     * {"cfmd5":"","ct":"b"}]. Unlike getLocalConfig it counts no empty returns. An empty type
     * array yields [], and a parse failure yields an empty string.
     */
    public static String getLocalConfigCFS(Context context, String[] configEnumeration) {
        MediationConfigCache cache = MediationConfigCache.getInstance(context);
        List<Config> configs = new ArrayList<Config>();
        try {
            JSONArray dateResult = new JSONArray();
            String key;
            JSONObject object;
            String to;
            String cf;
            for (int i = 0; i < configEnumeration.length; i++) {
                key = context.getPackageName() + configEnumeration[i];
                to = cache.getCache(key);
                cf = "";
                if (!TextUtils.isEmpty(to)) {
                    object = new JSONObject(to);
                    JSONObject ao = object.optJSONObject("app");
                    if (ao != null) {
                        cf = ao.optString("cfmd5");
                    }
                }

                configs.add(new Config(configEnumeration[i], cf));
            }
            return configs.toString();
        } catch (JSONException e) {
            MLog.e(TAG, "getCloudConfigCFS", e);
        }
        return "";
    }
}
