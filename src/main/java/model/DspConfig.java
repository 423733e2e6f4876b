/*
 * Parses the DSP config JSON into one PlaceConfig per ad position, keyed by tagId, with a list of
 * Items built per dsp entry. Parsing is all-or-nothing: any missing required field or malformed
 * entry makes parse log and return null. The static helpers extractConfig and isValid pick the
 * config text out of a config list and check it.
 */
package model;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad placements of the DSP config (config type "1"), each with its dsp list. The JSON is
 * {"adPositions":[{"tagId":..., "dsps":[{"dsp":"mi_1", "placementId":..., ...}], ...}]}; the
 * assets' GLOBAL_CLEAN_C3S-default-config.json is one.
 */
public class DspConfig {
    /**
     * Keyed by tagId. Positions sharing a tagId overwrite, so the later one wins.
     */
    private final Map<String, PlaceConfig> places = new HashMap<>();

    public static class PlaceConfig {
        public String placeId;
        public String bucketId;
        public String dcid;
        public int dataPeriod;
        public int slideInterval;
        public int reqSize;
        public int retryCount;
        public int placeLimit;
        public int option;
        public int impSize;
        public int removeImpression;
        public int viewType;
        public int refreshMode;
        public int refreshSwitch;
        public String extraInfo;
        public String dropDspInfo;
        public boolean stopBid;
        public boolean closed;
        public boolean carousel;
        public boolean smartDrop;
        public boolean multiLoad;
        /**
         * Starts empty, so ads is never null after construction. getAds returns this same live
         * list.
         */
        public List<Item> ads = new ArrayList<>();

        public List<Item> getAds() {
            return ads;
        }
    }

    public Map<String, PlaceConfig> getPlaces() {
        return places;
    }

    /** Null for text that is not a DSP config. */
    public static DspConfig parse(String json) {
        try {
            // Throws unless the text is a JSON object with an adPositions array, and the catch
            // below turns that into null.
            JSONArray positions = new JSONObject(json).getJSONArray("adPositions");
            DspConfig config = new DspConfig();
            for (int i = 0; i < positions.length(); i++) {
                PlaceConfig place = parsePlace(positions.getJSONObject(i));
                config.places.put(place.placeId, place);
            }
            return config;
        } catch (Exception e) {
            MLog.e("DspConfig", "parse error", e);
            return null;
        }
    }

    private static PlaceConfig parsePlace(JSONObject o) throws Exception {
        PlaceConfig p = new PlaceConfig();
        // tagId is required; getString throws when it is missing, failing the whole parse.
        p.placeId = o.getString("tagId");
        p.bucketId = o.optString("bucketId");
        p.dcid = o.optString("dcid");
        p.dataPeriod = o.optInt("dataPeriod");
        p.slideInterval = o.optInt("slideInterval");
        // Missing fields fall back to 0, "" or false, except reqSize and impSize, which default to
        // 1, and stopBid, which defaults to true.
        p.reqSize = o.optInt("reqSize", 1);
        p.retryCount = o.optInt("retryCount");
        p.placeLimit = o.optInt("placeLimit");
        p.option = o.optInt("option");
        p.impSize = o.optInt("impSize", 1);
        p.removeImpression = o.optInt("removeImpression");
        p.viewType = o.optInt("viewType");
        p.refreshMode = o.optInt("refreshMode");
        p.refreshSwitch = o.optInt("refreshSwitch");
        p.extraInfo = o.optString("extraInfo");
        p.dropDspInfo = o.optString("dropDspInfo");
        p.stopBid = o.optBoolean("stopBid", true);
        p.closed = o.optBoolean("closed");
        p.carousel = o.optBoolean("carousel");
        p.smartDrop = o.optBoolean("smartDrop");
        p.multiLoad = o.optBoolean("multiLoad");
        JSONArray dsps = o.optJSONArray("dsps");
        // A place without a dsps array gets an empty ads list.
        for (int i = 0; dsps != null && i < dsps.length(); i++) {
            p.ads.add(parseDsp(p, dsps.getJSONObject(i)));
        }
        return p;
    }

    /**
     * One dsp as the loaders read it: url is the dsp key (its prefix names the adapter), subtitle
     * the tag id, description the network's placement id, score the weight, width the timeout,
     * height the ads count, enabled "closed", a bidder is not visible and has count 1, depth 1
     * is a dynamic floor.
     */
    private static Item parseDsp(PlaceConfig place, JSONObject d) throws Exception {
        // Only "dsp" is required. Example: {"dsp":"mi_1"} alone gives score 1.0, width 8000,
        // height 1, selected false, priority -1, visible true and count 0. Title and icon repeat
        // the place's dcid and bucketId for every dsp of that place.
        boolean bid = d.optBoolean("bid");
        return new Item.ItemBuilder()
                .setUrl(d.getString("dsp"))
                .setSubtitle(place.placeId)
                .setDescription(d.optString("placementId"))
                .setScore(d.optDouble("weight", 1))
                .setWidth(d.optInt("timeout", 8000))
                .setHeight(d.optInt("adsCount", 1))
                .setSelected(d.has("adsCount"))
                .setPriority(d.optInt("parallel", -1))
                .setTitle(place.dcid)
                .setIcon(place.bucketId)
                .setOffset(d.optInt("async"))
                .setEnabled(d.optBoolean("closed"))
                .setVisible(!bid)
                .setCount(bid ? 1 : 0)
                .setDepth(d.optBoolean("dynamicFloor") ? 1 : 0)
                .setLabel(d.optString("extra"))
                .setScale(d.optDouble("price", 0))
                .setSize(d.optInt("priceType"))
                .setCaption(d.optString("currency"))
                .build();
    }

    /** The "app" of the entry whose "ct" is "1", or "". */
    public static String extractConfig(String jsonArrayStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The first entry whose ct is "1" wins. If an entry lacks ct or app, getString
                // throws and ends the search, so the result is "".
                if ("1".equals(jsonObject.getString("ct"))) {
                    return jsonObject.getString("app");
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static boolean isValid(String json) {
        // Null or empty text is rejected without parsing. Other text is fully parsed just to test
        // it, and parse logs any failure.
        return !TextUtils.isEmpty(json) && parse(json) != null;
    }
}
