/*
 * Single-method check, so a lambda can serve as a scan task's filter.
 */
package com.valvitia.junk.scan;

/**
 * A scan task's exclusion check: true when the path (or white-list key) is to be skipped.
 */
public interface IPathFilter {
    boolean isFilter(String path);
}
