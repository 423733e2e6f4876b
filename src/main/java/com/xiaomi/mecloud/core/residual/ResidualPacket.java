/*
 * Builds the binary query packet for residual entries and reads the server's reply. encode writes
 * a 34-byte header, a count byte and 16 bytes per entry, XORs everything from offset 8 on with the
 * key, then stores a CRC32 at offset 2. For the reply, decryptToString XORs the buffer in place
 * and reads it as UTF-8. parseResult turns the JSON into QueryStates, and applyResults matches
 * them to the items by position; decodeAndApply runs the three in order.
 */
package com.xiaomi.mecloud.core.residual;

import android.text.TextUtils;

import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.core.util.ByteUtils;
import com.xiaomi.mecloud.core.util.ListUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResidualPacket
{	
	/**
	 * Size 2 + CRC 4 + flags 2 + client id 4 + mac 6 + terminal id 16 gives 34; the entry count
	 * byte at offset 34 is not included.
	 */
	public static final int HEADER_SIZE = 2+ 4 + 2 + 4 + 6 + 16;	// 34
	public static final int ENTRY_SIZE = 16;
	
	public static byte[] encode(
			Collection<CloudQuery.CleanItem<ResidualModels.Entry>> items,
			short flags, 
			int clientId, 
			byte[] mac,
			byte[] terminalId,
			byte[] cryptKey)
	{
		// Any missing or too-short input returns null; bytes of mac beyond 6 and of terminalId
		// beyond 16 are ignored.
		if (items == null || items.isEmpty() || mac == null || mac.length < 6 || terminalId == null || terminalId.length < 16 || cryptKey == null || cryptKey.length < 1) {
			return null;
		}
		
		final int entryCount = items.size();
		// The count goes into a single byte, so more than 255 items is refused rather than
		// wrapped; 255 entries give 34 + 1 + 4080 = 4115 bytes, which still fits the short size
		// field.
		if (entryCount > 0xFF) {
			return null;
		}

		// header, one entry count byte, then the entries
		final int fullSize = HEADER_SIZE + 1 + entryCount * ENTRY_SIZE;
		// Bytes 2 to 5 stay zero until the CRC is written at the end.
		byte[] packet = new byte[fullSize];

		// size
		ByteUtils.shortToBytesInto((short) fullSize, packet, 0);
		// flags
		ByteUtils.shortToBytesInto(flags, packet, 6);
		// client id
		ByteUtils.intToBytesInto(clientId, packet, 8);
		// mac
		System.arraycopy(mac, 0, packet, 12, 6);
		// terminal id
		System.arraycopy(terminalId, 0, packet, 18, 16);				
		// entry count
		packet[34] = (byte) entryCount;
		
		// Entries start right after the count byte; with two items, fullSize is 67 and the entries
		// sit at 35 and 51.
		int dstPos = HEADER_SIZE + 1;
		for (CloudQuery.CleanItem<ResidualModels.Entry> item : items) {
			// Each item's target.value is read as hex into exactly 16 bytes; an item with a null
			// target throws here.
			ByteUtils.hexToBytesInto(item.target.value, packet, dstPos, 16);
			dstPos += ENTRY_SIZE;
		}
		
		// encrypt from the client id to the end
		ByteUtils.xorBytes(packet, 8, fullSize - 8, cryptKey);
		
		// crc over everything from the flags on, then the key
		CRC32 crc32 = new CRC32();
		// The CRC runs after encryption, so it covers the plain flags and the encrypted bytes from
		// offset 8 on. It skips the size and CRC fields themselves, and the key is fed in after
		// them.
		crc32.update(packet, 6, fullSize - 6);
		crc32.update(cryptKey);
		// Offsets 2 to 5 lie outside the checksummed range, so writing the CRC there does not
		// change it.
		ByteUtils.intToBytesInto((int) crc32.getValue(), packet, 2);
		
		return packet;
	}
    
	
	/**
	 * Class containing packet parse result.
	 */
	public static class ParseResult {
		/**
		 * Parse status: 0 on success, negative on error.
		 */
		public int status;
		/**
		 * Error message sent by the server, null otherwise.
		 */
		public String error;
		
    	/**
    	 * Set only when status ends at 0; otherwise it stays null.
    	 */
    	Collection<CloudQuery.QueryState> items;
    }
	
	/**
	 * Status starts at -1 and stays there on empty or malformed JSON, or when the root has neither
	 * "e" nor "s". It becomes -2 with the server's message when "e" is present, and 0 only once
	 * every state in "s" has been read.
	 */
	public static ParseResult parseResult(String json) {
		ParseResult result = new ParseResult();
		result.status = -1;
		if (TextUtils.isEmpty(json)) {
			return result;
		}
		try {
			JSONObject root = new JSONObject(json);
			if (root.has("e")) {
				result.status = -2;
				result.error = root.getString("e");
			} else if (root.has("s")) {
				JSONArray stateArray = root.getJSONArray("s");
				if (stateArray != null) {
					int ItemCount = stateArray.length();
					Collection<CloudQuery.QueryState> items = new ArrayList<CloudQuery.QueryState>(ItemCount);
					for (int i = 0; i < ItemCount; i++) {
						CloudQuery.QueryState item = new CloudQuery.QueryState();
						item.info = new CloudQuery.ItemInfo();
						
						JSONObject state = stateArray.getJSONObject(i);
						// Every key is optional; a missing key leaves that QueryState field at its
						// default.
						if (state.has("r")) {
							item.state = state.getInt("r");
						}
						if (state.has("c")) {
							item.current = state.getInt("c");
						}
						if (state.has("m")) {
							item.retries = state.getInt("m");
						}
						if (state.has("f")) {
							item.code = state.getInt("f");
						}
						if (state.has("i")) {
							item.total = state.getInt("i");
						}
						if (state.has("n")) {
							item.info.title = state.getString("n");
						}
						if (state.has("a")) {
							item.info.iconUrl = state.getString("a");
						}
						if (state.has("de")) {
							item.info.summary = state.getString("de");
						}
						
						if (state.has("p")) {
							// p, d and x arrive as strings that hold JSON arrays, so ListUtils
							// parses them a second time.
							String str = state.getString("p");
							item.pending = ListUtils.parseJsonArray(str);
						}
						if (state.has("d")) {
							String str = state.getString("d");
							item.failed = ListUtils.parseJsonArray(str);
						}
						if (state.has("x")) {
							String str = state.getString("x");
							item.done = ListUtils.parseJsonArray(str);
						}
						
						items.add(item);						
					};
					
					// Items are assigned only after the loop, so a JSONException part way through
					// leaves items null and status -1.
					result.items = items;
					result.status = 0;
				} // if (states)
			} // if else
    
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * result is dereferenced without a check, so it must not be null. When result has no items,
	 * every entry gets the status as its size, or -101 if the status is 0. Otherwise states are
	 * matched to entries by position: surplus entries get -110 and surplus states are ignored.
	 */
	public static boolean applyResults(ParseResult result, Collection<CloudQuery.CleanItem<ResidualModels.Entry>> outItems) {
		if (outItems == null) {
			return false;
		}
		
		// We got through items and match them with retrieved results.
		// Fine-grained status is applied, otherwise generic error applied.
		
		Iterator<CloudQuery.QueryState> i = null;
		if (result.items != null) {
			i = result.items.iterator();
		}
			
		for (CloudQuery.CleanItem<ResidualModels.Entry> entry : outItems) {
			if (result.items == null) {
				if (result.status != 0) {
					entry.size = result.status;
				} else {
					entry.size = -101;
				}
				
				continue;
			}
				
			if (i == null || !i.hasNext()) {
				entry.size = -110;
				
				continue;
			}
						
			// A matched entry gets size 0 and its state as category, and is marked unselected with
			// flags 1.
			entry.size = 0;
			entry.category = i.next();
			entry.selected = false;
			entry.flags = 1;
		}
		
		return true;
	}

	/**
	 * A null packet gives a null string, which parseResult turns into status -1, so every item
	 * ends with size -1.
	 */
	public static boolean decodeAndApply(byte[] packet, byte[] cryptKey, Collection<CloudQuery.CleanItem<ResidualModels.Entry>> items) {		
		String json = decryptToString(packet, cryptKey);		
		ParseResult result = parseResult(json); 
		return applyResults(result, items);
	}

	public static String decryptToString(byte[] packet, byte[] cryptKey) {
		if(packet == null)
			return null;
		// The XOR below overwrites the caller's packet array with the decrypted bytes.
		int fullSize = packet.length;
		
		// decrypt
		ByteUtils.xorBytes(packet, 0, fullSize, cryptKey);

		String json = null;
		try {
			// UTF-8 is always supported by Java, so json is null only when the packet itself is
			// null.
			json = new String(packet, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
}
