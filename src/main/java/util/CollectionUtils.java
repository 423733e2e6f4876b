/*
 * Both overloads treat null the same as empty, so a caller needs no separate null check before
 * testing the size.
 */
package util;

import java.util.Collection;

/** Null-or-empty checks for collections and arrays. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
