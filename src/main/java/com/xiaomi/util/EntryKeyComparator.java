/*
 * Orders map entries by their Integer keys, ascending; Statement.execute sorts its bindings with
 * it to lay arguments out by position.
 */
package com.xiaomi.util;

import java.util.Comparator;
import java.util.Map;

class EntryKeyComparator implements Comparator {

    final DatabaseWrapper.Statement statement;

    EntryKeyComparator(DatabaseWrapper.Statement statement) {
        super();
        this.statement = statement;
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareKeys(((Map.Entry) first), ((Map.Entry) second));
    }

    /**
     * Subtracting the keys gives the sign the sort needs; keys 1 and 3 return -2, placing position
     * 1 first.
     */
    public int compareKeys(Map.Entry first, Map.Entry second) {
        return ((Integer) first.getKey()).intValue()
                - ((Integer) second.getKey()).intValue();
    }
}
