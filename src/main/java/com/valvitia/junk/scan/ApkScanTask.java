package com.valvitia.junk.scan;

/**
 * The APK scan's parameters: the folders it is to look in.
 */
public class ApkScanTask {

    /** A folder to scan for APKs: its kind, path, depth and flags, as the local path list gives them. */
    public static class TargetFolderParam {
        public final int type;
        public final String path;
        public final int level;
        public final int flag;

        public TargetFolderParam(int type, String path, int level, int flag) {
            this.type = type;
            this.path = path;
            this.level = level;
            this.flag = flag;
        }
    }
}
