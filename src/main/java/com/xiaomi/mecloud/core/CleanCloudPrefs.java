/*
 * Stores clean-cloud settings in the private "cleancloud_pref" preferences file behind a lazily
 * built singleton, guarding every read and write with the instance's lock. Construction compares
 * the app version code with the stored one and records whether it changed, so the version flags
 * describe the moment the instance was built rather than later calls. Setters write only when the
 * key is missing or holds a different value, and they commit synchronously.
 */
package com.xiaomi.mecloud.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevex.security.XiaomiSecurityApplication;

public class CleanCloudPrefs
{
  private boolean versionChanged;
  private int cachedVersion;
  private int currentVersion;
  private SharedPreferences prefs;
  private static CleanCloudPrefs sInstance = null;

  private static final String PREFS_NAME = "cleancloud_pref";
  private static final String KEY_CURRENT_VERSION = "current_version";
  private static final String KEY_CACHE_LIFETIME = "cache_lifetime";
  private static final String KEY_HFREQ_LIFETIME = "hfreq_lifetime";
  private static final String KEY_REP_PATH_TIME = "rep_path_time";
  private static final String KEY_LAST_FALSE_TIME = "last_do_false_time";

  public int getCacheLifetime()
  {
    // Unset keys read as 7 here and as 60 in getHfreqLifetime, and the timestamp getters default
    // to 0.
    return getIntValue("cache_lifetime", 7);
  }

  public int getHfreqLifetime()
  {
    return getIntValue("hfreq_lifetime", 60);
  }

  public long getLastFalseTime() {
    return getLongValue("last_do_false_time", 0L);
  }

  public void setCacheLifetime(int value) {
    setIntIfChanged("cache_lifetime", value);
  }

  public void setHfreqLifetime(int value) {
    setIntIfChanged("hfreq_lifetime", value);
  }

  public void setRepPathTime(long value) {
    setLongIfChanged("rep_path_time", value);
  }

  public void setLastFalseTime(long value) {
    setLongIfChanged("last_do_false_time", value);
  }

  public long getRepPathTime() {
    return getLongValue("rep_path_time", 0L);
  }

  public static synchronized CleanCloudPrefs getInstance()
  {
    if (sInstance == null) {
      sInstance = new CleanCloudPrefs(XiaomiSecurityApplication.getInstance().getApplicationContext());
    }
    return sInstance;
  }

  public CleanCloudPrefs(Context ctx) {
    prefs = ctx.getApplicationContext().getSharedPreferences("cleancloud_pref", Context.MODE_PRIVATE);

    boolean changed = checkVersion();
    versionChanged = changed;
  }

  // Compares the installed version with the stored one and stores the new version when it differs
  private boolean checkVersion() {
    boolean changed = false;
    int currentVer = DeviceInfo.getVersionCode();
    this.currentVersion = currentVer;
    int cachedVer = readVersion();

    // On first install nothing is stored, so the read gives 0 and any non-zero version counts as a
    // change; for example stored 0 and installed 12 sets cachedVersion to 0, stores 12 and returns
    // true, while an unchanged version leaves cachedVersion at its default 0.
    if (currentVer != cachedVer) {
      this.cachedVersion = cachedVer;
      saveVersion(currentVer);
      changed = true;
    }

    return changed;
  }

  private int readVersion() {
    int ver = 0;
    synchronized (this) {
      ver = prefs.getInt("current_version", 0);
    }
    return ver;
  }

  private void saveVersion(int version) {
    synchronized (this) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("current_version", version);
      editor.commit();
    }
  }

  public boolean isVersionChanged() {
    return versionChanged; }

  public int getCachedVersion() {
    return cachedVersion; }

  public int getCurrentVersion() {
    return currentVersion;
  }

  private int getIntValue(String key, int defValue) {
    int value = 0;
    synchronized (this) {
      value = prefs.getInt(key, defValue);
    }
    return value;
  }

  private long getLongValue(String key, long defValue) {
    long value = 0L;
    synchronized (this) {
      value = prefs.getLong(key, defValue);
    }
    return value;
  }

  private void setIntIfChanged(String key, int value) {
    synchronized (this) {
      // The contains check is needed because getInt returns the default 0 for a missing key, so
      // without it a first write of 0 would look unchanged and never be stored.
      if (!prefs.contains(key))
        putInt(key, value);
      else if (value != prefs.getInt(key, 0))
        putInt(key, value);
    }
  }

  private void setLongIfChanged(String key, long value)
  {
    synchronized (this) {
      if (!prefs.contains(key))
        putLong(key, value);
      else if (value != prefs.getLong(key, 0L))
        putLong(key, value);
    }
  }

  private void putInt(String key, int value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    // commit writes synchronously on the calling thread, and callers hold the instance lock, so
    // concurrent setters cannot interleave their check and write.
    editor.commit();
  }

  private void putLong(String key, long value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.commit();
  }
}
