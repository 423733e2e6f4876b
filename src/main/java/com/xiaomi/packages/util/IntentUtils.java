/*
 * Starts an activity and returns false instead of throwing when startActivity raises any
 * exception.
 */
package com.xiaomi.packages.util;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
