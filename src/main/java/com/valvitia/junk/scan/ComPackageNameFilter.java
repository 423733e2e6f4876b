/*
 * Name filter that accepts entries whose name starts with "com.", with case ignored. onEntry does
 * nothing and isActive reports false.
 */
package com.valvitia.junk.scan;

import com.xiaomi.util.helper.text.StringUtils;
import com.valvitia.util.INameFilter;

class ComPackageNameFilter implements INameFilter {
    final SdcardRubbishScanTask task;

    ComPackageNameFilter(SdcardRubbishScanTask task) {
        this.task = task;
    }

    @Override
    public void onEntry(String filePath, long fileSize, long fileTime) {
    }

    @Override
    public boolean accept(String path, String name, boolean fullLimit) {
        // For example "Com.Example" is accepted and "org.example" is not; the path and fullLimit
        // do not affect the result.
        return StringUtils.toLowerCaseSafe(name).startsWith("com.");
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
