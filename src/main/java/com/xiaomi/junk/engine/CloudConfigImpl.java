/*
 * Adapts the engine's cloud-configuration interface onto CloudCfgReader; each method is one
 * pass-through call that forwards module, key and default unchanged, with no caching or conversion
 * of its own.
 */
package com.xiaomi.junk.engine;

import com.valvitia.junk.intro.IJunkCloudConfig;
import com.xiaomi.cloudcfg.CloudCfgReader;

final class CloudConfigImpl implements IJunkCloudConfig {
    @Override
    public boolean getBooleanValue(String module, String key, boolean defaultValue) {
        return CloudCfgReader.getBool(module, key, defaultValue);
    }

    @Override
    public int getIntValue(String module, String key, int defaultValue) {
        return CloudCfgReader.getIntValue(module, key, defaultValue);
    }

    @Override
    public long getLongValue(String module, String key, long defaultValue) {
        return CloudCfgReader.getLongValue(module, key, defaultValue);
    }

    @Override
    public String getStringOfLocalLanguage(String moduleName, String configkey, String configTypeValue, boolean en, Object... defaultValues) {
        return CloudCfgReader.getFormatted(moduleName, configkey, configTypeValue, en, defaultValues);
    }

    @Override
    public String getStringValue(String moduleName, String key, String configTypeValue) {
        return CloudCfgReader.getConfig(moduleName, key, configTypeValue);
    }

}
