/*
 * NativeResultSet subtype with two extra native methods that each return a NativeResultSet; both
 * constructors pass the handle to the base class.
 */
package com.xiaomi.util;

public class NativeIndexedSet extends NativeResultSet {
    public NativeIndexedSet(long handle) {
        super(handle);
    }

    public NativeIndexedSet(int handle) {
        super(handle);
    }

    public native NativeResultSet c();

    public native NativeResultSet d();
}
