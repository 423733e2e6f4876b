/*
 * Name filter that accepts exactly the first name it is asked about and rejects every later one,
 * whatever the name, path or child flag. It keeps the deleter it was built with, ignores onEntry
 * and reports itself inactive.
 */
package com.valvitia.junk.util;

import com.valvitia.util.INameFilter;

class FirstOnlyFilter implements INameFilter {
    final MediaStoreFileDeleter deleter;
    private boolean matched;

    FirstOnlyFilter(MediaStoreFileDeleter deleter) {
        this.deleter = deleter;
        matched = false;
    }

    @Override
    public void onEntry(String entryName, long dirSizeInBytes,
            long numberOfFiles) {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean accept(String name, String path, boolean includeChild) {
        if (false == matched) {
            matched = true;
            return true;
        }

        return false;
    }
}
