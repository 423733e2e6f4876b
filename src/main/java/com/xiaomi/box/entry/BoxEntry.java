/*
 * Plain holder that pairs a mount point with the directory it takes over and the package that owns
 * them; the fields are public and mutable, and toString prints all three in one parenthesized
 * keyword list.
 */
package com.xiaomi.box.entry;

import java.io.File;

public class BoxEntry {

    /**
     * 挂载点
     */
    public File mountPoint;
    /**
     * 接管点
     * */
    public File target;
    /**
     * 所属包名
     */
    public String packageName;

    public BoxEntry(File mountPoint, File target, String packageName) {
        this.mountPoint = mountPoint;
        this.target = target;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return String.format("(:XiaomiBOX_ENTRY :mount-point %s :target %s :packageName %s)", mountPoint, target, packageName);
    }
}
