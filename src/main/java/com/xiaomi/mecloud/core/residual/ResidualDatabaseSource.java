/*
 * Exposes a named database file through the LazyDatabaseHolder contract. The name resolves to the
 * app's database path. The description and path are built from the helper's token. Tables come
 * from KPkgQueryDbOpenHelper. All three fields are set once in the constructor and are only read
 * afterwards.
 */
package com.xiaomi.mecloud.core.residual;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.core.base.DbTable;
import com.xiaomi.mecloud.core.base.LazyDatabaseHolder;

import java.io.File;

public class ResidualDatabaseSource extends LazyDatabaseHolder {
    String dbName; // 数据库文件名
    Context context;
    CleanCloudHelper storage;

    /**
     * Calls KPkgQueryDbOpenHelper.isReady with the context during construction and discards its
     * boolean result.
     */
    public ResidualDatabaseSource(Context context, CleanCloudHelper st, String name) {
        this.dbName = name;
        this.context = context;
        this.storage = st;
        KPkgQueryDbOpenHelper.isReady(context);
    }

    @Override
    public String getName() {
        File path = this.context.getDatabasePath(this.dbName);
        return path != null ? path.getAbsolutePath() : null;
    }

    @Override
    public String getPath() {
        // Returns the same string as getDesc, so both follow the token rules of buildDescPath.
        return getDesc();
    }

    @Override
    public String getDesc() {
        return buildDescPath(this.storage);
    }

    @Override
    public DbTable getTable(String name) {
        return KPkgQueryDbOpenHelper.getInstance(name);
    }

    CleanCloudHelper reopenIfStale() {
        return this.storage;
    }

    @Override
    public String getVersion() {
        // Reports the database file name itself as the version string.
        return this.dbName;
    }

    // 拼出 <token>/xiaomi_clean_cloud/desc/<dbName> 路径, token为空时原样返回
    private String buildDescPath(CleanCloudHelper st) {

        String basePath = null;
        // With token "t" and dbName "r.db" the result is "t/xiaomi_clean_cloud/desc/r.db" on a "/"
        // separator. A null helper gives null, and a null or empty token is returned unchanged.
        if (st != null) {
            String token = st.getToken();
            basePath = token;
            if (!TextUtils.isEmpty(token)) {
                basePath = token + File.separator + "xiaomi_clean_cloud" + File.separator
                        + "desc" + File.separator + this.dbName;
            }
        }
        return basePath;
    }
}
