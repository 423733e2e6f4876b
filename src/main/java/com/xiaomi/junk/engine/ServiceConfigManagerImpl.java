/*
 * Backs the engine's settings interface with one SharedPreferences file, opened lazily on the
 * first read or write. The typed getters pass the caller's default through. Writes go out with
 * apply, which returns before the disk write finishes; only setBooleanValueForce uses commit,
 * which blocks until the value is stored. A few named settings wrap fixed keys.
 */
package com.xiaomi.junk.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvitia.junk.intro.IServiceConfigManager;
import com.valvitia.junk.util.JunkUtils;

/** The engine's local settings, kept in the app's preferences file "junk_engine". */
final class ServiceConfigManagerImpl implements IServiceConfigManager {
    private static final String KEY_FIRST_CLEANED_STANDARD = "is_first_cleaned_junk_standard";
    private static final String KEY_MEM_NOTIFY_PERCENTAGE = "mem_notify_percentage";
    private static final String KEY_LAUNCHED_ABOUT = "launched_about_activity";

    private SharedPreferences prefs;

    /** The file is opened on first use, with the engine's context (JunkUtils.getContext). */
    private SharedPreferences prefs() {
        // Construction reads no context; the first access opens the file and needs
        // JunkUtils.getContext() to return a context, and every later call reuses the same
        // instance.
        if (prefs == null) {
            prefs = JunkUtils.getContext().getSharedPreferences("junk_engine", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    @Override
    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    @Override
    public int getIntValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    @Override
    public long getLongValue(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    @Override
    public int getMemNotifyPercentage() {
        // 0 is returned until a percentage has been stored.
        return prefs().getInt(KEY_MEM_NOTIFY_PERCENTAGE, 0);
    }

    @Override
    public String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    @Override
    public boolean hasKey(String key) {
        return prefs().contains(key);
    }

    /** Null while the value was never set. */
    @Override
    public Boolean isFirstCleanedJunkStandard() {
        // Three states: null when the key was never written, otherwise the stored flag; the false
        // default is never reached, because contains was checked first.
        return prefs().contains(KEY_FIRST_CLEANED_STANDARD) ? prefs().getBoolean(KEY_FIRST_CLEANED_STANDARD, false) : null;
    }

    @Override
    public void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    @Override
    public void setBooleanValueForce(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    @Override
    public void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    @Override
    public void setLaunchedAboutActivity() {
        // Only ever recorded as true, through apply; no method here clears it.
        setBooleanValue(KEY_LAUNCHED_ABOUT, true);
    }

    @Override
    public void setLongValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    @Override
    public void setMultiLongValue(String[] keys, long[] values) {
        SharedPreferences.Editor editor = prefs().edit();
        // keys and values pair by index, and values must be at least as long as keys; all pairs go
        // into one edit and are applied together.
        for (int i = 0; i < keys.length; i++) {
            editor.putLong(keys[i], values[i]);
        }
        editor.apply();
    }

    @Override
    public void setStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
