/*
 * Names the bundled high-frequency rule databases and turns the full paths UpdateManager gives for
 * them into paths relative to the app's files folder.
 */
package com.xiaomi.mecloud.core.cache;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.UpdateManager;
import com.xiaomi.mecloud.CleanCloudHelper;

import java.io.File;

/**
 * The read-only high-frequency rule databases. They are bundled data files (assets/version.ini),
 * installed beside the other rule databases; their names are given relative to the files folder,
 * where CleanCloudReadOnlyHighFreqDB resolves them. One file holds the package, path and
 * language tables of the app-cache rules.
 */
public class CacheDbNames {
    public static final String CACHE_HF_DB = "pkgcache_hf.db";
    public static final String RESIDUAL_HF_DB = "residual_hf.db";

    public static String getPrimaryDbDir(CleanCloudHelper helper) {
        return relativeToFilesDir(CACHE_HF_DB);
    }

    /**
     * Returns the same database as getPrimaryDbDir.
     */
    public static String getSecondaryDbDir(CleanCloudHelper helper) {
        return relativeToFilesDir(CACHE_HF_DB);
    }

    public static String residualDbName() {
        return relativeToFilesDir(RESIDUAL_HF_DB);
    }

    static String relativeToFilesDir(String name) {
        File filesDir = XiaomiSecurityApplication.getInstance().getApplicationContext().getFilesDir();
        File file = new File(UpdateManager.getInstance().getFilePath(name));
        // Path.relativize strips the files-folder prefix: with files folder /data/app/files and
        // file /data/app/files/db/pkgcache_hf.db the result is db/pkgcache_hf.db, and a file
        // outside that folder comes back with .. steps.
        return filesDir.toPath().relativize(file.toPath()).toString();
    }
}
