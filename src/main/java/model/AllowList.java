/*
 * Holds a copied list of package names and answers exact-match membership checks, treating a null
 * or empty name as not allowed.
 */
package model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class AllowList {
    private final List<String> allowed = new ArrayList<>();

    AllowList(List<String> allowed) {
        if (allowed != null && !allowed.isEmpty()) {
            this.allowed.addAll(allowed);
        }
    }

    boolean isAllowed(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return false;
        return allowed.contains(pkgName);
    }
}
