/*
 * Holds a four-part version number, major.minor.patch.build. Equality and ordering use only the
 * first three parts, and build appears only in toString.
 */
package com.xiaomi.utils;

public class Version implements Comparable<Version> {

    private int major;
    private int minor;
    private int patch;
    private int build;

    static {
        new Version(-1, -1, -1, -1);
    }

    public Version(int major, int minor, int patch, int build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Version) {
            Version otherVersion = (Version) o;
            return major == otherVersion.major &&
                    minor == otherVersion.minor &&
                    patch == otherVersion.patch;
        }
        return false;
    }

    @Override
    public int compareTo(Version another) {
        if (another == null) {
            return 1;
        } else {
            if (major != another.major) {
                return major - another.major;
            } else if (minor != another.minor) {
                return minor - another.minor;
            } else {
                return patch - another.patch;
            }
        }
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + "." + build;
    }
}
