/*
 * Holds an int handle set at construction; every method besides the constructor is declared
 * native.
 */
package com.valvitia.util;

public class NativeHandle {
    protected final int handle;

    public NativeHandle(int handle) {
        this.handle = handle;
    }

    public native int a();

    public native String a(int index);

    public native void a(int index, String name);

    public native void b();
    public native void b(int index);



}
