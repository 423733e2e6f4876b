package com.valvitia.util;

/**
 * Decides which entries a listing keeps; the listing code calls accept once per file or directory
 * with the parent path.
 */
public interface INameFilter {

    boolean accept(String parent, String name, boolean isDir);

    /** Filters that only look at names keep the default: not active, entries not reported. */
    default boolean isActive() {
        return false;
    }

    default void onEntry(String parent, long id, long size) {
    }
}
