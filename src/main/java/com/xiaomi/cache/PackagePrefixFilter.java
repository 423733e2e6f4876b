/*
 * Name filter that accepts any entry whose name starts with "com.", ignoring case, path and
 * directory flag.
 */
package com.xiaomi.cache;

import com.valvitia.util.INameFilter;

class PackagePrefixFilter implements INameFilter {
    final AdvFolderScanTask owner;

    PackagePrefixFilter(AdvFolderScanTask advResultSuperFactory) {
        this.owner = advResultSuperFactory;
    }

    @Override
    public boolean accept(String path, String name, boolean isDir) {
        return name.toLowerCase().startsWith("com.");
    }
}
