/*
 * Describes the app-memory cloud query task by answering the TaskBase contract with fixed values:
 * query id CloudConstants.APPMEM_QUERY_ID, the shared space name, version numbers, key strings and
 * empty ignored and extra file lists. The only stored state is the CloudConfig given to the
 * constructor, which getConfig hands back unchanged. Database naming takes two paths. getDbName
 * always yields the fixed memory_cache.db name. getDbNameForLocale picks between two other names
 * at call time, based on the global config held by CloudFactory.
 */
package com.valvitia.mecloud.core.appmem;

import com.valvitia.mecloud.CloudConfig;
import com.valvitia.mecloud.core.CloudFactory;
import com.valvitia.mecloud.core.cleanquery.CloudConstants;
import com.valvitia.mecloud.core.task.TaskBase;

/**
 * Cloud query task for app memory data, identified by CloudConstants.APPMEM_QUERY_ID in the shared cleanup space.
 */
public final class AppMemQuery extends TaskBase {
    private static final String DB_NAME_CN = "appmem_hf_cn.db";
    private static final String DB_NAME_EN = "appmem_hf_en.db";
    public static final String DB_NAME_FIELD = "memory_cache.db";
    private static final String GMI_PATH = "/gmi";
    private static final String SPACE_NAME = "xiaomi_clean_cloud";
    private CloudConfig config;

    /**
     * The config is stored as given, null included, and getConfig is the only member here that
     * reads it.
     */
    public AppMemQuery(CloudConfig config) {
        this.config = config;
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public CloudConfig getConfig() {
        return this.config;
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public short getQueryId() {
        return CloudConstants.APPMEM_QUERY_ID;
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String getQueryName() {
        return "AppMemQuery";
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String getSpaceName() {
        return SPACE_NAME;
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public int getVersionCode() {
        return 17;
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public int getMinVersion() {
        return 18;
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String getDbName() {
        return getDefaultDbName();
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String getDbNameForLocale() {
        return getDbFileName();
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String[] getIgnoredFiles() {
        return new String[0];
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String[] getExtraFiles() {
        return new String[0];
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    @Override // com.valvitia.mecloud.core.task.TaskBase
    public String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    /**
     * Reads CloudFactory's global config on every call, not this task's stored config. A null
     * global config gets DB_NAME_CN, the same as an unregistered one, and only a registered config
     * gets DB_NAME_EN.
     */
    public static final String getDbFileName() {
        CloudConfig cfg = CloudFactory.getCloudConfig();
        return (cfg != null && cfg.isRegistered() ? DB_NAME_EN : DB_NAME_CN);
    }

    public static final String getDefaultDbName() {
        return DB_NAME_FIELD;
    }
}
