/*
 * Adapts an INameFilter to java.io.FilenameFilter, passing each listed entry on with its parent's
 * path, its name and whether it is a directory.
 */
package com.valvitia.util.scan;

import com.valvitia.util.INameFilter;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryNameFilterAdapter implements FilenameFilter {
    final INameFilter filter;

    DirectoryNameFilterAdapter(INameFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(File dir, String name) {
        // isDirectory checks the disk at call time, so an entry that no longer exists reports
        // false.
        return filter.accept(dir.getPath(), name, new File(dir, name).isDirectory());
    }
}
