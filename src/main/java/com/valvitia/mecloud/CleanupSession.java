/*
 * Declares the session contract and its result model. cleanPaths, scanPaths and cleanupBytes take
 * path collections or a byte amount, and scan results come back as Entry objects, both from
 * scanPaths and through Callback.onComplete. Each Entry may hold a Stats, which holds an Options
 * and a Request. Entry.clone deep-copies its Stats, and Stats.clone deep-copies its Options and
 * Request, so a cloned Entry shares none of these nested objects with its source.
 */
package com.valvitia.mecloud;

import java.util.Collection;

public interface CleanupSession {
    void reset();
    
    boolean isPathValid(String path);
    
    String getCurrentPath();

    boolean cleanPaths(Collection<String> paths, Callback callback);
    
    Collection<Entry> scanPaths(Collection<String> paths, boolean needResult, Callback callback);
    
    int cleanupBytes(long bytes, boolean isMobileNetworkStatus);
    
    boolean setDryRun(boolean flag);
    
    void close();

    /**
     * State and Level are declared out of numeric order; each group covers 0 to 3 with no gaps.
     */
    public class State {
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_DONE = 3;
        public static final int STATE_IDLE = 0;
        public static final int STATE_PAUSED = 2;
    }

    public class Level {
        public static final int LEVEL_HIGH = 2;
        public static final int LEVEL_LOW = 1;
        public static final int LEVEL_MAX = 3;
        public static final int LEVEL_NONE = 0;
    }
    
    public static interface Callback {
        void onStart(int max);
        void onComplete(int nResult, Collection<Entry> result, boolean flag);
        boolean isCancelled();
    }

    public static class Entry implements Cloneable {
        public String path;
        public String label;
        /**
         * payload is a plain reference that clone shares rather than copies.
         */
        public Object payload;
        public int count;
        public int status;
        public boolean done;
        public Stats stats;

        public Object clone() {
            Entry cloned = null;
            try {
                cloned = (Entry) super.clone();
                if (this.stats != null) {
                    // Without this step the copy would share the same Stats, and edits to its
                    // options or request would show up in the original.
                    cloned.stats = (Stats) this.stats.clone();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return cloned;
        }
    }

    public static class Request implements Cloneable {
        public String name;
        public String title;
        public String path;
        public String summary;
        public boolean active;

        /**
         * The fields are only Strings and a boolean, so the shallow super.clone copy already
         * shares nothing mutable.
         */
        public Object clone() {
            Request cloned = null;
            try {
                cloned = (Request) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return cloned;
        }
    }

    public static class Options implements Cloneable {
        public boolean enabled;
        public int min;
        public int max;
        public int step;
        public String label;
        public boolean verbose;
        public int level;

        /**
         * The fields are primitives and a String, so the shallow copy is complete.
         */
        public Object clone() {
            Options cloned = null;
            try {
                cloned = (Options) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return cloned;
        }
    }

    public static class Stats implements Cloneable {
        public int id;
        public Options options;
        public Request request;

        public Object clone() {
            Stats cloned = null;
            try {
                cloned = (Stats) super.clone();
                if (this.options != null) {
                    cloned.options = (Options) this.options.clone();
                }

                if (this.request != null) {
                    cloned.request = (Request) this.request.clone();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return cloned;
        }
    }
}
