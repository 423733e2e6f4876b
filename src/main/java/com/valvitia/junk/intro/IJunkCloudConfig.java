/*
 * Typed read access to host configuration: every getter names a module and a key and supplies its
 * default in the type it returns, and the localized string getter also takes an en flag and format
 * params.
 */
package com.valvitia.junk.intro;

/**
 * The host's cloud configuration: values by section (module) and key, each with the caller's
 * default.
 */
public interface IJunkCloudConfig {

    boolean getBooleanValue(String module, String key, boolean defaultValue);

    int getIntValue(String module, String key, int defaultValue);

    long getLongValue(String module, String key, long defaultValue);

    String getStringOfLocalLanguage(String module, String key, String defaultValue, boolean en, Object... params);

    String getStringValue(String module, String key, String defaultValue);
}
