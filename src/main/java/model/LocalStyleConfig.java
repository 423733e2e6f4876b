/*
 * Singleton that fills two preference stores with per-tag style JSON: a local one from a string
 * given through setLocalConfig, and a cache one from a remote config fetched asynchronously.
 * refresh first rebuilds the local store, then sends the remote request with the last stored
 * update time. The callback parses the reply, saves the update time, the disable list and each
 * valid style, and preloads each style into StyleConfigManager. isDisabled reads the cached
 * disable list without needing the instance.
 */
package model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.utils.PreferenceHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.teg.config.AppContextProvider;
import util.JsonArrayUtils;

public class LocalStyleConfig {
    private static volatile LocalStyleConfig instance;
    public static final PreferenceHelper cacheStore = new PreferenceHelper("miadsdk_cache_style");
    public static final PreferenceHelper localStore = new PreferenceHelper("miadsdk_local_style");
    private String localConfig;
    private volatile boolean loading;

    private LocalStyleConfig() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static LocalStyleConfig getInstance() {
        if (instance == null) {
            synchronized (LocalStyleConfig.class) {
                if (instance == null) {
                    instance = new LocalStyleConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Reads only the first array element, whose "app" field is itself a JSON string. Returns the
     * raw styleList on success, null when that list is an empty array, and an empty string on any
     * other failure.
     */
    private String saveRemoteStyles(String jsonArrayStr) {
        if (TextUtils.isEmpty(jsonArrayStr)) return "";
        try {
            JSONObject jsonObject = new JSONArray(jsonArrayStr).getJSONObject(0);
            if (jsonObject == null) {
                MLog.e("StyleConfigRequest", "JsonObject is null");
                return "";
            }
            String appInfo = jsonObject.getString("app");
            JSONObject appObj = new JSONObject(appInfo);
            String lastUpdateTime = appObj.optString("lastUpdateTime");
            // Saved before the style list is checked, so the next request sends this time even if
            // the styles turn out empty.
            cacheStore.putString("lastUpdateTime", lastUpdateTime);

            JSONArray disJsonArray = appObj.optJSONArray("disableList");
            // An absent disableList keeps the previously cached one.
            if (disJsonArray != null) {
                cacheStore.putString("disableList", disJsonArray.toString());
            }

            String styleList = appObj.optString("styleList");
            if (TextUtils.isEmpty(styleList)) {
                MLog.e("StyleConfigRequest", "styleList is null");
                return "";
            }

            JSONArray styleJsonArray = new JSONArray(styleList);
            if (styleJsonArray.length() == 0) {
                return null;
            }
            for (int i = 0; i < styleJsonArray.length(); i++) {
                // A non-object element makes optJSONObject return null and the next call throw,
                // which ends the loop in the catch while keeping the styles already stored.
                JSONObject style = styleJsonArray.optJSONObject(i);
                String tagid = style.optString("tagid");
                if (isInvalidStyle(style, tagid)) continue;

                cacheStore.putString(tagid, style.toString());
                StyleConfigManager.getInstance().preloadStyle(tagid, style.toString());
            }

            return styleList;
        } catch (Exception e) {
            MLog.e("StyleConfigRequest", "getStyleConfigString had error", e);
        }
        return "";
    }


    /**
     * A style counts as valid only with a non-empty tagid, tid and sid, plus a styleInfo that is
     * either a JSON object or a non-empty string.
     */
    private boolean isInvalidStyle(JSONObject style, String tagid) {
        if (TextUtils.isEmpty(tagid)) {
            return true;
        }

        if (TextUtils.isEmpty(style.optString("tid"))) {
            return true;
        }

        if (TextUtils.isEmpty(style.optString("sid"))) {
            return true;
        }

        if (style.optJSONObject("styleInfo") == null) {
            return TextUtils.isEmpty(style.optString("styleInfo"));
        }

        return false;
    }

    void loadLocalConfig() {

        try {
            // Cleared first, so an unset or unparsable local config leaves the local store empty
            // rather than stale.
            localStore.clear();

            if (TextUtils.isEmpty(localConfig)) {
                MLog.d("StyleConfigRequest", "localStyleConfig is invalid");
                return;
            }
            // Unlike the remote reply, the local config is parsed as an object that holds
            // styleList directly.
            JSONObject appObj = new JSONObject(localConfig);

            String styleList = appObj.optString("styleList");
            if (TextUtils.isEmpty(styleList)) return;

            JSONArray styleJsonArray = new JSONArray(styleList);
            if (styleJsonArray.length() == 0) {
                return;
            }
            for (int i = 0; i < styleJsonArray.length(); i++) {
                JSONObject style = styleJsonArray.optJSONObject(i);

                String tagid = style.optString("tagid");

                if (isInvalidStyle(style, tagid)) continue;

                localStore.putString(tagid, style.toString());
            }

        } catch (Exception e) {
            MLog.e("StyleConfigRequest", "localStyleConfig is invalid", e);
        }
    }

    /**
     * Falls back to an empty array when nothing is cached; an unparsable stored value is logged
     * and treated as not disabled.
     */
    public static boolean isDisabled(String slotId) {
        String disJsonArray = cacheStore.getString("disableList", "[]");
        List<String> disableList;
        try {
            disableList = JsonArrayUtils.toStringList(new JSONArray(disJsonArray));

            if (disableList.contains(slotId)) {
                return true;
            }
        } catch (JSONException e) {
            MLog.w("StyleConfigRequest", "", e);
        }

        return false;
    }

    private void requestRemoteConfig() {
        String lastUpdateTime = cacheStore.getString("lastUpdateTime", "");
        MLog.i("StyleConfigRequest", "loadStyleConfigFromNetwork");
        // The reply comes through the three-argument onConfig, which passes it to saveRemoteStyles
        // whatever errType is.
        MediationConfigProxySdk.getStyleCloudConfig(AppContextProvider.getContext(), Const.VERSION, Const.CONFIG_STYLE_SETTINGS, "overseaSdkAd", lastUpdateTime, new MediationConfigProxySdk.OnConfigListener() {
            @Override
            public void onConfig(String config, int errType, String errMsg) {
                MLog.d("StyleConfigRequest", "onConfig state: " + errType);
                String remoteConfig = saveRemoteStyles(config);
                loading = false;
                MLog.d("StyleConfigRequest", "remoteConfig: " + remoteConfig);
            }

            @Override
            public void onConfig(String config) {
            }
        });
    }

    /**
     * setLocalConfig must be called before this for the local store to be filled.
     */
    public void refresh(){
        loadLocalConfig();
        requestRemoteConfig();
    }

    public void setLocalConfig(@NonNull String localConfig) {
        this.localConfig = localConfig;
    }
}
