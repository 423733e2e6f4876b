/*
 * Stores a native handle in one of two fields depending on which constructor ran, leaving the
 * other at zero; every method is native.
 */
package com.xiaomi.util;

public class NativeResultSet {
    protected long longHandle;
    protected int intHandle;

    public NativeResultSet(long handle) {
        super();
        this.longHandle = handle;
    }

    public NativeResultSet(int handle) {
        super();
        this.intHandle = handle;
    }

    public native int a();

    public native String a(int index);

    public native void a(int index, String value);

    public native void b();

    public native void b(int index);
}
