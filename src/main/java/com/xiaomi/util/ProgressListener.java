/*
 * Callback with a path and a long value, passed to one of NativeHelper's native methods.
 */
package com.xiaomi.util;

public interface ProgressListener {
    void onProgress(String path, long value);
}
