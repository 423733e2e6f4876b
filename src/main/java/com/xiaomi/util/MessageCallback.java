/*
 * Declares a callback with one method that receives a String message.
 */
package com.xiaomi.util;

public interface MessageCallback {
    void onMessage(String str);
}
