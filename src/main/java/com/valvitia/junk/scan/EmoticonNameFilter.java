/*
 * Name filter that matches emoticon folders whose names begin with the "com.tencent.xin.emoticon."
 * prefix, with case ignored. A match is accepted only when the caller is not scanning under the
 * full limit.
 */
package com.valvitia.junk.scan;

import android.text.TextUtils;

import com.xiaomi.util.helper.text.StringUtils;
import com.valvitia.util.INameFilter;

class EmoticonNameFilter implements INameFilter {
    final SdcardRubbishScanTask task;

    EmoticonNameFilter(SdcardRubbishScanTask task) {
        this.task = task;
    }

    @Override
    public void onEntry(String filePath, long fileSize, long fileTime) {
    }

    @Override
    public boolean accept(String path, String name, boolean fullLimit) {
        // Null or empty names are rejected before they are lowercased.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (StringUtils.toLowerCaseSafe(name).startsWith("com.tencent.xin.emoticon.")) {
            // A matching name is accepted only when fullLimit is false.
            return !fullLimit;
        }
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
