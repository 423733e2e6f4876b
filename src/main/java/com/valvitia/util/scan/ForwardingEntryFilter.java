/*
 * Presents a FileSizeUtils.ForwardingListener as an ExtendedNameFilter: plain name checks always
 * pass, full-entry checks ask the listener's shouldProcess, and entry reports become onFile calls.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ExtendedNameFilter;

final class ForwardingEntryFilter implements ExtendedNameFilter {
    final FileSizeUtils.ForwardingListener delegate;

    ForwardingEntryFilter(FileSizeUtils.ForwardingListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isActive() {
        // Reports itself inactive whether or not a listener is set.
        return false;
    }

    @Override
    public boolean accept(String path, String name, boolean isDirectory) {
        return true;
    }

    @Override
    public boolean acceptEntry(String name, String fullPath, boolean isDirectory, long size) {
        if (delegate == null) {
            return true;
        }
        // The entry's size is passed in the listener's flags position.
        return delegate.shouldProcess(fullPath, size);
    }

    @Override
    public void onEntry(String path, long skipCount, long size) {
        if (delegate != null) {
            // Arguments are reordered: size goes second and skipCount third.
            delegate.onFile(path, size, skipCount);
        }
    }
}
