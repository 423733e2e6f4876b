package com.valvitia.junk.intro;

/**
 * The host's watcher of the device's root state.
 */
public interface IRootStateMonitor {
}
