/*
 * Orders ApkScanTask.NamedEntry objects alphabetically by name with case ignored, for sorting
 * scanned APK entries.
 */
package com.valvitia.junk.scan;

import java.util.Comparator;

class ApkTaskNameComparator implements Comparator {
    final ApkScanTask task;

    ApkTaskNameComparator(ApkScanTask task) {
        this.task = task;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareEntries((ApkScanTask.NamedEntry) lhs, (ApkScanTask.NamedEntry) rhs);
    }

    /**
     * Both names must be non-null; for example "apple" sorts before "Banana" because the
     * comparison ignores case.
     */
    public int compareEntries(ApkScanTask.NamedEntry entry1, ApkScanTask.NamedEntry entry2) {
        return entry1.name.compareToIgnoreCase(entry2.name);
    }
}
