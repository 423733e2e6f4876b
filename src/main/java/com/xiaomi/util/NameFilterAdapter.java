/*
 * Adapts an INameFilter to java.io.FilenameFilter, passing the directory path, the entry name and
 * whether that entry is itself a directory, checked on disk at each call.
 */
package com.xiaomi.util;

import com.valvitia.util.INameFilter;

import java.io.File;
import java.io.FilenameFilter;

final class NameFilterAdapter implements FilenameFilter {
    final INameFilter filter;

    NameFilterAdapter(INameFilter nameFilter) {
        super();
        this.filter = nameFilter;
    }

    @Override
    public boolean accept(File file, String name) {
        return this.filter.accept(file.getPath(), name, new File(file, name).isDirectory());
    }
}
