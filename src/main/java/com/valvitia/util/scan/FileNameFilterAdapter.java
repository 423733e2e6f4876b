/*
 * Adapts an INameFilter to java.io.FilenameFilter, first reporting each non-directory entry's
 * name, modification time and length through onEntry, then asking accept.
 */
package com.valvitia.util.scan;

import com.valvitia.util.INameFilter;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameFilterAdapter implements FilenameFilter {
    final INameFilter filter;

    FileNameFilterAdapter(INameFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(File dir, String name) {
        File file = new File(dir, name);
        boolean directory = file.isDirectory();
        // onEntry runs before accept, so it fires for every non-directory entry, including ones
        // that accept then rejects.
        if (!directory) {
            filter.onEntry(name, file.lastModified(), file.length());
        }
        return filter.accept(dir.getPath(), name, directory);
    }
}
