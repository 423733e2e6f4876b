/*
 * Immutable holder of one white-list key, set once by the constructor and read back through
 * getKey.
 */
package com.valvitia.junk.bean;

/**
 * One white-list entry; its key is a path, a package name or a category key.
 */
public class WhiteListItem {
    private final String key;

    public WhiteListItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
