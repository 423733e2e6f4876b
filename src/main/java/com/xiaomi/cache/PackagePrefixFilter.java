package com.xiaomi.cache;

import com.valvitia.util.INameFilter;

class PackagePrefixFilter implements INameFilter {
    final AdvFolderScanTask owner;

    PackagePrefixFilter(AdvFolderScanTask advResultSuperFactory) {
        this.owner = advResultSuperFactory;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onEntry(String parent, long id, long size) {
    }

    @Override
    public boolean accept(String path, String name, boolean isDir) {
        return name.toLowerCase().startsWith("com.");
    }
}
