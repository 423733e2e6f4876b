package analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the app's analytics service (not available here): every event is written to the
 * log under the tag "Analytics" and sent nowhere.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    private static void record(String event, Object... values) {
        StringBuilder text = new StringBuilder(event);
        for (Object value : values) {
            text.append(' ').append(value);
        }
        Log.d(TAG, text.toString());
    }

    public static void trackEvent(String category, String event, Map<String, String> params) {
        record(category + "/" + event, params);
    }

    public static class PageTracker {
        public static void trackPage(String page) {
            record("page", page);
        }
    }

    public static class EventLogger {
        public static void log(String category, String testKey, int position, String event, String type) {
            record(category + "/" + event, testKey, position, type);
        }
    }

    public static class CleanStats {
        public static void trackPage(String page) {
            record("page", page);
        }
    }

    public static class ScanReport {
        public static void reportCounts(long residual, long ad, long cache, long apk) {
            record("scan_counts", residual, ad, cache, apk);
        }

        public static void reportDurations(long residual, long ad, long cache, long memory, long apk, long total) {
            record("scan_durations", residual, ad, cache, memory, apk, total);
        }
    }

    public static class DislikeHelper {
        public static class CleanAnalytics {
            public static void trackEvent(String event) {
                record(event);
            }

            public static void trackClick(String button) {
                record("click", button);
            }

            public static void trackExit(String state) {
                record("exit", state);
            }

            public static void trackStop(String state) {
                record("stop", state);
            }

            public static void trackCleanedSize(long size) {
                record("cleaned_size", size);
            }

            public static void trackFreeRatio(double ratio) {
                record("free_ratio", ratio);
            }

            public static void trackTotalRatio(double ratio) {
                record("total_ratio", ratio);
            }
        }
    }
}
