/*
 * Receives scan events as an event code, two integers and an optional payload.
 */
package com.xiaomi.cache;

public interface ScanProgressListener
{
    void onUpdate(int event, int arg1, int arg2, Object data);
}
