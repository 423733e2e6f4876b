/*
 * Two public byte counts, both 0 until a caller sets them.
 */
package com.valvitia.junk.bean;

/**
 * Total and available bytes of a storage (or of several, summed).
 */
public class FileListResult {
    public long totalSize;
    public long availableSize;
}
