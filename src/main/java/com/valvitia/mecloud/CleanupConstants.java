/*
 * Groups shared integer and string constants into nested holders and defines CancelCheck, a
 * one-method cancellation probe that CleanupScanner.scanItem takes as a parameter. Nothing here
 * holds state, and every field is a compile-time constant.
 */
package com.valvitia.mecloud;

public class CleanupConstants {
    public static interface CancelCheck {
        boolean isCancelled();
    }

    public static class Codes {
        public static final int CODE_OK = 0;
        public static final int CODE_100 = 100;
        public static final int CODE_101 = 101;
        public static final int CODE_102 = 102;
    }

    public static class Levels {
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
        public static final int LEVEL_5 = 5;
    }

    public static class Tags {
        public static final String TAG = "cc_r";
    }

    public static class Types {
        /**
         * Types is the only group in this class with a negative value, -1.
         */
        public static final int TYPE_NEG1 = -1;
        public static final int TYPE_0 = 0;
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
    }
}
