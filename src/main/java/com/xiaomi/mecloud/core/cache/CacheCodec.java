/*
 * Encodes a batch of cache lookup requests into a binary packet and turns the reply back into
 * results for each request. encodePackets reads the pkg of each request's CacheEntryData extra.
 * The reply bytes pass through decodeToString, parseResponse and applyResponse, or through
 * decodeAndApply for all three. applyResponse pairs reply items with requests by position, and
 * parseEntries fills one of four entry lists per reply key.
 */
package com.xiaomi.mecloud.core.cache;

import android.text.TextUtils;

import com.xiaomi.mecloud.LocalQuery;
import com.xiaomi.mecloud.core.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheCodec {
    public static final int HEADER_SIZE = 16;
    public static final int PACKET_TYPE = 34;

    /**
     * status is 0 when items were parsed, -2 when the reply held an error message, and -1 for
     * empty or unparsable text.
     */
    public static class ParsedResponse {
        public String errorMessage;
        Collection items;
        public int status;
    }

    /**
     * One reply slot: the page result and the entry lists that applyResponse moves onto the
     * matching request.
     */
    static class ResponseItem {
        public CacheEntryData entry;
        public LocalQuery.LocalPage page;

        ResponseItem() {
        }
    }

    /**
     * Returns null unless there is at least one request, deviceId has at least 6 bytes, ivKey at
     * least 16 and encryptKey at least 1. Only the first 6 and 16 bytes are copied.
     */
    public static byte[] encodePackets(Collection requests, short type, int count, byte[] deviceId, byte[] ivKey, byte[] encryptKey) {
        if (requests == null || requests.isEmpty() || deviceId == null || deviceId.length < 6 || ivKey == null || ivKey.length < 16 || encryptKey == null || encryptKey.length < 1) {
            return null;
        }
        int size = requests.size();
        // The entry count fits in the single byte at offset 34, so more than 255 requests can't be
        // encoded. At 255 the length is 4115, which still fits the short at offset 0. Two requests
        // give 2*16+35 = 67 bytes.
        if (size > 255) {
            return null;
        }
        // Layout: length(0), crc(2), type(6), count(8), device id(12), iv(18), entry count(34), 16-byte entries from 35
        short off = (short) ((size * 16) + 34 + 1);
        byte[] buffer = new byte[off];
        ByteUtils.shortToBytesInto(off, buffer, 0);
        ByteUtils.shortToBytesInto(type, buffer, 6);
        ByteUtils.intToBytesInto(count, buffer, 8);
        System.arraycopy(deviceId, 0, buffer, 12, 6);
        System.arraycopy(ivKey, 0, buffer, 18, 16);
        int off2 = 34 + 1;
        buffer[34] = (byte) size;
        Iterator it = requests.iterator();
        while (it.hasNext()) {
            // Each request's extra must be a CacheEntryData or the cast throws. Its pkg goes
            // through ByteUtils.hexToBytesInto into a 16-byte slot.
            CacheEntryData d = (CacheEntryData) ((LocalQuery.LocalRequest) it.next()).extra;
            ByteUtils.hexToBytesInto(d.pkg, buffer, off2, 16);
            off2 += 16;
        }
        // Everything from offset 8 on goes through xorBytes with encryptKey, while the length and
        // type stay plain.
        ByteUtils.xorBytes(buffer, 8, off - 8, encryptKey);
        // The CRC is computed last, over the transformed bytes from offset 6 plus the key. Its own
        // slot at offsets 2 to 5 lies outside that range.
        CRC32 crcer = new CRC32();
        crcer.update(buffer, 6, off - 6);
        crcer.update(encryptKey);
        ByteUtils.intToBytesInto((int) crcer.getValue(), buffer, 2);
        return buffer;
    }

    /**
     * Null input gives null, which parseResponse reports as status -1.
     */
    public static String decodeToString(byte[] data, byte[] hash) {
        if (data == null) {
            return null;
        }
        ByteUtils.xorBytes(data, 0, data.length, hash);
        try {
            return new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An "e" key wins over "s" and yields status -2 with its message. With neither key, or on any
     * JSONException, status stays -1 and items stays null, so a failure partway through "s" drops
     * every item.
     */
    public static ParsedResponse parseResponse(String jsonString) {
        ParsedResponse result = new ParsedResponse();
        result.status = -1;
        if (TextUtils.isEmpty(jsonString)) {
            return result;
        }
        try {
            JSONObject defineObject = new JSONObject(jsonString);
            if (defineObject.has("e")) {
                result.status = -2;
                result.errorMessage = defineObject.getString("e");
            } else if (defineObject.has("s")) {
                JSONArray responseArray = defineObject.getJSONArray("s");
                if (responseArray != null) {
                    int arrayLength = responseArray.length();
                    ArrayList responseItems = new ArrayList(arrayLength);
                    for (int j = 0; j < arrayLength; j++) {
                        ResponseItem item = new ResponseItem();
                        item.page = new LocalQuery.LocalPage();
                        item.entry = new CacheEntryData();
                        JSONObject objectItem = responseArray.getJSONObject(j);
                        // An "i" of 0 marks a slot with no data: offset becomes 1 and no entry
                        // keys are read.
                        if (objectItem.has("i")) {
                            item.page.limit = objectItem.getInt("i");
                            if (item.page.limit == 0) {
                                item.page.offset = 1;
                                responseItems.add(item);
                                continue;
                            }
                        }
                        // Sums the array lengths of the four keys, and offset becomes 3 if the sum
                        // is positive, else 1. For example, "d" with 2 entries plus "fr" with 1
                        // gives 3, so offset is 3.
                        int countAll = 0;
                        if (objectItem.has("d")) {
                            countAll = 0 + parseEntries(item.entry, objectItem, "d", false, false);
                        }
                        if (objectItem.has("f")) {
                            countAll += parseEntries(item.entry, objectItem, "f", false, true);
                        }
                        if (objectItem.has("dr")) {
                            countAll += parseEntries(item.entry, objectItem, "dr", true, true);
                        }
                        if (objectItem.has("fr")) {
                            countAll += parseEntries(item.entry, objectItem, "fr", true, false);
                        }
                        LocalQuery.LocalPage localPage = item.page;
                        localPage.offset = countAll > 0 ? 3 : 1;
                        responseItems.add(item);
                    }
                    result.items = responseItems;
                    result.status = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps each key to a list: "d" to dirs, "f" to files, "dr" to redirs and "fr" to refiles. A
     * non-empty array replaces that list. An empty array leaves the list as it was and returns 0.
     */
    private static int parseEntries(CacheEntryData data, JSONObject defineObject, String key, boolean redirect, boolean isFile) throws JSONException {
        JSONArray responseArray = defineObject.getJSONArray(key);
        if (responseArray == null) {
            return 0;
        }
        int arrayLength = responseArray.length();
        if (arrayLength == 0) {
            return 0;
        }
        if (isFile) {
            if (redirect) {
                data.redirs = new ArrayList(responseArray.length());
            } else {
                data.files = new ArrayList(responseArray.length());
            }
        } else if (redirect) {
            data.refiles = new ArrayList(responseArray.length());
        } else {
            data.dirs = new ArrayList(responseArray.length());
        }
        for (int i = 0; i < responseArray.length(); i++) {
            LocalQuery.LocalEntry instance = new LocalQuery.LocalEntry();
            // An object missing any of "o", "c", "t", "p", "i", "f", "m" or "k" is skipped. "v"
            // defaults to 0.
            try {
                JSONObject obj = responseArray.optJSONObject(i);
                instance.privacyType = obj.optInt("v", 0);
                instance.score = obj.getInt("o");
                instance.flags = obj.getInt("c");
                instance.cleanType = obj.getInt("t");
                instance.path = obj.getString("p");
                instance.signId = obj.getString("i");
                instance.checkCount = obj.getInt("f");
                instance.hits = obj.getInt("m");
                instance.sequence = obj.getInt("k");
                if (isFile) {
                    if (redirect) {
                        data.redirs.add(instance);
                    } else {
                        data.files.add(instance);
                    }
                } else if (redirect) {
                    data.refiles.add(instance);
                } else {
                    data.dirs.add(instance);
                }
            } catch (JSONException e) {
            }
        }
        // The count includes skipped objects.
        return responseArray.length();
    }

    /**
     * Returns false only for a null requests collection. Items are matched to requests by
     * iteration order, so with three requests and two items the third request gets pageIndex -110.
     */
    public static boolean applyResponse(ParsedResponse response, Collection requests) {
        Iterator items;
        if (requests == null) {
            return false;
        }
        if (response.items != null) {
            items = response.items.iterator();
        } else {
            items = null;
        }
        Iterator it = requests.iterator();
        while (it.hasNext()) {
            LocalQuery.LocalRequest request = (LocalQuery.LocalRequest) it.next();
            // Without items, every request takes the status as its pageIndex, or -101 when status
            // is 0.
            if (response.items == null) {
                if (response.status == 0) {
                    request.pageIndex = -101;
                } else {
                    request.pageIndex = response.status;
                }
            } else if (items == null || !items.hasNext()) {
                request.pageIndex = -110;
            } else {
                request.pageIndex = 0;
                ResponseItem res = (ResponseItem) items.next();
                request.page = res.page;
                // The new entry copies the pkg of the current extra before replacing it, so the
                // request keeps its package key.
                CacheEntryData d = (CacheEntryData) request.extra;
                res.entry.pkg = d.pkg;
                request.extra = res.entry;
                request.forced = false;
                request.pageSize = 1;
            }
        }
        return true;
    }

    public static boolean decodeAndApply(byte[] data, byte[] hash, Collection requests) {
        return applyResponse(parseResponse(decodeToString(data, hash)), requests);
    }
}
