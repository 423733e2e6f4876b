/*
 * Reads remote configuration through CloudConfig and copies it into local stores. Whitelist
 * strings go to a WhiteListManager editor. Engine choice, engine list, notification thresholds and
 * notification status go to CleanManager editors. Lite-ad switches go to a ToggleListener.
 * loadCloudControlSettings initialises CloudConfig and then runs the four private loaders in a
 * fixed order, while applyLiteAdSettings initialises CloudConfig itself from the application
 * instance. Each loader opens its own editor and catches and prints every exception, so a failure
 * in one loader does not stop the ones after it.
 */
package cloud.jalrorex;

import settings.ToggleListener;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.install.InstallSource;

import com.miui.cleaner.Application;
import com.xiaomi.teg.config.CloudConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import manager.CleanManager;
import settings.ToggleListener;
import whitelist.WhiteListManager;

public class CloudControlHelper {

    private static final String TAG = "CloudControlHelper";

    /**
     * CloudConfig.init runs before any loader because none of the loaders initialise CloudConfig
     * themselves.
     */
    public static void loadCloudControlSettings(Context context) {
        Log.i(TAG, "start loadCloudControlSettings");
        CloudConfig.init(context);
        loadWhiteList(context);
        loadNotificationPriority(context);
        loadEngineSettings(context);
        loadNotificationStatus(context);
    }

