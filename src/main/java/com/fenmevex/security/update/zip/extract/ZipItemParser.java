/*
 * Parses the JSON index into ZipItem records. parse clears the previous list, reads the top-level
 * ver field, and walks the data array, adding one ZipItem per entry with every field defaulting to
 * an empty string. getItems returns the live list, so a later parse replaces what a caller holds.
 */
package com.fenmevex.security.update.zip.extract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZipItemParser {
    public class ZipItem {
        public String version = null;
        public String url = null;
        public String allowType = null;
        public String id = null;
        public String name = null;
        public String validate = null;
        /**
         * Passed to ZipUpdater as the expected checksum; logItem leaves it out.
         */
        public String md5 = null;

        public void logItem() {
            ZipLog
                    .getInstance().logToConsole(
                            "version=" + version + "&msUrl=" + url
                                    + "&msAllowType=" + allowType + "&msId="
                                    + id + "&msName=" + name + "&msValidate="
                                    + validate);
        }
    }

    private ArrayList<ZipItem> items = new ArrayList<ZipItem>();

    private String version = null;

    private String getVersion() {
        return version;
    }

    public ArrayList<ZipItem> getItems() {
        return items;
    }

    private void parseItem(JSONObject oItem) {
        ZipItem item = new ZipItem();

        item.name = oItem.optString("name", "");
        item.version = oItem.optString("ver", "");
        item.id = oItem.optString("id", "");
        item.url = oItem.optString("url", "");
        item.allowType = oItem.optString("allow", "");
        item.validate = oItem.optString("validate", "");
        item.md5 = oItem.optString("md5", "");

        items.add(item);
        item.logItem();
    }

    public boolean parse(String t) {
        boolean result = false;
        // The list is cleared first, so a failed parse leaves only the items added before the
        // error.
        items.clear();
        try {
            JSONObject oJson = new JSONObject(t);
            // Example: {"ver":"3","data":[{"id":"a"}]} gives version 3 and one item with id a and
            // an empty url.
            version = oJson.optString("ver", "");

            ZipLog.getInstance().logToConsole("version = " + version);

            JSONArray oEntry = oJson.optJSONArray("data");
            // A missing data array yields null, and a non-object entry yields a null item; either
            // one throws, so parse returns false.
            int count = oEntry.length();
            for (int i = 0; i < count; ++i) {
                parseItem(oEntry.optJSONObject(i));
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
