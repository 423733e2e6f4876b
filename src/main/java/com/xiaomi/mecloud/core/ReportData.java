/*
 * Holds one query record's fields and serialises them into a query string.
 */
package com.xiaomi.mecloud.core;

/**
 * The record of one residual query that QueryStatistics reports.
 */
public class ReportData {
    public static class QueryRecord {
        public int queryType;
        public int myType;
        public int signId;
        public int signId2;
        public boolean netqueryFailed;
        public boolean ifClean;
        public int scanType;
        public int size;

        public String toQueryString() {
            // Fields keep a fixed order and booleans become 1 or 0, so netqueryFailed true and
            // ifClean false give "netqueryfailed=1&ifclean=0".
            return "querytype=" + queryType + "&mytype=" + myType + "&signid=" + signId + "&signid2=" + signId2
                    + "&netqueryfailed=" + (netqueryFailed ? 1 : 0) + "&ifclean=" + (ifClean ? 1 : 0)
                    + "&scantype=" + scanType + "&size=" + size;
        }
    }
}
