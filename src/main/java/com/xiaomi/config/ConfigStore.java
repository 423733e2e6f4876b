/*
 * Loads the "cfg" asset into a ConfigData and serves section key lists, single values and a text
 * dump from it. Every public accessor goes through loadConfig, which returns the softly cached
 * ConfigData, or rereads the asset when the cache was never filled or the garbage collector has
 * cleared it. getValue and dumpConfig lock on the singleton, while getSection calls loadConfig
 * without a lock. When the context or asset manager is missing, or ConfigData.load returns false,
 * loadConfig gives null and every accessor passes that on.
 */
package com.xiaomi.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.ConfigData;
import com.fenmevex.security.update.UpdateManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.Collection;

public class ConfigStore {
    public static final String ALWAYS_SHOW_SPLASH_KEY = "alwaysShowSplash";
    private static final String ENCODING = "utf-8";
    public static final String FLAG_KEY = "flag";
    public static final String FLAG_OEM_KEY = "flag_oem";
    public static final String FNUI_KEY = "fnui";
    public static final String GLOBAL_SECTION = "global";
    private static ConfigStore instance = null;
    public static final String ONE_TAP_LIMIT_KEY = "one_tap_limit";
    public static final String SHOW_MARKET_KEY = "show_market";
    /**
     * Holds the parsed config softly, so memory pressure can clear it; the next accessor call then
     * parses the asset again.
     */
    private SoftReference configCache = null;

    /**
     * The static synchronized modifier and the inner block both lock the class object, so the
     * constructor runs at most once.
     */
    public static synchronized ConfigStore getInstance() {
        ConfigStore result;
        synchronized (ConfigStore.class) {
            if (instance == null) {
                instance = new ConfigStore();
            }
            result = instance;
        }
        return result;
    }

    private ConfigStore() {
    }

    // Reads the "cfg" asset; the parsed result is cached in a soft reference
    private ConfigData loadConfig() {
        // Read once into a local, so the null check and get() use the same reference.
        SoftReference cache = this.configCache;
        if (cache != null) {
            ConfigData cached = (ConfigData) cache.get();
            if (cached != null) {
                return cached;
            }
        }
        Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        AssetManager assets = context.getAssets();
        if (assets == null) {
            return null;
        }
        ConfigData config = new ConfigData();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStream = assets.open("cfg");
            inputStreamReader = new InputStreamReader(inputStream, ENCODING);
            // A false return from load yields null and leaves the cache as it was; the finally
            // block still closes both objects.
            if (!config.load(inputStreamReader)) {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed before the stream it wraps, and each close failure is printed
            // without stopping the other close.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.configCache = new SoftReference<>(config);
        return config;
    }

    public final Collection getSection(String section) {
        Collection keys;
        ConfigData config = loadConfig();
        if (config != null) {
            // May return null when the section is absent, depending on ConfigData.getKeys.
            keys = config.getKeys(section);
        } else {
            keys = null;
        }
        return keys;
    }

    public String getValue(String section, String key) {
        String value;
        synchronized (this) {
            ConfigData config = loadConfig();
            if (config != null) {
                value = config.getValue(section, key);
            } else {
                value = null;
            }
        }
        return value;
    }

    /**
     * Produces INI-style text, for example "[global]\r\nflag=1056\r\n[lib]\r\nmsver=" followed by
     * the library version. The [lib] block is appended even when no config could be loaded.
     */
    public synchronized String dumpConfig() {
        String result;
        String version;
        StringBuffer stringBuffer = new StringBuffer();
        ConfigData config = loadConfig();
        if (config != null) {
            for (String section : config.getSections()) {
                stringBuffer.append("[" + section + "]\r\n");
                for (String key : config.getKeys(section)) {
                    // getValue locks this same instance again, which Java monitors allow because
                    // they are reentrant.
                    stringBuffer.append(key + "=" + getValue(section, key) + "\r\n");
                }
            }
        }
        version = UpdateManager.getInstance().getLibraryVersion();
        stringBuffer.append("[lib]\r\n");
        stringBuffer.append("msver=" + version + "\r\n");
        result = stringBuffer.toString();
        return result;
    }
}
