/*
 * Declares only native methods, one of which returns a NativeStatement for a string argument.
 */
package com.xiaomi.util;

public class NativeDatabase {
	public native int a(String path);

	public native void a();

	public native NativeStatement b(String sql);
}
