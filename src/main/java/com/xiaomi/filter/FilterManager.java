/*
 * Keeps the loaded PackageKey filters in one lazily created instance and reports whether any of
 * them matches a package name and content. reload refills the list and matches scans it, both
 * under the same lock, so a scan never overlaps a refill.
 */
package com.xiaomi.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {
    public static final String key1 = "1";
    public static final String key10 = "10";
    public static final String key2 = "2";
    public static final String key3 = "3";
    public static final String key4 = "4";
    public static final String key5 = "5";
    public static final String key6 = "6";
    public static final String key7 = "7";
    public static final String key8 = "8";
    public static final String key9 = "9";
    private static FilterManager instance = null;
    public static final String expandFilterTableName = "expand_filter_table_name_stub";
    Object lock = new byte[0];
    private List filters = new ArrayList();

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
            // The first call loads the filters before returning, so no caller receives an instance
            // that has never been loaded.
            instance.reload();
        }
        return instance;
    }

    public void reload() {
        synchronized (this.lock) {
            this.filters.clear();
            this.filters.addAll(FilterLoader.loadFilters());
        }
    }

    public boolean matches(String pkgName, String content) {
        synchronized (this.lock) {
            // The first matching filter ends the scan with true; an empty list gives false.
            for (PackageKey filter : (List<PackageKey>) this.filters) {
                if (filter.matches(pkgName, content)) {
                    return true;
                }
            }
            return false;
        }
    }
}
