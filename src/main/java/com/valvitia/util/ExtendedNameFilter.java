/*
 * Adds to INameFilter a per-entry check that also receives the entry's size.
 */
package com.valvitia.util;

public interface ExtendedNameFilter extends INameFilter {
    boolean acceptEntry(String parentPath, String name, boolean isDir, long size);
}
