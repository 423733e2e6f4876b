/*
 * Serializes native ads into JSON array strings for reports. toJsonArray writes the id, text
 * fields, rating and image list of each ad. toJsonArrayForAction writes only the title, body, icon
 * and image, and only for VIEW or CLICK events on placements the config permits. Ads that produce
 * null are left out of the array, and a null or empty list yields "[]". The put helpers leave out
 * null or empty values instead of writing them.
 */
package com.xiaomi.miglobaladsdk.report;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.AdConfigManager;

public class NativeAdJsonUtils {

    public static String toJsonArray(List<INativeAd> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr.toString();
        }
        for (INativeAd ad : list) {
            JSONObject json = toJsonObject(ad);
            if (json != null) {
                arr.put(json);
            }
        }
        return arr.toString();
    }

    /**
     * For any event other than VIEW or CLICK, every element comes back null, so the result is "[]"
     * even for a non-empty list, for example with event "SHOW".
     */
    public static String toJsonArrayForAction(List<INativeAd> list, String event, String placementId){
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr.toString();
        }
        for (INativeAd ad : list) {
            JSONObject json = toJsonObjectForAction(ad, event, placementId);
            if (json != null) {
                arr.put(json);
            }
        }
        return arr.toString();
    }

    /**
     * Returns null for a null ad or when a JSON put throws, which drops that ad from the array.
     */
    private static JSONObject toJsonObject(INativeAd ad) {
        if (ad == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            putLongIfPresent(json, "id", ad.getAdId());
            putStringIfPresent(json, "ex", ad.getAdEx());
            putLongIfPresent(json, "selected", null);
            putStringIfPresent(json, "title", ad.getAdTitle());
            putStringIfPresent(json, "subtitle", ad.getAdSocialContext());
            // The rating is written directly, not through a helper, so it is present whether or
            // not other fields are skipped.
            json.put("rating", ad.getAdStarRating());
            putStringIfPresent(json, "advertiser", "");
            putStringIfPresent(json, "action", ad.getAdCallToAction());
            putStringIfPresent(json, "body", ad.getAdBody());
            putStringIfPresent(json, "iconImg", ad.getAdIconUrl());

            // 封装 image list
            JSONArray urls = new JSONArray();
            // imageUrl is always an array: it holds the cover URL when one exists and is empty
            // otherwise.
            String imageUrl = ad.getAdCoverImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                urls.put(imageUrl);
            }
            json.put("imageUrl", urls);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONObject toJsonObjectForAction(INativeAd ad, String event, String placementId) {
        if (ad == null) {
            return null;
        }
        try {
            // The permission check runs once per ad, so the config is consulted once for every
            // element of the list.
            if (("VIEW".equals(event) || "CLICK".equals(event))
                    && AdConfigManager.isReportPermitted(placementId)){
                JSONObject json = new JSONObject();
                putStringIfPresent(json, "title", ad.getAdTitle());
                putStringIfPresent(json, "body", ad.getAdBody());
                putStringIfPresent(json, "iconImg", ad.getAdIconUrl());
                // 封装 image list
                JSONArray urls = new JSONArray();
                String imageUrl = ad.getAdCoverImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    urls.put(imageUrl);
                }
                json.put("imageUrl", urls);
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skips a null object, an empty key or a null value. A JSONException is printed, and the key
     * is left unset.
     */
    private static void putLongIfPresent(JSONObject json, String key, Long value) {
        if (json == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty strings count as absent, just like null, so no key is ever given "" as its value.
     */
    private static void putStringIfPresent(JSONObject json, String key, String value) {
        if (json == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
