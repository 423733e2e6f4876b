/*
 * Predicate over path strings; implementations decide which paths are accepted.
 */
package com.xiaomi.cache;

public interface PathFilter {
    boolean accept(String path);
}
