package com.xiaomi.cache;

import com.xiaomi.util.INameFilter;

class PackagePrefixFilter implements INameFilter {
    final AdvFolderScanTask owner;

    PackagePrefixFilter(AdvFolderScanTask advResultSuperFactory) {
        this.owner = advResultSuperFactory;
    }

    @Override
    public boolean accept(String path, String name) {
        return name.toLowerCase().startsWith("com.");
    }
}
