/*
 * Answers two yes/no questions about a path: allowed, excluded.
 */
package com.valvitia.mecloud;

public interface PathFilter {
    boolean isAllowed(String path);
    boolean isExcluded(String path);
}
