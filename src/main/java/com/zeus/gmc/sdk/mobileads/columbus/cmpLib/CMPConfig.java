package com.zeus.gmc.sdk.mobileads.columbus.cmpLib;

/**
 * Settings an app hands to CMPLib.onCreate (kept by CMPLib; none is read yet).
 */
public class CMPConfig {
}
