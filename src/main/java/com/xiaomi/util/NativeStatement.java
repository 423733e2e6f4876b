/*
 * Declares only native methods: overloads of a that take an index with a long, double, String or
 * byte array, readers taking a column that return int or String, and methods without arguments;
 * StatementHandle wraps it.
 */
package com.xiaomi.util;

public class NativeStatement {
    public NativeStatement() {
    }

    public native int b();

    public native int a(int column);

    public native void a(int index, long value);

    public native void a(int index, double value);

    public native void a(int index, String value);

    public native void a(int index, byte[] value);

    public native void c(int index);

    public native String b(int column);

    public native void a();

    public native void e();

    public native int c();

    public native int d();
}
