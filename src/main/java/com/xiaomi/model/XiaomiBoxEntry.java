/*
 * Pairs a mount point directory and target file with a package name, and renders all three as a
 * parenthesized keyword-style string.
 */
package com.xiaomi.model;

import java.io.File;

public class XiaomiBoxEntry {
	public File mountPoint;
	public String packageName;
	public File target;

	public XiaomiBoxEntry(File mPoint, File tPoint, String pkgName) {
		this.mountPoint = mPoint;
		this.target = tPoint;
		this.packageName = pkgName;
	}

	@Override
	public String toString() {
		return String
				.format("(:XiaomiBOX_ENTRY :mount-point %s :target %s :packageName %s)",
						mountPoint, target, packageName);
	}
}
