/*
 * A single callback with no arguments, so it carries no result or error details.
 */
package com.xiaomi.miglobaladsdk;

/**
 * Told once when MiAdManager.applicationInit has finished (adapters created and registered).
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
