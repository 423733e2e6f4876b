/*
 * Pairs a package name with a signature string and compares two such pairs field by field.
 */
package com.xiaomi.filter;

public class PackageKey {
    private String packageName;
    private String signature;

    public PackageKey() {

    }

    public PackageKey(String pkgName, String signature) {
        this.packageName = pkgName;
        this.signature = signature;
    }

    /**
     * Both fields must be set, as by the two-argument constructor, because they are dereferenced
     * directly.
     */
    public boolean matches(String pkgName, String signature) {
        return this.packageName.equals(pkgName) && this.signature.equals(signature);
    }

    @Override
    public boolean equals(Object obj) {
        PackageKey other = (PackageKey)obj;
        return this.packageName.equals(other.packageName) && this.signature.equals(other.signature);
    }

}
