/*
 * Plain data holders for the network-query statistics: RecordEntry carries numeric fields, and
 * QueryReport turns one failed query's details into a query string.
 */
package com.xiaomi.mecloud.core;

/**
 * Counters and the failure report of the clean-cloud network queries (QueryStatisticsHelper).
 */
public class CacheControl {
    public static class RecordEntry {
        public int intValue1, intValue2, intValue3, intValue4, intValue5, intValue6, intValue7, intValue8;
        public short shortValue1, shortValue2, shortValue3, shortValue4, shortValue5, shortValue6;
        public long longValue;
    }

    public static class QueryReport {
        public int queryType;
        public boolean isAbroad;
        public boolean retrySuccess;
        public int networkType;
        public int errorCode;
        public int responseCode;
        public int postSize;
        public String failedMsg;

        public String toQueryString() {
            // Booleans are written as 1 or 0 and a null failedMsg as an empty value; for example
            // queryType 2, abroad and no retry success start
            // "querytype=2&isabroad=1&retrysuccess=0".
            return "querytype=" + queryType + "&isabroad=" + (isAbroad ? 1 : 0) + "&retrysuccess=" + (retrySuccess ? 1 : 0)
                    + "&networktype=" + networkType + "&errorcode=" + errorCode + "&responsecode=" + responseCode
                    + "&postsize=" + postSize + "&failedmsg=" + (failedMsg == null ? "" : failedMsg);
        }
    }
}
