/*
 * Holds one mount record: mount point, target and package name; toString prints all three in a
 * keyword form, with "null" for unset fields.
 */
package com.valvitia.mount;

import java.io.File;

public class MountEntry {
	public File mountPoint;
	public File target;
	public String packageName;

	public MountEntry(File mountPoint, File target, String packageName) {
		this.mountPoint = mountPoint;
		this.target = target;
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return String
				.format("(:XiaomiBOX_ENTRY :mount-point %s :target %s :packageName %s)",
						this.mountPoint, this.target, this.packageName);
	}
}
