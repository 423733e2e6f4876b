/*
 * Removes from a list of PackageInfo objects those whose package name appears in a fixed array,
 * returning a new list in the input's order.
 */
package com.xiaomi.filter;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageFilter {
    private String[] packageNames;

    public PackageFilter(String[] packageNames) {
        super();
        this.packageNames = packageNames;
    }

    public List filterPackages(List packages) {
        if (packages == null || packages.isEmpty() || packageNames == null
                || packageNames.length <= 0) {
            // With nothing to filter or nothing to remove, the same list instance is returned, not
            // a copy.
            return packages;
        }
        List list = new ArrayList();
        int user = 0;
        for (Iterator iterator = packages.iterator(); iterator.hasNext();) {
            PackageInfo info = (PackageInfo) iterator.next();
            // user counts the matches removed so far, and once it reaches the array length every
            // remaining package is kept without checking. With names [a, b] and packages [a, c, a,
            // b], the first a goes (1), c stays, the second a goes (2), then b stays, giving [c,
            // b].
            if (user >= packageNames.length) {
                list.add(info);
            } else {
                boolean flag = false;
                String names[] = packageNames;
                int length = names.length;
                for (int index = 0; index < length; index++) {
                    String app = names[index];
                    if (!info.packageName.equals(app))
                        continue;
                    flag = true;
                    user++;
                    break;
                }

                if (!flag)
                    list.add(info);
            }
        }

        return list;
    }
}
