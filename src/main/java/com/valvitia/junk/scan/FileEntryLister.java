/*
 * FileEntry is an inner class, so creating one needs an enclosing FileEntryLister instance, as in
 * lister.new FileEntry(...).
 */
package com.valvitia.junk.scan;

/**
 * Lists the entries of a folder as FileEntry items (see FileEntryCollector).
 */
public class FileEntryLister {

    /** One listed entry: its path, size and count of entries below it. */
    public class FileEntry {
        public final String path;
        public final long size;
        public final long entryCount;

        /**
         * Values are stored as given and never change.
         */
        public FileEntry(String path, long size, long entryCount) {
            this.path = path;
            this.size = size;
            this.entryCount = entryCount;
        }
    }
}
