/*
 * Shared numeric and string constants for the cloud queries. AppMemQuery reports APPMEM_QUERY_ID
 * as its query id. SPACE_NAME and CLOUD_NAME hold the same text as AppMemQuery's private space
 * name, but they are separate literals, so changing one does not change the others.
 */
package com.valvitia.mecloud.core.cleanquery;

public class CloudConstants {
    /**
     * Same text that AppMemQuery returns from getSecretKey, and APPMEM_SIGN_KEY matches its
     * getSignKey; each class holds its own copy of these strings.
     */
    public static final String APPMEM_SECRET_KEY = "YOUR_SECRET_KEY";
    public static final int LIMIT_12000 = 12000;
    /**
     * Query ids are declared short to match the return type of TaskBase.getQueryId.
     */
    public static final short OTHER_QUERY_ID = 1002;
    public static final String APPMEM_SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String OTHER_QUERY_KEY = "YOUR_QUERY_KEY";
    public static final int LIMIT_320 = 320;
    public static final String OTHER_QUERY_ALT_KEY = "YOUR_QUERY_ALT_KEY";
    public static final int LIMIT_240 = 240;
    public static final int LIMIT_10 = 10;
    public static final int LIMIT_144 = 144;
    public static final int LIMIT_244 = 244;
    public static final String SPACE_NAME = "xiaomi_clean_cloud";
    public static final boolean DEFAULT_FLAG = false;
    public static final String CLOUD_NAME = "xiaomi_clean_cloud";
    public static final int LIMIT_96 = 96;
    public static final short APPMEM_QUERY_ID = 2001;

    /**
     * Holds 29 int constants covering 1 to 30 except 28, each named after its own value; the names
     * carry no other meaning.
     */
    public static class Codes {
        public static final int CODE_15 = 15;
        public static final int CODE_7 = 7;
        public static final int CODE_8 = 8;
        public static final int CODE_16 = 16;
        public static final int CODE_9 = 9;
        public static final int CODE_17 = 17;
        public static final int CODE_18 = 18;
        public static final int CODE_1 = 1;
        public static final int CODE_25 = 25;
        public static final int CODE_10 = 10;
        public static final int CODE_19 = 19;
        public static final int CODE_20 = 20;
        public static final int CODE_3 = 3;
        public static final int CODE_11 = 11;
        public static final int CODE_2 = 2;
        public static final int CODE_26 = 26;
        public static final int CODE_4 = 4;
        public static final int CODE_12 = 12;
        public static final int CODE_27 = 27;
        public static final int CODE_5 = 5;
        public static final int CODE_29 = 29;
        public static final int CODE_30 = 30;
        public static final int CODE_21 = 21;
        public static final int CODE_22 = 22;
        public static final int CODE_13 = 13;
        public static final int CODE_23 = 23;
        public static final int CODE_6 = 6;
        public static final int CODE_14 = 14;
        public static final int CODE_24 = 24;
    }
}
