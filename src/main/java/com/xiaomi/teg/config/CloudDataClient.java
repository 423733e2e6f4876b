package com.xiaomi.teg.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.teg.config.device.ConfigPrefs;
import com.xiaomi.teg.config.device.DeviceInfo;
import com.xiaomi.teg.config.device.HttpClient;
import com.xiaomi.teg.config.device.TegLog;
import com.xiaomi.teg.config.rules.RuleRecord;
import com.xiaomi.teg.config.rules.RuleStore;

/**
 * CloudDataClient is responsible for interacting with the cloud service to fetch and update rules
 * It handles both data fetching and data uploading (for analytics) to the cloud.
 */
public class CloudDataClient {
    private static final String GET_DATA_PATH = "cloud/app/getData"; // Path for fetching data rules
    private static final String UPLOAD_DATA_PATH = "cloud/app/uploadData"; // Path for uploading analytics data

    private static final String STAGING_BASE_URL = "http://staging.config-service.example/"; // Staging environment URL
    private static final String BASE_URL = "https://config-service.example/"; // Production environment URL
    private static final String INTL_BASE_URL = "https://intl.config-service.example/"; // International environment URL
    private static final String INDIA_BASE_URL = "https://india.config-service.example/"; // India-specific environment URL
    private static final String RUSSIA_BASE_URL = "https://russia.config-service.example/"; // Russia-specific environment URL

    /**
     * The config server's root URL, ending in "/" (a setting, e.g. "http://127.0.0.1:8080/"). When
     * set, it stands for every server below; the servers named there are placeholders.
     */
    public static final String SERVER_PROPERTY = "com.xiaomi.teg.config.server";

    private static final String REGION_IN = "IN"; // Indian region code
    private static final String REGION_RU = "RU"; // Russian region code

    /**
     * Set before the package lookup, so a failed lookup is not retried; appVersion is then sent as
     * 0 and versionName is left out.
     */
    private static boolean paramsLoaded; // Flag to track if app-related parameters have been loaded
    private static int appVersionCode; // Application version code
    private static String appVersionName; // Application version name

    /**
     * Requests rules from the cloud based on the local version.
     * @return UpdateResult containing whether the update was successful and if data needs to be reloaded.
     */
    public static UpdateResult requestUpdate() {
        // result stays unsuccessful on no response, a code other than 200, a JSON or I/O error, an
        // empty record list, or a rejected apply.
        long version = ConfigPrefs.getLocalMaxVersion(); // Get the local version
        TegLog.info("update with local version " + version);

        UpdateResult result = new UpdateResult();
        try {
            // Request new rules from the server
            final String response = HttpClient.post(getDataUrl(), buildVersionParams(version));
            if (response == null) {
                return result;
            }

            TegLog.info(response); // Log the response for debugging

            JSONObject json = new JSONObject(response); // Parse the JSON response
            // A missing "code" or "data" field throws JSONException and ends as a failed result.
            int code = json.getInt("code");
            if (code != 200) { // Check if the response code is as expected
                TegLog.error("update failed, error code " + code);
                return result;
            }

            JSONObject data = json.getJSONObject("data"); // Get the rule data from the JSON
            if (data == null) {
                // If no data is available, return the result
                return result;
            }

            long maxVersion = data.getLong("maxVersion"); // Extract the maximum version number
            // Only equality counts as current; any other server version, higher or lower, is
            // applied.
            if (version == maxVersion) {
                // If the data is up-to-date, return the result
                TegLog.info("data is up to date");
                // Counted as success so the last update time moves, but nothing is reloaded.
                result.success = true;
                return result;
            }

            // Initialize lists for rules and analytics records
            ArrayList<RuleRecord> rules = new ArrayList<RuleRecord>();
            ArrayList<RuleRecord> analytics = new ArrayList<RuleRecord>();
            JSONArray records = data.getJSONArray("rules"); // Get the rules array from the data
            int count = records.length();

            // Process each rule in the JSON array
            for (int i = 0; i < count; ++i) {
                // One malformed record throws and aborts the whole update; nothing from this
                // response is applied.
                JSONObject obj = (JSONObject)records.get(i);
                int status = obj.getInt("status"); // Get the status of the rule
                long ruleId = obj.getLong("ruleId"); // Get the rule ID
                long ruleVersion = obj.getLong("version"); // Get the version of the rule
                String module = obj.getString("moduleKey"); // Get the module key of the rule

                // Add rules based on their status
                if (status == 0) {
                    analytics.add(new RuleRecord(status, ruleId, ruleVersion, module, null));
                } else if (status == 1) {
                    String content = obj.getString("content"); // Get the rule content
                    rules.add(new RuleRecord(status, ruleId, ruleVersion, module, content));
                }
            }

            // If both analytics and rules are empty, return the result
            if (analytics.size() == 0 && rules.size() == 0) {
                return result;
            }

            // Apply the changes to the rule store
            if (RuleStore.getInstance().applyChanges(analytics, rules)) {
                // Saved only after applyChanges accepts the records, so a rejected apply asks
                // again from the old version next time.
                ConfigPrefs.setLocalMaxVersion(maxVersion); // Update the max local version
                TegLog.info("save max version " + maxVersion);

                result.success = true;
                result.needsReload = true; // Data needs to be reloaded
                // Rules come first, then status 0 entries.
                ArrayList<RuleRecord> allRecords = new ArrayList<RuleRecord>(rules);
                allRecords.addAll(analytics); // Combine rules and analytics records
                // Runs on the same thread before returning; its failure is only logged and does
                // not change the result.
                uploadAnalytics(allRecords); // Upload analytics records to the server
            }
        } catch (IOException e) {
            TegLog.error("update failed with " + e.getMessage());
        } catch (JSONException e) {
            TegLog.error("update failed with " + e.getMessage());
        }
        return result;
    }

