/*
 * Holds a copied string list and a mode, reporting whether the mode is exactly "lite" and whether
 * any stored entry begins with a given id.
 */
package model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class PrefixConfig {
    private final List<String> prefixes = new ArrayList<>();
    private final String mode;

    PrefixConfig(List<String> prefixes, String mode) {
        if (prefixes != null && !prefixes.isEmpty()) {
            this.prefixes.addAll(prefixes);
        }
        this.mode = mode;
    }

    boolean isLite() {
        return "lite".equals(mode);
    }

    // True when any stored entry starts with the given value
    boolean hasPrefix(String slotId) {
        if (TextUtils.isEmpty(slotId)) return false;
        if (prefixes.isEmpty()) return false;

        // Each entry is tested with startsWith(slotId): entry "abc123" matches id "abc", but entry
        // "abc" does not match id "abc123".
        for (int i = 0; i < prefixes.size(); ++i) {
            if (prefixes.get(i).startsWith(slotId)) {
                return true;
            }
        }

        return false;
    }
}
