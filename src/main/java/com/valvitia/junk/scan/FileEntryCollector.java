/*
 * Collects scanned entries into a caller-owned list and records that at least one entry arrived.
 */
package com.valvitia.junk.scan;

import com.valvitia.util.scan.FileSizeUtils;

import java.util.ArrayList;

class FileEntryCollector implements FileSizeUtils.EntryCallback {
    final FileEntryLister handler;
    final boolean[] result;
    final ArrayList list;

    FileEntryCollector(FileEntryLister fileEntryLister, boolean[] zArr, ArrayList arrayList) {
        this.handler = fileEntryLister;
        this.result = zArr;
        this.list = arrayList;
    }

    @Override
    public void onEntry(String path, long fileSize, long entryCount) {
        // The shared flag array needs at least two slots. Each entry sets slot 0 and clears slot
        // 1, and the entry is stored as a FileEntry inner object of the lister.
        this.result[0] = true;
        this.result[1] = false;
        this.list.add(this.handler.new FileEntry(path, fileSize, entryCount));
    }
}
