/*
 * Declares a path filter test plus a total size.
 */
package com.valvitia.junk.scan;

public interface ScanPathChecker {
    boolean accepts(String path);

    long getTotalSize();
}
