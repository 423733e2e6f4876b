/*
 * Maps names made of "+"-joined hashed directory names back to real directory paths under external
 * storage, listing each directory level only when a lookup first reaches it. One eagerly created
 * instance holds two maps guarded by its own lock. loadedPaths maps index names to
 * storage-relative paths, and pathMap marks directories already scanned. resolvePath walks an
 * index name segment by segment, calling loadDirectory for each level; clear empties both maps so
 * later lookups scan again.
 */
package com.xiaomi.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DirectoryIndex {

    private static DirectoryIndex instance;
    private String storagePrefix;
    private int prefixLength;
    private Map loadedPaths;
    private Map pathMap;

    static {
        DirectoryIndex.instance = new DirectoryIndex();
    }

    protected DirectoryIndex() {
        this.loadedPaths = null;
        this.pathMap = null;
        // prefixLength lets loadDirectory cut this prefix off absolute paths, so stored values are
        // relative, such as "/DCIM".
        this.storagePrefix = Environment.getExternalStorageDirectory().toString();
        this.prefixLength = this.storagePrefix.length();
        this.loadedPaths = new HashMap();
        this.pathMap = new HashMap();
    }

    public static DirectoryIndex getInstance() {
        return DirectoryIndex.instance;
    }

    public void clear() {
        synchronized (this) {
            if (this.loadedPaths != null) {
                this.loadedPaths.clear();
            }
            if (this.pathMap != null) {
                this.pathMap.clear();
            }
        }
    }

    private Map loadDirectory(String path, String parent) {
        boolean hasParent = false;
        synchronized (this) {
            // A directory already scanned is not listed again, because its entries are already in
            // loadedPaths.
            if (this.pathMap.get(path) != null) {
                return this.loadedPaths;
            }
            this.pathMap.put(path, true);
            // The parent index name is also mapped to this directory's path; at the root that maps
            // "" to "/".
            this.loadedPaths.put(parent, path);
            hasParent = (!parent.equals(""));
        }
        String fullPath = this.storagePrefix + path;
        FileScanner.SplittableNameList reader = FileScanner.openNames(fullPath);
        if (reader == null) {
            return this.loadedPaths;
        }
        FileScanner.NameList dirs = reader.takeDirs();
        if (dirs == null) {
            reader.clear();
            return this.loadedPaths;
        }
        for (int i = 0, size = dirs.size(); i < size; ++i) {
            String itemName = dirs.get(i);
            File file = new File(fullPath, itemName);
            String md5 = file.getAbsolutePath();
            // Keys follow resolvePath's layout: at the root, "DCIM" gives encodePath("DCIM");
            // under parent key P, "Camera" gives P + "+" + encodePath("Camera").
            String key = hasParent ? (parent + "+" + Md5Util.encodePath(file.getName())) : Md5Util.encodePath(file.getName());
            // With storage at "/storage/emulated/0", the absolute path "/storage/emulated/0/DCIM"
            // is stored as "/DCIM".
            String val = md5.substring(this.prefixLength, md5.length());
            synchronized (this) {
                this.loadedPaths.put(key, val);
            }
        }
        dirs.clear();
        reader.clear();
        return this.loadedPaths;
    }

    // The index name is a "+"-joined list of hashed path segments; each level is scanned on demand.
    public String resolvePath(String indexName) {
        if (indexName == null || indexName.trim().length() == 0) {
            return null;
        }
        synchronized (this) {
            String real = (String) this.loadedPaths.get(indexName);
            if (!TextUtils.isEmpty(real)) {
                return real;
            }
        }
        // For "h1+h2", the first step scans "/" and looks up "h1". The second scans that result
        // with parent "h1" and looks up "h1+h2". A missing level returns null.
        String[] names = indexName.split("\\+");
        String curPath = "/";
        String prefix = "";
        String current = "";
        int maxIndex = names.length - 1;
        for (int i = 0; i <= maxIndex; ++i) {
            String item = names[i];
            if (TextUtils.isEmpty(item)) {
                // Empty segments, from a leading or doubled "+", are skipped.
                continue;
            }
            if (i == 0) {
                current = item;
            } else {
                current = prefix + "+" + item;
            }
            // The scan and the read happen under one lock so no half-scanned directory is seen.
            synchronized (this) {
                curPath = (String) loadDirectory(curPath, prefix).get(current);
            }
            if (TextUtils.isEmpty(curPath)) {
                return null;
            }
            if (i == maxIndex) {
                return curPath;
            }
            prefix = current;
        }
        return curPath;
    }
}
