package com.xiaomi.junk.engine;

import com.valvitia.junk.intro.IJunkCloudConfig;
import com.valvitia.junk.util.JunkCloudConfig;

final class CloudConfigImpl implements IJunkCloudConfig {
    @Override
    public boolean getBooleanValue(String module, String key, boolean defaultValue) {
        return JunkCloudConfig.getBooleanValue(module, key, defaultValue);
    }

    @Override
    public int getIntValue(String module, String key, int defaultValue) {
        return JunkCloudConfig.getIntValue(module, key, defaultValue);
    }

    @Override
    public long getLongValue(String module, String key, long defaultValue) {
        return JunkCloudConfig.getLongValue(module, key, defaultValue);
    }

    @Override
    public String getStringOfLocalLanguage(String moduleName, String configkey, String configTypeValue, boolean en, Object... defaultValues) {
        return JunkCloudConfig.getStringOfLocalLanguage(moduleName, configkey, configTypeValue, en, defaultValues);
    }

    @Override
    public String getStringValue(String moduleName, String key, String configTypeValue) {
        return JunkCloudConfig.getStringValue(moduleName, key, configTypeValue);
    }

}
