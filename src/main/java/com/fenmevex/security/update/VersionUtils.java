/*
 * Converts dotted four-part version strings to display names and packed integers, compares dotted
 * versions numerically part by part, and derives a short number from the device's Android release
 * string. toDisplayVersion reads the third part as a stage code, and formatVersionWithName appends
 * the raw string to that result.
 */
package com.fenmevex.security.update;

import android.os.Build;
import android.text.TextUtils;

/**
 * Version string helpers.
 */
public class VersionUtils {
    public static String versionTag(int tag) {
        return null;
    }

    public static String toDisplayVersion(String versionNumber) {
        if (StringUtils.isEmpty(versionNumber)) {
            return null;
        }

        String[] values = versionNumber.split("\\.");
        if (values == null || values.length != 4) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(values[0] + "." + values[1]);

        if (values[2].equals("0")) {
            sb.append("alpha");
            sb.append(values[3]);
        } else if (values[2].equals("1")) {
            sb.append("beta");
            sb.append(values[3]);
        } else if (values[2].equals("2")) {
            sb.append("rel");
        }
        return sb.toString();

    }

    // 返回形如 4.1rel(4.1.2.10) 的字串，不认识的返回 null
    public static String formatVersionWithName(String versionNumber) {
        String versionName = toDisplayVersion(versionNumber);
        if (versionName == null) {
            return null;
        } else {
            return String.format("%s(%s)", versionName, versionNumber);
        }
    }

    public static int versionToInt(String versionNumber) {
        String[] numbers = versionNumber.split("\\.");
        if (numbers == null || numbers.length > 4)
            return -1;

        try {
            int i, result = 0;
            for (i = 0; i < numbers.length; i++) {
                int num = Integer.parseInt(numbers[i]);
                result |= (num << ((3 - i) * 8));
            }
            return result;
        } catch (Exception e) {
        }

        return -1;
    }

    public static String intToVersion(int ver) {
        return String.format("%d.%d.%d.%d", ver / 10000000, ver / 100000 % 100, ver / 10000 % 10,
                ver % 10000);
    }

    /**
     * A null version sorts before a non-null one. Parts are compared as longs from left to right,
     * and when all shared parts match the string with more parts is greater: "1.2" against "1.2.0"
     * returns 2 - 3 = -1.
     */
    public static int compareVersion(String ver1, String ver2) {
        if (ver1 == null && ver2 == null) {
            return 0;
        } else if (ver1 == null) {
            return -1;
        } else if (ver2 == null) {
            return 1;
        }

        String[] arrVer1 = ver1.split("\\.");
        String[] arrVer2 = ver2.split("\\.");

        if (arrVer1 == null && arrVer2 == null) {
            return 0;
        } else if (arrVer1 == null) {
            return -1;
        } else if (arrVer2 == null) {
            return 1;
        }

        long tInt1 = 0, tInt2 = 0;
        for (int i = 0; i < arrVer1.length && i < arrVer2.length; i++) {
            // A part of ver1 that is not a number makes ver1 the smaller, before ver2's part is
            // even parsed.
            try {
                tInt1 = Long.parseLong(arrVer1[i]);
            } catch (NumberFormatException e) {
                return -1;
            }

            try {
                tInt2 = Long.parseLong(arrVer2[i]);
            } catch (NumberFormatException e) {
                return 1;
            }

            if (tInt1 > tInt2) {
                return 1;
            } else if (tInt1 < tInt2) {
                return -1;
            }
        }

        return arrVer1.length - arrVer2.length;
    }

    /**
     * Turns Build.VERSION.RELEASE into a number. Dots are removed, text from the first 'r', 'b' or
     * 'a' is cut off, and the result is padded, so "4.4.2" gives 442, "4.4" gives 440 and "9"
     * gives 900. The method returns 0 if the result is not a number.
     */
    public static short getAndroidVersion() {
        short androidVersion = 0;
        try {
            String sysVer = Build.VERSION.RELEASE.replace(".", "");
            if (TextUtils.isEmpty(sysVer)) {
                return androidVersion;
            }
            String[] invalidChars = {"r", "b", "a"};

            for (int i = 0; i < invalidChars.length; i++) {
                int index = sysVer.indexOf(invalidChars[i]);
                if (-1 < index) {
                    sysVer = sysVer.substring(0, index);
                }
            }
            sysVer = sysVer.trim();
            if (Build.VERSION.RELEASE.indexOf('.') < 0) { // Major version only, add
                                                          // "00" at the tail.
                sysVer = sysVer + "00";
            } else if (sysVer.length() == 2) { // If only two digits are included, we add
                                        // a '0' at the tail.
                sysVer = sysVer + "0";
            }
            androidVersion = Short.parseShort(sysVer);
        } catch (NumberFormatException e) {
        }
        return androidVersion;
    }
}
