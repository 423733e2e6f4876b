/*
 * Abstract description of a cloud query task: subclasses such as AppMemQuery supply config, query
 * id and name, version numbers, keys, space name and database file names.
 */
package com.valvitia.mecloud.core.task;

import com.valvitia.mecloud.CloudConfig;

public abstract class TaskBase {
    public abstract String[] getExtraFiles();

    public abstract String[] getIgnoredFiles();

    public abstract String getDbName();

    public abstract String getDbNameForLocale();

    public abstract CloudConfig getConfig();

    public abstract int getVersionCode();

    public abstract int getMinVersion();

    public abstract short getQueryId();

    public abstract String getQueryName();

    public abstract String getSecretKey();

    public abstract String getSignKey();

    public abstract String getSpaceName();

    public static final String getCloudCategory() {
        return "pkgquery";
    }

    /**
     * Static, so subclasses cannot override it, and it always returns true.
     */
    public static final boolean isEnabled() {
        return true;
    }
}
