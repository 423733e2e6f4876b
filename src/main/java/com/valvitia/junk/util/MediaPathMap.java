/*
 * Name filter for a path walk: folders always pass so the walk can go down into them, and files
 * are judged by their extension only.
 */
package com.valvitia.junk.util;

import com.valvitia.util.INameFilter;

import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps the folders and, when checkExtension is set, only the files whose (lower-case) extension
 * is a key of the extension map; otherwise every file.
 */
class MediaPathMap implements INameFilter {
    /**
     * Keys are looked up as lower-case extension strings without the dot.
     */
    private final HashMap<Object, Integer> extensionMap;
    private final boolean checkExtension;

    MediaPathMap(HashMap<Object, Integer> extensionMap, boolean checkExtension) {
        this.extensionMap = extensionMap;
        this.checkExtension = checkExtension;
    }

    @Override
    public boolean accept(String parent, String name, boolean isDir) {
        if (isDir || !checkExtension) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        // Example: IMG.JPG is looked up as jpg and a.tar.gz as gz; a name with no dot is rejected.
        return dot >= 0 && extensionMap.containsKey(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    @Override
    public boolean isActive() {
        // Always false, and onEntry ignores its calls.
        return false;
    }

    @Override
    public void onEntry(String parent, long id, long size) {
    }
}
