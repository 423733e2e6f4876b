/*
 * Accepts a directory entry only when its name is non-empty and ends with ".apk", whatever
 * directory holds it; the package registry lists container directories with it to find APKs.
 */
package com.xiaomi.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter implements FilenameFilter {
    final AsecPackageRegistry registry;

    ApkFileFilter(AsecPackageRegistry registry) {
        super();
        this.registry = registry;
    }

    @Override
    public boolean accept(File container, String filename) {
        boolean accepted = false;
        // The suffix test is case-sensitive, so "app.APK" is rejected.
        if (!TextUtils.isEmpty(filename)) {
            if (filename.endsWith(".apk")) {
                accepted = true;
            }
        }
        return accepted;
    }
}
