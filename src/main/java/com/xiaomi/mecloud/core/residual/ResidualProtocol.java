/*
 * Builds the binary request for a batch of scan results and writes the reply back onto those
 * results as page data. buildPacket lays out a fixed header plus one fixed-size entry per item,
 * XORs it with a key and stamps a CRC32. decodeAndApply XORs the reply with a key and parses its
 * JSON into a ParseResult. applyResponse then pairs the parsed pages with the given items purely
 * by iteration position.
 */
package com.xiaomi.mecloud.core.residual;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.xiaomi.mecloud.core.util.ByteUtils;
import com.xiaomi.mecloud.core.util.ListUtils;
import com.xiaomi.mecloud.CloudQuery.CleanTask;
import com.xiaomi.mecloud.CloudQuery.PageInfo;
import com.xiaomi.mecloud.CloudQuery.ScanResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResidualProtocol {

    /**
     * Number of bytes each item's name is given in the packet.
     */
    public static final int entrySize = 16;
    /**
     * Offset of the count byte: 2 length + 4 CRC + 2 version + 4 reserved + 6 mac + 16 operationId
     * = 34.
     */
    public static final int countOffset = 34;

    public static class ParseResult {

        public int status; // 0是成功, -1 解析失败, -2 JSON里有e
        public String error; // 如果解析出e, 把e字段本身解析出来
        Collection items; // 后续合并items到ScanResult的page字段
    }

    public static byte[] buildPacket(Collection list, short version, int reserved, byte[] macBuf, byte[] operationId, byte[] crcKey) {

        // A missing input, or a buffer shorter than the bytes copied below, makes the method
        // return null instead of throwing.
        if (list == null || list.isEmpty() ||
                macBuf == null || macBuf.length < 6 ||
                operationId == null || operationId.length < 16 ||
                crcKey == null || crcKey.length < 1) {
            return null;
        }

        // 1. 数量只占一个字节, 最多255项
        int count = list.size();
        if (count > 255) {
            return null;
        }
        // For 2 items the packet is 34 + 1 + 2 * 16 = 67 bytes; the length is stored as a short.
        int packetLength = countOffset + 1 + (count * entrySize);
        byte[] packet = new byte[packetLength];
        int offset;

        // 2. 写入头部(长度, 版本, reserved, mac, operationId, 数量)和各项, 从第8字节起用key异或
        ByteUtils.shortToBytesInto((short)packetLength, packet, 0);
        ByteUtils.shortToBytesInto(version, packet, 6);
        ByteUtils.intToBytesInto(reserved, packet, 8);
        offset = 12;
        System.arraycopy(macBuf, 0, packet, offset, 6);
        offset += 6;
        System.arraycopy(operationId, 0, packet, offset, 16);
        offset += 16;
        packet[34] = (byte)count;
        offset += 1;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Every element must be a ScanResult whose payload is a ResidualModels.NameHolder, or
            // the casts throw.
            ResidualModels.NameHolder nameHolder = (ResidualModels.NameHolder)((ScanResult)it.next()).payload;
            ByteUtils.hexToBytesInto(nameHolder.name, packet, offset, entrySize);
            offset += entrySize;
        }
        // Bytes 0 to 7 (length, CRC slot, version) stay in the clear; everything from the reserved
        // field onward is XORed.
        ByteUtils.xorBytes(packet, 8, packet.length - 8, crcKey);

        // 3. 从第6字节起加上key计算crc32, 写到第2字节
        java.util.zip.CRC32 crcMaker = new java.util.zip.CRC32();
        // The CRC is taken after the XOR. It covers the XORed bytes from offset 6, followed by the
        // key, so swapping the two steps would change the checksum.
        crcMaker.update(packet, 6, packet.length - 6);
        crcMaker.update(crcKey);
        ByteUtils.intToBytesInto((int)crcMaker.getValue(), packet, 2);

        return packet;
    }

    public static String decodeText(byte[] response, byte[] key) {

        if (response == null) {
            return null;
        }

        // The key is applied across the whole response array before the bytes are read as UTF-8.
        ByteUtils.xorBytes(response, 0, response.length, key);
        String jsonString = null;
        try {
            jsonString = new String(response, "utf-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        return jsonString;
    }

    public static ParseResult parseResponse(String text) {

        ParseResult parseResult = new ParseResult();

        // Starts at -1, so empty text, bad JSON, or an object with neither "e" nor "s" all report
        // failure.
        parseResult.status = -1;
        if (TextUtils.isEmpty(text)) {
            return parseResult;
        }

        try {

            JSONObject jsonObject = new JSONObject(text);
            if (jsonObject.has("e")) {
                parseResult.status = -2;
                parseResult.error = jsonObject.getString("e");
            } else if (jsonObject.has("s")) {
                JSONArray jsonList = jsonObject.getJSONArray("s");
                if (jsonList != null) {
                    int size = jsonList.length();
                    ArrayList collection = new ArrayList(size);
                    for (int i = 0; i < size; i++) {

                        PageInfo page = new PageInfo();
                        JSONObject header = jsonList.getJSONObject(i);
                        if (header.has("i")) {
                            page.index = header.getInt("i");
                        }
                        ArrayList items = null;
                        if (header.has("d")) {
                            items = ListUtils.parseJsonArray(header.getString("d"));
                            if (items != null && !items.isEmpty()) {
                                page.items = new ArrayList(items.size());
                                Iterator it = items.iterator();
                                while (it.hasNext()) {
                                    CleanTask t = new CleanTask();
                                    t.label = (String)it.next();
                                    page.items.add(t);
                                }
                            }
                        }
                        // Pages with no "d" entries get count 1; the others get count 3.
                        if (items == null || items.isEmpty()) {
                            page.count = 1;
                        } else {
                            page.count = 3;
                        }
                        collection.add(page);
                    }

                    parseResult.items = collection;
                    parseResult.status = 0;
                }
            }

            return parseResult;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parseResult;
    }

    // 校验结果/加载ScanResult从集合
    static private void mergeEntry(ScanResult result, PageInfo proto) {

        // Overwrites the paging fields on every merge. A result with no page takes the parsed page
        // object itself. Otherwise the index and count are copied and the items appended.
        result.pageIndex = 0;
        result.cached = false;
        result.pageSize = 1;
        if (result.page == null) {
            result.page = proto;
        } else {
            result.page.index = proto.index; // int, 不检查null
            result.page.count = proto.count; // int, 不检查null
            if (result.page.items == null) {
                result.page.items = proto.items;
            } else if (proto.items != null){
                result.page.items.addAll(proto.items);
            }
        }
    }

    public static boolean applyResponse(ParseResult parseResult, Collection list) {

        if (list == null) {
            return false;
        }

        // parseResult must be non-null; only a null list makes this return false.
        Collection collection = parseResult.items;
        Iterator cnIt = null;
        if (collection != null) {
            cnIt = collection.iterator();
        }
        Iterator itemIt = list.iterator();
        while (itemIt.hasNext()) {
            ScanResult item = (ScanResult)itemIt.next();
            // Without parsed pages, every item gets the status code, or -101 if the status is 0.
            if (parseResult.items == null) {
                if (parseResult.status != 0) {
                    item.pageIndex = parseResult.status;
                } else {
                    item.pageIndex = -101;
                }
            } else {
                // Pages pair with items by position: extra items get -110 and extra pages are
                // ignored.
                if (cnIt != null && cnIt.hasNext()) {
                    mergeEntry(item, (PageInfo)cnIt.next());
                } else {
                    item.pageIndex = -110;
                }
            }
        }
        return true;
    }

    public static boolean decodeAndApply(byte[] response, byte[] key, Collection list) {

        String text = decodeText(response, key);
        ParseResult parseResult = parseResponse(text);
        return applyResponse(parseResult, list);
    }
}
