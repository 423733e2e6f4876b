/*
 * Immutable name and value; neither is checked, so either may be null and is passed on as given.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

/**
 * One query parameter, form field or header.
 */
public class KeyValuePair {
    private final String name;
    private final String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
