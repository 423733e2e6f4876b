/*
 * Extends NativeHandle with two native methods that each return a NativeHandle.
 */
package com.valvitia.util;

public class NativeHandleExt extends NativeHandle{
    public NativeHandleExt(int handle) {
        super(handle);
    }


    public native NativeHandle c();
    public native NativeHandle d();
}