    // Get the URL for fetching data rules
    private static String getDataUrl() {
        return getBaseUrl() + GET_DATA_PATH;
    }

    // Get the URL for uploading analytics data
    private static String getUploadUrl() {
        return getBaseUrl() + UPLOAD_DATA_PATH;
    }

    private static String getBaseUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            return server.endsWith("/") ? server : server + "/";
        }
        // The international flag comes from the build itself on MIUI and from the stored setting
        // elsewhere.
        boolean isInternational = DeviceInfo.isMiui() ? DeviceInfo.isInternationalBuild() : ConfigPrefs.isInternationalVersion();
        // Staging takes precedence over every regional choice.
        if (ConfigPrefs.getInitFlag()) {
            return STAGING_BASE_URL;
        }

        if (isInternational) {
            return getRegionalBaseUrl();
        }
        return BASE_URL;
    }

    private static String getRegionalBaseUrl() {
        String region = DeviceInfo.getRegion();
        // TextUtils.equals accepts null, so a null or unlisted region falls through to the
        // international server.
        if (TextUtils.equals(region, REGION_IN)) {
            return INDIA_BASE_URL;
        } else if (TextUtils.equals(region, REGION_RU)) {
            return RUSSIA_BASE_URL;
        }
        return INTL_BASE_URL;
    }

    // Build common request parameters such as package name, version, and device info
    private static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<String, String>(6);

        Context context = AppContextProvider.getContext(); // Get the application context
        String packageName = context.getPackageName();
        params.put("packageName", packageName); // Add package name to parameters

        String channel = AppContextProvider.getChannel();
        // Left out when the channel is null or empty.
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel); // Add channel if available
        }

        // Load app-related parameters only once
        if (!paramsLoaded) {
            paramsLoaded = true;

            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                appVersionCode = info.versionCode; // Get the version code of the app
                appVersionName = info.versionName; // Get the version name of the app
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore exceptions if the package is not found
            }
        }

        // Always sent; 0 when the package lookup failed.
        params.put("appVersion", String.valueOf(appVersionCode)); // Add app version code
        if (!TextUtils.isEmpty(appVersionName)) {
            params.put("versionName", appVersionName); // Add app version name if available
        }

        String deviceInfo = buildDeviceInfo(); // Build device-related information
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("deviceInfo", deviceInfo); // Add device info
        }

        return params;
    }

    // Build device information to be included in the request parameters
    private static String buildDeviceInfo() {
        JSONObject json = new JSONObject();
        // A put that throws skips the remaining fields, leaving a partial object. On Android, put
        // with a null value removes the key, so unknown fields are simply absent.
        try {
            json.put("ihash", DeviceInfo.getDeviceIdSha256());
            json.put("uid", DeviceInfo.getUuid());
            json.put("d", Build.DEVICE);
            json.put("r", DeviceInfo.getRegion());
            json.put("l", DeviceInfo.getLocale());
            json.put("v", DeviceInfo.getIncrementalVersion());
            if (DeviceInfo.isMiui()) {
                json.put("bv", DeviceInfo.getMiuiVersionName());
                json.put("t", DeviceInfo.getMiuiBuildType());
            }
            json.put("av", DeviceInfo.getOsVersion());
            json.put("p", DeviceInfo.getOsName());
        } catch (JSONException ignored) {

        }
        return json.toString();
    }

    // Build parameters for uploading analytics records
    private static Map<String, String> buildAnalyticParams(ArrayList<RuleRecord> list) {
        Map<String, String> params = buildCommonParams(); // Start with common parameters
        JSONArray array = new JSONArray();
        for (RuleRecord record : list) {
            // Add each analytics record to the array
            JSONObject obj = new JSONObject();
            try {
                // Short keys s, d, m and v carry type, ruleId, module and version. A record that
                // fails to serialize is left out.
                obj.put("s", record.type);
                obj.put("d", record.ruleId);
                obj.put("m", record.module);
                obj.put("v", record.version);
                array.put(obj);
            } catch (JSONException ignored) {

            }
        }

        params.put("ar", array.toString()); // Add analytics record array to parameters
        return params;
    }

    // Upload analytics records to the cloud
    private static void uploadAnalytics(ArrayList<RuleRecord> list) {
        try {
            Map<String, String> params = buildAnalyticParams(list); // Build parameters
            HttpClient.post(getUploadUrl(), params); // Send the analytics data to the server
        } catch (IOException e) {
            // Log failure to send analytics data
            TegLog.debug("send analytic back to server failed with " + e.getMessage());
        }
    }

    private static Map<String, String> buildVersionParams(long version) {
        Map<String, String> params = buildCommonParams();
        params.put("version", String.valueOf(version)); // Add version number to parameters
        return params;
    }

    // Class to hold the result of an update request
    public static class UpdateResult {
        /**
         * needsReload is only set together with success.
         */
        public boolean success = false; // Whether the update was successful
        public boolean needsReload = false; // Whether the data needs to be reloaded
    }
}
