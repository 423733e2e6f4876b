/*
 * Holds one white-list entry in either of two shapes. The six-argument constructor fills the rule
 * fields and starts checked at defaultChecked; the four-argument one reuses it with an empty
 * pattern, -1 resource ids and defaultChecked true, then adds the type and display title. Only
 * checked changes after construction.
 */
package com.miui.cleaner.whitelist;

import whitelist.WhitelistType;

/**
 * One white-list entry: a built-in rule of WhiteListConfig (a directory, an optional file-name
 * pattern, its package and label resources), or a row of the white-list screen (a kept path of
 * one type, checked while it stays in the list).
 */
public class WhitelistEntry {

    private final String path;
    private final String pattern;
    private final String packageName;
    private final int nameResId;
    private final int descriptionResId;
    private final boolean defaultChecked;
    /**
     * type and title stay null for entries made by the six-argument constructor.
     */
    private WhitelistType type;
    private CharSequence title;
    /**
     * No equals or hashCode is defined, so sets and maps match entries by identity.
     */
    private boolean checked;

    public WhitelistEntry(String path, String pattern, String packageName, int nameResId,
                          int descriptionResId, boolean defaultChecked) {
        this.path = path;
        this.pattern = pattern;
        this.packageName = packageName;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
        this.defaultChecked = defaultChecked;
        // The current state starts at the default, so a fresh rule entry reads checked exactly
        // when defaultChecked is true.
        this.checked = defaultChecked;
    }

    public WhitelistEntry(WhitelistType type, String path, String packageName, CharSequence title) {
        this(path, "", packageName, -1, -1, true);
        this.type = type;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getPattern() {
        return pattern;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public boolean isDefaultChecked() {
        return defaultChecked;
    }

    public WhitelistType getType() {
        return type;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
