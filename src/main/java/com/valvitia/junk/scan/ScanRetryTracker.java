/*
 * Tracks which thread is working on each file path and blacklists paths left behind by threads
 * that no longer exist. onPidUpdate records a thread id for MODE_ADD and drops it for MODE_REMOVE.
 * A later MODE_ADD for a path whose recorded thread has died blacklists the path, and each
 * MODE_ADD for a blacklisted path after that is refused. One shared instance is created on first
 * use.
 */
package com.valvitia.junk.scan;

import java.util.HashMap;

public class ScanRetryTracker {
    /**
     * Defaults to 0.
     */
    public static int MODE_ADD;
    public static int MODE_CHECK = 2;
    public static int MODE_REMOVE = 1;
    public static int MODE_RESET = 3;
    private static ScanRetryTracker instance;
    private final int MAX_BLACKLIST_SIZE = 15;
    private HashMap<String, String> pidMap = new HashMap<>();
    private HashMap<String, String> blacklist = new HashMap<>();

    /**
     * Android's getThreadPriority throws IllegalArgumentException when no thread has the given id.
     */
    private boolean isThreadAlive(int pid) {
        try {
            android.os.Process.getThreadPriority(pid);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static ScanRetryTracker getInstance() {
        if (instance == null) {
            instance = new ScanRetryTracker();
        }

        return instance;
    }

    private void onBlacklisted(String path) {
    }

    public boolean onPidUpdate(int pid, int tid, String filePath, int type) {
        // Returns false when the path is refused. For example, if thread 1234 recorded path A and
        // then died, the next add for A blacklists it and returns false.
        if (MODE_ADD == type) {
            if (this.blacklist.get(filePath) != null) {
                return false;
            }

            // a path still recorded from a thread that no longer exists is blacklisted
            String str = this.pidMap.get(filePath);
            if (str != null) {
                int oldPid = -1;

                try {
                    // An unparsable stored id leaves -1, which is then tested as a thread id.
                    oldPid = Integer.parseInt(str);
                } catch (Exception ignored) {
                }

                if (!this.isThreadAlive(oldPid)) {
                    this.onBlacklisted(filePath);
                    // New paths stop being blacklisted at 15 entries, but the stale record is
                    // still removed and false is returned.
                    if (this.blacklist.size() < 15) {
                        this.blacklist.put(filePath, "");
                    }

                    this.pidMap.remove(filePath);
                    return false;
                }
            }

            // The tid, not the pid, is stored and later tested for liveness. Any mode other than
            // add or remove changes nothing and returns true.
            this.pidMap.put(filePath, tid + "");
        } else if (MODE_REMOVE == type) {
            this.pidMap.remove(filePath);
        }

        return true;
    }
}
