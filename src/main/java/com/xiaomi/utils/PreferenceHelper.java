/*
 * Reads and writes one named SharedPreferences file, resolved again on every call from the stored
 * application context or else AppContextProvider's context. When the name is empty or no context
 * is available, reads return the caller's default and writes do nothing. Writes go through apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;

import com.xiaomi.teg.config.AppContextProvider;

import java.util.Collections;
import java.util.Map;

public class PreferenceHelper {
    private String prefName;

    /**
     * Null unless the two-argument constructor got a non-null context; getPreferences then falls
     * back to AppContextProvider.
     */
    private Context context;

    public PreferenceHelper(String perName) {
        prefName = perName;
    }

    /** Reads this context's preferences rather than the app context's from AppContextProvider. */
    public PreferenceHelper(Context context, String perName) {
        this(perName);
        // Only the application context is stored, so the helper does not keep a shorter-lived
        // context such as an activity alive.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Null when the preferences cannot be resolved; every writer below checks for this and skips
     * the write.
     */
    private SharedPreferences.Editor getEditor() {
        Editor editor = null;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            editor = preferences.edit();
        }
        return editor;
    }

    /**
     * The file name is "miadsdk_" followed by MiAdManager's app id, so each app id gets its own
     * file.
     */
    public static String getDefaultPrefName() {
        return "miadsdk_" + MiAdManager.getAppId();
    }

    /**
     * Any Throwable while resolving, including one from the context provider, is logged and turned
     * into null, which makes every read and write fall back.
     */
    private SharedPreferences getPreferences() {
        try{
            Context ctx = context != null ? context : AppContextProvider.getContext();
            if(TextUtils.isEmpty(prefName) || ctx == null){
                MLog.e("PreferenceHelper", "PreferenceName or context is null");
                return null;
            }
            return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        } catch (Throwable e){
            MLog.e("PreferenceHelper", "Get gaid error", e);
            return null;
        }
    }

    /**
     * Removes every key in the file, not only the keys written through this helper.
     */
    public void clear() {
        Editor edit = getEditor();
        if (edit != null) {
            edit.clear();
            edit.apply();
        }

    }

    public void putString(String key, String val) {
        Editor edit = getEditor();
        if (edit != null) {
            edit.putString(key, val);
            edit.apply();
        }
    }

    public String getString(String key, String def) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? def : preferences.getString(key, def);
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean val) {
        Editor edit = getEditor();
        if (edit != null) {
            edit.putBoolean(key, val);
            edit.apply();
        }
    }

    public int getInt(String key, int defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public void putInt(String key, int val) {
        Editor edit = getEditor();
        if (edit != null) {
            edit.putInt(key, val);
            edit.apply();
        }
    }

    public long getLong(String key, long defVal) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defVal : preferences.getLong(key, defVal);
    }

    public boolean contains(String key) {
        SharedPreferences preferences = getPreferences();
        return preferences != null && preferences.contains(key);
    }

    /** All entries; empty when the preferences are unavailable. */
    public Map<String, ?> getAll() {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? Collections.<String, Object>emptyMap() : preferences.getAll();
    }

    public void remove(String key) {
        Editor edit = getEditor();
        if (edit != null) {
            edit.remove(key);
            edit.apply();
        }
    }

    public void putLong(String key, long val) {
        Editor edit = getEditor();
        if (edit != null) {
            edit.putLong(key, val);
            edit.apply();
        }
    }
}
