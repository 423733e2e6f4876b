/*
 * Plain data holders for residual-query bookkeeping, with public fields and no behavior.
 */
package com.valvitia.mecloud.core.residualquery;

import com.valvitia.mecloud.IKResidualCloudQuery;

import java.util.ArrayList;

public class ResidualQueries {
    static class Item {
        public long timestamp;

        public String path;
    }

    public static class Record {

        public String spaceName;
        public String packageName;

        public ArrayList<IKResidualCloudQuery.DirEntry> entries;
        public ArrayList<String> paths;
        public IKResidualCloudQuery.QueryResult result;
        public String dirMd5;
        public boolean cleaned;

        /**
         * ResidualCacheManager casts a query result's record to Record and uses this id as both
         * its pending-map key and its database key.
         */
        public String queryId;
    }
}
