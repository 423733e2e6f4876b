/*
 * Null-tolerant helpers: equal treats two nulls as equal, and hash combines its arguments with
 * Arrays.hashCode.
 */
package com.xiaomi.util.helper.text;

import java.util.Arrays;

public class ObjectUtils {

    public static boolean equal(Object obj, Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    public static int hash(Object... objArr) {
        return Arrays.hashCode(objArr);
    }
}
