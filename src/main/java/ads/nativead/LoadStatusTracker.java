/*
 * Keeps one result per dsp name in a map guarded by the tracker's lock. setResult stores success
 * and error, while markLoading and removeLoading drop the entry so getStatus returns null again.
 * clearAll empties the map for a new round.
 */
package ads.nativead;

import java.util.HashMap;
import java.util.Map;

/**
 * The load result of each dsp in one request round. getStatus is null while a dsp has no result
 * yet (never started, or loading).
 */
public class LoadStatusTracker {
    private final Map<String, LoadStatus> results = new HashMap<>();

    public static class LoadStatus {
        private final boolean success;
        private final String error;

        LoadStatus(boolean success, String error) {
            this.success = success;
            this.error = error;
        }

        /**
         * Returns the stored success flag, so a failed result reads false here.
         */
        public boolean isCompleted() {
            return success;
        }

        public String getError() {
            return error;
        }
    }

    public synchronized void clearAll() {
        results.clear();
    }

    public synchronized void markLoading(String dsp) {
        results.remove(dsp);
    }

    public synchronized void removeLoading(String dsp) {
        results.remove(dsp);
    }

    public synchronized void setResult(String dsp, boolean success, String error) {
        results.put(dsp, new LoadStatus(success, error));
    }

    /**
     * Not synchronized itself, but setResult takes the lock.
     */
    public void updateLoadState(String dsp, boolean success, String error) {
        setResult(dsp, success, error);
    }

    public synchronized LoadStatus getStatus(String dsp) {
        return results.get(dsp);
    }
}
