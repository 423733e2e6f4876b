/*
 * Decides whether a scanner result state satisfies a requested target status; a null result, or a
 * level or target of -1, never matches.
 */
package com.valvitia.mecloud.core.flags;

import com.valvitia.mecloud.CleanupScanner;

public final class ResultChecker {
    public static final int UNSET = 65535;

    public static boolean matches(int targetStatus, CleanupScanner.ResultState result) {
        boolean z = false;
        if (result == null) {
            return false;
        }
        if (targetStatus != -1 && result.level != -1) {
            if (targetStatus == 3 && result.level > 0) {
                z = true;
            } else if (targetStatus == 0) {
                z = result.status == 2 || result.status == 1;
            } else {
                // Target 4 also accepts status 1, and accepts status 2 unless code equals UNSET
                // (65535): status 2 with code 0 matches, and status 2 with code 65535 does not.
                z = targetStatus == result.status || (targetStatus == 4 && (result.status == 1 || (result.status == 2 && result.code != 65535)));
            }
        }
        return z;
    }
}
