/*
 * Parses the server's version-list JSON into a map from name to version string and keeps the most
 * recent successful parse.
 */
package com.fenmevex.security.update.download;

import androidx.collection.ArrayMap;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The server's version list: a JSON object of names and versions, such as
 * {"upDatabase": "1.0.0.2", "SDKCloudConfig": "3"}.
 */
public class DnsCache {
    private ArrayMap<String, String> versionMap;

    /**
     * Values go through optString, so numbers become text. On a parse failure it returns false and
     * leaves the earlier map unchanged, which is null before any success.
     */
    public boolean parseResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            versionMap = map;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public ArrayMap getVersionMap() {
        return versionMap;
    }
}
