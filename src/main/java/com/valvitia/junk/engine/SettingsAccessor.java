/*
 * Reads and writes string and boolean settings by integer slot, with caller-supplied defaults;
 * SLOT_ONE is the one slot declared here.
 */
package com.valvitia.junk.engine;

/**
 * Interface for accessing routine settings/configuration values.
 */
public interface SettingsAccessor {

    int SLOT_ONE = 1;

    void setStringSetting(int slot, String value);
    void setBoolSetting(int slot, boolean value);
    String getStringSetting(int slot, String defaultValue);
    boolean getBoolSetting(int slot, boolean defaultValue);
}
