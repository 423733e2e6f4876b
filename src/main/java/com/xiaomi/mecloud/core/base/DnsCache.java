/*
 * Resolves host names to IP address strings and keeps each result in a per-instance map with a
 * timestamp, so lookupHost calls the blocking resolver again only when an entry is missing, empty
 * or five minutes old.
 */
package com.xiaomi.mecloud.core.base;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class DnsCache {

    private class CacheEntry {
        public String address;
        public long timestamp;

        CacheEntry(String addr) {
            address = addr;
            timestamp = System.currentTimeMillis();
        }
    }

    private static final long CACHE_TTL_MS = 300000; // 5 minutes

    private HashMap cache = new HashMap<String, CacheEntry>();

    /**
     * Blocks on InetAddress.getByName; on UnknownHostException it returns the fixed "Unknown Host"
     * text, which lookupHost then caches like any address.
     */
    public static String resolveHost(String host) {
        String address = "Unknown Host";
        try {
            InetAddress addr = InetAddress.getByName(host);
            if (addr != null)
                address = addr.getHostAddress();
        } catch (UnknownHostException e) {
        }
        return address;
    }

    public String lookupHost(String host) {
        String address = null;
        if (!TextUtils.isEmpty(host)) {
            if (!cache.isEmpty()) {
                CacheEntry cacheEntry = (CacheEntry) cache.get(host);
                if (cacheEntry != null) {
                    long now = System.currentTimeMillis();
                    // TTL reached ?
                    if (now - cacheEntry.timestamp < CACHE_TTL_MS) {
                        address = cacheEntry.address;
                    } else {
                        // Resolve
                        cacheEntry.address = address = resolveHost(host);
                        cacheEntry.timestamp = now;
                    }
                }
            }
            // Reached when there is no entry or its address is empty; a null or empty host skips
            // all of this and returns null.
            if (TextUtils.isEmpty(address)) {
                address = resolveHost(host);
                cache.put(host, new CacheEntry(address));
            }
        }
        return address;
    }
}
