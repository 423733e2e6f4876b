/*
 * Keeps a lazily filled index of installed user packages, mapping two kinds of MD5-based keys back
 * to package names. Every public lookup locks the registry and calls loadPackages when its map is
 * empty, so the first query fills the maps from InstalledPackageCache. loadPackages then scans the
 * container directory and adds packages whose container holds an APK but which the cache did not
 * list. Callers can resolve a saltedMd5 key or a stringMd5 key to a name, split a '+'-joined key
 * string, or copy the name list.
 */
package com.xiaomi.util;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.xiaomi.func.cache.InstalledPackageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsecPackageRegistry {
    private static final String ASEC_DIR = "/mnt/asec";
    /**
     * Maps the Md5Util.saltedMd5 key of each package name to that name; its emptiness triggers a
     * load in most lookups.
     */
    private Map packageByKey;
    /**
     * Maps the Md5Util.stringMd5 key of each package name to that name; checked by the file-key
     * lookups.
     */
    private Map packageByFileKey;
    /**
     * Names in load order, with container-only packages appended after the installed ones.
     */
    private List packageNames;

    public AsecPackageRegistry() {
        super();
        this.packageByKey = new HashMap();
        this.packageByFileKey = new HashMap();
        this.packageNames = new ArrayList();
    }

    /**
     * Expects a saltedMd5 key rather than a raw package name, since packageByKey is keyed by hash.
     */
    public synchronized boolean containsPackage(String pkg) {
        if (this.packageByKey.size() == 0) {
            this.loadPackages();
        }

        return this.packageByKey.containsKey(pkg);
    }


    public synchronized void loadPackages() {
        List _packages;

        // A failure in the cache is rethrown unchecked, so the first lookup propagates it to its
        // caller.
        try {

            _packages = InstalledPackageCache.getInstance().getUserPackages();

        } catch (Exception e) {
            e.printStackTrace();
            String message = "Warning! No packages found!";
            throw new RuntimeException(message, e);
        }


        // A null list leaves all three collections as they were.
        if (_packages == null) {
            return;
        }

        int size = _packages.size();
        this.packageByKey.clear();
        int i = 0;
        while (i < size) {
            PackageInfo pkgInfo = (PackageInfo) _packages.get(i);
            String packageName = pkgInfo.packageName;
            // Packages with an empty name are skipped and get no keys.
            if (!TextUtils.isEmpty(packageName)) {
                String saltedMd5 = Md5Util.saltedMd5(packageName);
                this.packageNames.add(packageName);
                this.packageByKey.put(saltedMd5, packageName);
                String fileKey = Md5Util.stringMd5(packageName);
                this.packageByFileKey.put(fileKey, packageName);
            }
            ++i;
        }


        // Runs after the installed names are gathered so that the binary search there skips
        // containers of packages already listed.
        this.addUnlistedPackages(this.packageNames);
    }

    /**
     * Returns null when the directory is missing or empty; an entry counts only if it has a '.'
     * and a '-' after its first character. The package name runs from just after the first ']' (or
     * the start) to the last '-', e.g. "com.example.app-1" gives "com.example.app" and
     * "[x]com.a-2" gives "com.a". A ']' after the last dash makes substring throw, and the catch
     * then returns the entries parsed so far.
     */
    ArrayList scanAsecContainers() {
        ArrayList result = null;
        try {
            File asecDir = new File(ASEC_DIR);
            File[] files = asecDir.listFiles();
            if (files != null && files.length != 0) {
                result = new ArrayList(files.length);
                for (int i = 0; i < files.length; i += 1) {
                    File file = files[i];
                    String filename = file.getName();
                    int dotIndex = filename.indexOf('.');
                    if (dotIndex != -1 && dotIndex != 0) {
                        int dashIndex = filename.lastIndexOf('-');
                        if (dashIndex != -1 && dashIndex != 0) {
                            int start = filename.indexOf(']');

                            start = start == -1 ? 0 : start + 1;

                            String pkg = filename.substring(start, dashIndex);
                            AsecEntry entry = new AsecEntry();
                            entry.fileName = filename;
                            entry.packageName = pkg;
                            result.add(entry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * When loading leaves the map empty every key is accepted, so an empty index never rejects a
     * file key.
     */
    public boolean containsFileKey(String key) {
        synchronized (this) {
            if (this.packageByFileKey.size() == 0) {
                this.loadPackages();
            }

            if (this.packageByFileKey.isEmpty()) {
                return true;
            }

            return this.packageByFileKey.containsKey(key);
        }
    }

    /**
     * Splits on a literal '+' and replaces each part that is a known saltedMd5 key with its
     * package name, keeping unknown parts as given; with k1 known, "k1+zz" gives {name1, "zz"}.
     * Null input returns null.
     */
    public String[] splitAndResolve(String keys) {
        String[] result = null;
        String[] array = null;

        synchronized (this) {
            if (this.packageByKey.size() == 0) {
                this.loadPackages();
            }

            if (keys != null) {
                String packageName = null;
                array = keys.split("\\+");
                String[] names = new String[array.length];
                int i;
                for (i = 0; i < array.length; ++i) {
                    // getPackageByKey locks the same monitor, which Java lets this thread enter
                    // again.
                    packageName = this.getPackageByKey(array[i]);
                    if (packageName != null) {
                        names[i] = packageName;
                    } else {
                        names[i] = array[i];
                    }
                }

                result = names;
            }

            return result;
        }
    }


    public synchronized String getPackageByKey(String key) {
        if (this.packageByKey.size() == 0) {
            this.loadPackages();
        }

        return (String) this.packageByKey.get(key);
    }

    public synchronized String getPackageByFileKey(String key) {
        if (this.packageByFileKey.size() == 0) {
            this.loadPackages();
        }

        return (String) this.packageByFileKey.get(key);
    }

    /**
     * Returns a new list, so callers changing it do not affect the registry's own list.
     */
    public synchronized List getPackageNames() {
        if (this.packageByKey.size() == 0) {
            this.loadPackages();
        }

        List temp = new ArrayList();
        temp.addAll(this.packageNames);
        return temp;
    }

    /**
     * Adds each scanned container package that is absent from the given list and whose directory
     * holds at least one ".apk" entry. Lookups use a sorted copy taken before the loop, so two
     * containers naming the same new package both pass the search and the name is added twice.
     */
    void addUnlistedPackages(List packageNames) {
        ArrayList asecEntries = this.scanAsecContainers();
        if (asecEntries != null) {
            if (asecEntries.isEmpty()) {
                return;
            }

            ApkFileFilter apkFileFilter = new ApkFileFilter(this);
            ArrayList tmpNames = new ArrayList(packageNames);
            Collections.sort(tmpNames);

            for (Iterator iterator = asecEntries.iterator(); iterator.hasNext(); ) {
                AsecEntry asecEntry = (AsecEntry) iterator.next();
                int index = Collections.binarySearch(tmpNames, asecEntry.packageName);
                if (index < 0) {
                    File asecDir = new File("/mnt/asec" + "/" + asecEntry.fileName);
                    String[] files = asecDir.list(apkFileFilter);

                    if (files != null) {

                        if (files.length > 0) {
                            packageNames.add(asecEntry.packageName);
                            String saltedMd5 = Md5Util.saltedMd5(asecEntry.packageName);
                            this.packageByKey.put(saltedMd5, asecEntry.packageName);
                            String fileKey = Md5Util.stringMd5(asecEntry.packageName);
                            this.packageByFileKey.put(fileKey, asecEntry.packageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * One parsed container: the directory entry name and the package name taken from it.
     */
    static class AsecEntry {
        public String fileName;
        public String packageName;
    }
}
