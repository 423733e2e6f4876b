/*
 * Gives lazily created access to the "cloudwakeconfig" section of the config cache, plus the
 * UpdateChecker that keeps it current. init starts an asynchronous config fetch whose non-null
 * string result comes back through CfgDataCallback to refresh, which then starts a version check.
 */
package com.xiaomi.cloudcfg;

import android.content.Context;

public class CloudWakeConfig {
    public static final String CONFIG_NAME = "cloudwakeconfig";
    /**
     * volatile, so the double-checked lock in getInstance cannot publish a partly built object.
     */
    private static volatile CloudWakeConfig instance = null;
    private UpdateChecker updater = null;

    private CloudWakeConfig() {
    }

    public static CloudWakeConfig getInstance() {
        if (instance == null) {
            synchronized (CloudWakeConfig.class) {
                if (instance == null) {
                    instance = new CloudWakeConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the version list; when it names a wake-config version, refresh downloads the config.
     */
    public void init(Context context) {
        if (this.updater == null) {
            this.updater = new UpdateChecker(context);
        }
        this.updater.fetchCloudConfigAsync(new CfgDataCallback(this, context));
    }

    public String getString(String key, String defvalue) {
        return CloudCfgReader.getConfig(CONFIG_NAME, key, defvalue);
    }

    public int getInt(String key, int defvalue) {
        String value = getString(key, String.valueOf(defvalue));
        try {
            // Any parse failure, e.g. a cached value "abc", yields defvalue instead of throwing.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defvalue;
        }
    }

    public long getLong(String key, long defvalue) {
        String value = getString(key, String.valueOf(defvalue));
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defvalue;
        }
    }

    final void refresh(Context context, String version) {
        // The checker is created here too, so refresh works even if it is reached before init.
        if (this.updater == null) {
            this.updater = new UpdateChecker(context);
        }
        this.updater.checkVersionAsync(null);
    }
}
