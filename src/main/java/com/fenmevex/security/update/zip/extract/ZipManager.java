/*
 * Tracks unpacked resource zips. Versions are kept in a private SharedPreferences file keyed by
 * resource id, and files in one folder per id under the storage path; deleteZipFile removes both
 * together.
 */
package com.fenmevex.security.update.zip.extract;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.SecurityFileUtils;
import com.fenmevex.security.update.UpdateManager;

import java.io.File;

/**
 * The resource zips unpacked under storage/zipfiles/&lt;id&gt;, and the version of each, kept in
 * preferences.
 */
public class ZipManager {
    private static final String PREFS = "zip_resources";
    private static ZipManager instance;

    public static synchronized ZipManager getInstance() {
        if (instance == null) {
            instance = new ZipManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Looked up through the application context on every call; the platform caches
        // SharedPreferences per name, so repeated lookups return the same object.
        return XiaomiSecurityApplication.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The installed version of a resource; "" when there is none. */
    public String getVersion(String id) {
        return prefs().getString(id, "");
    }

    public void setVersion(String id, String version) {
        // apply writes to disk asynchronously, but getVersion sees the new value at once.
        prefs().edit().putString(id, version).apply();
    }

    public void deleteZipFile(String id) {
        // For example, id "fonts" deletes baseDir + "zipfiles/fonts" and then drops its version,
        // so getVersion returns "" afterwards.
        SecurityFileUtils.deleteRecursively(new File(
                UpdateManager.getInstance().getStoragePath(null) + "zipfiles" + File.separator + id));
        prefs().edit().remove(id).apply();
    }
}
