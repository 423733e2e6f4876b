/*
 * A process-wide, lazily created reader of a private preferences file, returning the long stored
 * under a package-name key.
 */
package cachestats;

import android.content.Context;
import android.content.SharedPreferences;

/** Cache sizes recorded per package (SharedPreferences "cache_stats"); 0 when none is recorded. */
public class CacheStatsManager {
    private static CacheStatsManager instance;
    private final SharedPreferences prefs;

    private CacheStatsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cache_stats", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling this at once cannot create two instances. The first
     * caller's context supplies the application context used from then on, and later context
     * arguments are ignored.
     */
    public static synchronized CacheStatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStatsManager(context);
        }
        return instance;
    }

    public long getCacheSize(String packageName) {
        return prefs.getLong(packageName, 0);
    }
}
