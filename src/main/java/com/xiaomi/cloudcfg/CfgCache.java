/*
 * Holds cloud config values in memory as a two-level map from section name (type) to a map of key
 * to string value, behind one lazily created instance. putValue stores entries after converting
 * escaped line breaks, and getValue reads them. Both hold the same lock, so a read never sees a
 * section map while it is being added. A ConfigData object is kept alongside and is set and read
 * without that lock.
 */
package com.xiaomi.cloudcfg;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenmevex.security.update.ConfigData;

import java.util.Map;

public class CfgCache {
    private static CfgCache instance = null;
    /**
     * Outer map from section name to an ArrayMap of key to value; a section map is created on its
     * first put and removed only by clear.
     */
    private ArrayMap cache = new ArrayMap();
    private ConfigData config = null;
    private final Object lock = new Object();

    CfgCache() {
    }

    public static synchronized CfgCache getInstance() {
        CfgCache cfgCache;
        synchronized (CfgCache.class) {
            if (instance == null) {
                instance = new CfgCache();
            }
            cfgCache = instance;
        }
        return cfgCache;
    }

    public void clear() {
        this.cache.clear();
    }

    public ConfigData getConfig() {
        return this.config;
    }

    public void putValue(String type, String key, String value) {
        // A null or empty section, key or value is dropped silently; storing a key that already
        // exists overwrites the earlier value.
        if (!isEmpty(type) && !isEmpty(key) && !isEmpty(value)) {
            String unescaped = LineUtil.unescapeNewlines(value);
            synchronized (this.lock) {
                Map map;
                if (this.cache.containsKey(type)) {
                    map = (Map) this.cache.get(type);
                } else {
                    map = new ArrayMap();
                    this.cache.put(type, map);
                }
                if (map != null) {
                    map.put(key, unescaped);
                }
            }
        }
    }

    private boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    public String getValue(String type, String key, String defaultValue) {
        String str;
        synchronized (this.lock) {
            // e.g. getValue("cfg_info", "cfg_version", "x") returns "x" until putValue has stored
            // that pair; an empty section or key always yields the default.
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(key)) {
                str = defaultValue;
            } else if (this.cache.containsKey(type)) {
                Map typeGroup = (Map) this.cache.get(type);
                if (typeGroup.containsKey(key)) {
                    str = (String) typeGroup.get(key);
                } else {
                    str = defaultValue;
                }
            } else {
                str = defaultValue;
            }
        }
        return str;
    }

    public void setConfig(ConfigData config) {
        this.config = config;
    }
}