    /**
     * Reads three whitelist strings from one group, with "" as the default. Only non-empty values
     * overwrite the stored lists, so a missing or empty key keeps what was saved before.
     */
    private static void loadWhiteList(Context context) {
        Log.i(TAG, "loadCloudControlWhiteList");
        try {
            WhiteListManager.Editor editor = WhiteListManager.getInstance(context).edit();

            String uninstallString = getStringConfig("CleanMasterWhiteList", "uninstallWhiteList", "");
            Log.d(TAG, "uninstallWhiteList : " + uninstallString);
            if (!TextUtils.isEmpty(uninstallString)) {
                editor.setUninstallWhiteList(uninstallString);
            }

            String scanPkString = getStringConfig("CleanMasterWhiteList", "scanPkgWhiteList", "");
            Log.d(TAG, "scanString : " + scanPkString);
            if (!TextUtils.isEmpty(scanPkString)) {
                editor.setScanPkgWhiteList(scanPkString);
            }

            String scanPathString = getStringConfig("CleanMasterWhiteList", "scanPathWhiteList", "");
            Log.d(TAG, "pathString : " + scanPathString);
            if (!TextUtils.isEmpty(scanPathString)) {
                editor.setScanPathWhiteList(scanPathString);
            }

            // Commits only the setters called above; if all three strings were empty, nothing is
            // changed.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin pass-through to CloudConfig.getString. Callers pass "" as the default so that
     * TextUtils.isEmpty can mean "not configured".
     */
    private static String getStringConfig(String group, String key, String defaultValue) {
        return CloudConfig.getString(group, key, defaultValue);
    }

    /**
     * The useEngine value picks one of two InstallSource constants; any other value, including "",
     * leaves the default engine untouched. engineList is a JSON array of objects with "status" and
     * "name", and only entries whose status is 1 and whose name is non-empty are kept, in their
     * original order. For example,
     * [{"name":"a","status":1},{"name":"b","status":0},{"name":"","status":1}] becomes ["a"].
     */
    private static void loadEngineSettings(Context context) {
        try {
            Log.i(TAG, "loadEngineSettingsGlobal");
            CleanManager.Editor editor = CleanManager.getInstance(context).edit();
            String useEngine = getStringConfig("CleanMasterEngineSettingsGlobal",
                    "useEngine", "");
            Log.i(TAG, "current default engine :" + useEngine);
            if ("xiaomi".equals(useEngine)) {
                editor.setDefaultEngine(InstallSource.BY_XIAOMI);
            } else if ("mi".equals(useEngine)) {
                editor.setDefaultEngine(InstallSource.BY_MI);
            }

            // 获取云控中配置的引擎列表
            String jsonString = getStringConfig("CleanMasterEngineSettingsGlobal",
                    "engineList", "");

            Log.i(TAG, "loadEngineSettingsGlobal: engineList=" + jsonString);
            // With no engine list this saves the default engine and returns.
            if (TextUtils.isEmpty(jsonString)) {
                // Applies here so that the default engine chosen above is still saved when no list
                // is configured.
                editor.apply();
                return;
            }
            JSONArray engineListJson = new JSONArray();
            // Malformed JSON here, or a missing "status" or "name" key below, throws into the
            // catch before apply is reached, so the default engine set above is not applied
            // either.
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                // 1: 开关打开 其他:开关关闭
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    String engine = jsonObject.getString("name");
                    if (!TextUtils.isEmpty(engine)) {
                        engineListJson.put(engine);
                    }
                }
            }
            Log.i(TAG, "engineListJson: " + engineListJson);
            // 保存至本地
            if (engineListJson.length() > 0) {
                // Writes the list only when at least one engine is enabled; an all-disabled list
                // leaves the previously stored list in place.
                editor.setEngineList((engineListJson.toString()));
                Log.i(TAG, "current useable engines :" + engineListJson.toString());
            }

            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lookup uses the listener's current value as its default, so an absent key writes the
     * same value back. If one lookup throws, the setters before it have already run and the rest
     * are skipped.
     */
    public static void applyLiteAdSettings(ToggleListener toggleListener) {
        try {
            CloudConfig.init(Application.getInstance());

            boolean adOpen = getBooleanConfig("CleanerGoSettings", "isLiteAdOpen", toggleListener.isLiteAdOpen());
            toggleListener.setLiteAdOpen(adOpen);

            boolean interstitialAdOpen = getBooleanConfig("CleanerGoSettings", "isLiteInterstitialAdOpen", toggleListener.isLiteInterstitialAdOpen());
            toggleListener.setLiteInterstitialAdOpen(interstitialAdOpen);

            int showTimes = getIntConfig("CleanerGoSettings", "interstitialAdLiteShowTimesPreDay", toggleListener.getInterstitialAdShowTimesPerDay());
            toggleListener.setInterstitialAdShowTimesPerDay(showTimes);

            long showInterval = getLongConfig("CleanerGoSettings", "interstitialAdLiteShowInterval", toggleListener.getInterstitialAdShowInterval());
            toggleListener.setInterstitialAdShowInterval(showInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean getBooleanConfig(String group, String key, boolean defaultValue) {
        return CloudConfig.getBoolean(group, key, defaultValue);
    }

    private static int getIntConfig(String group, String key, int defaultValue) {
        return CloudConfig.getInt(group, key, defaultValue);
    }

    private static long getLongConfig(String group, String key, long defaultValue) {
        return CloudConfig.getLong(group, key, defaultValue);
    }

    /**
     * The status defaults to true when the key is absent, and it is saved in its own editor
     * separate from the thresholds.
     */
    private static void loadNotificationStatus(Context context) {
        try {
            boolean isOpen = getBooleanConfig("CmNotificationPriorityConfig",
                    "cleanMasterNotificationStatus", true);
            CleanManager.Editor editor = CleanManager.getInstance(context).edit();
            editor.setNotificationStatus(isOpen);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both thresholds are saved together in one editor; absent keys give 32 and 0 respectively.
     */
    private static void loadNotificationPriority(Context context) {
        Log.i(TAG, "loadNotificationPriorityConfig");
        try {
            int cnSizeThreshold = getIntConfig("CmNotificationPriorityConfig",
                    "CnSizeThreshold", 32);
            int globalSizeThreshold = getIntConfig("CmNotificationPriorityConfig",
                    "GlobalSizeThreshold", 0);

            Log.d(TAG, "cnSizeThreshold : " + cnSizeThreshold);
            Log.d(TAG, "globalSizeThreshold : " + globalSizeThreshold);

            CleanManager.Editor editor = CleanManager.getInstance(context).edit();
            editor.setCnSizeThreshold(cnSizeThreshold);
            editor.setGlobalSizeThreshold(globalSizeThreshold);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
