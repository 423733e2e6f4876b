/*
 * Immutable pair of a File and its CheckInfo, both fixed at construction; CheckInfo likewise holds
 * three final values read through getters.
 */
package com.valvitia.junk.bean;

import java.io.File;

/**
 * A file handed to the APK scan, with the check data (white list, display and check type) that
 * goes onto its model.
 */
public class JunkItemInfo {
    private final File file;
    private final CheckInfo checkInfo;

    public JunkItemInfo(File file, CheckInfo checkInfo) {
        this.file = file;
        // Stored as given; a null file or checkInfo is not rejected here.
        this.checkInfo = checkInfo;
    }

    public File getFile() {
        return file;
    }

    public CheckInfo getCheckInfo() {
        return checkInfo;
    }

    /** How a found file is to be checked and shown. */
    public static class CheckInfo {
        private final boolean whiteFile;
        private final int displayType;
        private final int checkType;

        /**
         * The three values are stored as given, with no range check.
         */
        public CheckInfo(boolean whiteFile, int displayType, int checkType) {
            this.whiteFile = whiteFile;
            this.displayType = displayType;
            this.checkType = checkType;
        }

        public boolean isWhiteFile() {
            return whiteFile;
        }

        public int getDisplayType() {
            return displayType;
        }

        public int getCheckType() {
            return checkType;
        }
    }
}
