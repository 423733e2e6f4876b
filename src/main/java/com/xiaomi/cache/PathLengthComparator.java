/*
 * Orders scan items by the length of their titles, longest first, and treats a null or empty title
 * as length zero.
 */
package com.xiaomi.cache;

import android.text.TextUtils;

import java.util.Comparator;

class PathLengthComparator implements Comparator {

    final WhiteInfoManager manager;

    PathLengthComparator(WhiteInfoManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return comparePath((ScanItem) obj1, (ScanItem) obj2);
    }

    public int comparePath(ScanItem item1, ScanItem item2) {
        String title1 = item1.getTitle();
        String title2 = item2.getTitle();
        if (TextUtils.isEmpty(title1)) {
            title1 = "";
        }
        if (TextUtils.isEmpty(title2)) {
            title2 = "";
        }
        // Titles of lengths 3 and 7 give 7 - 3 = 4, which is positive, so the item with the longer
        // title sorts first.
        return title2.length() - title1.length();
    }
}
