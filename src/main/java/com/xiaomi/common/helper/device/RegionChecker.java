/*
 * Static-only answer to whether this is the China build, delegating to DeviceInfo on each call.
 */
package com.xiaomi.common.helper.device;

import com.xiaomi.teg.config.device.DeviceInfo;

/** Whether this is the China build: the opposite of DeviceInfo.isInternationalBuild(). */
public final class RegionChecker {

    private RegionChecker() {
    }

    public static boolean isChinaVersion() {
        return !DeviceInfo.isInternationalBuild();
    }
}
