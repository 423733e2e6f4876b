/*
 * Declares a callback with one method that receives an int value.
 */
package com.xiaomi.util;

public interface ProgressCallback {
    void onProgress(int i);
}
