/*
 * Extends the init listener with a failure callback that carries the error message.
 */
package com.xiaomi.miglobaladsdk;

public interface NewSdkInitializationListener extends SdkInitializationListener {
    void onInitializationFailed(String str);
}
