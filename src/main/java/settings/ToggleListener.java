/*
 * Wraps one private SharedPreferences file with typed getters and setters for two on/off switches,
 * a daily limit and a minimum interval, each with a default for when it is unset. For each
 * placement it also keeps three keys: the last show time, the date of the stored count, and the
 * count itself. getShowTimesInfo reads the count only when its date is today. setLastShowTime
 * reads that result before it writes, so the count restarts at 1 on the first show of a new day.
 * Writes go through apply, which stores asynchronously, and every instance opening this name
 * shares the same preferences file.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's ad switches and interstitial limits (cloud settings, see CloudControlHelper), and the
 * record of each placement's shows today. Kept in the SharedPreferences file "lite_ad_settings".
 */
public class ToggleListener {
    private static final String PREFS = "lite_ad_settings";
    private final SharedPreferences prefs;

    public ToggleListener(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLiteAdOpen() {
        // Both switches default to on when their key was never written.
        return prefs.getBoolean("isLiteAdOpen", true);
    }

    public void setLiteAdOpen(boolean open) {
        prefs.edit().putBoolean("isLiteAdOpen", open).apply();
    }

    public boolean isLiteInterstitialAdOpen() {
        return prefs.getBoolean("isLiteInterstitialAdOpen", true);
    }

    public void setLiteInterstitialAdOpen(boolean open) {
        prefs.edit().putBoolean("isLiteInterstitialAdOpen", open).apply();
    }

    public int getInterstitialAdShowTimesPerDay() {
        // Defaults to 3 shows per day. The key string must stay unchanged, or values already
        // stored under it are no longer read.
        return prefs.getInt("interstitialAdLiteShowTimesPreDay", 3);
    }

    public void setInterstitialAdShowTimesPerDay(int times) {
        prefs.edit().putInt("interstitialAdLiteShowTimesPreDay", times).apply();
    }

    /** Milliseconds that must pass between two interstitials. */
    public long getInterstitialAdShowInterval() {
        // When nothing is stored, the default of 60_000 ms is one minute.
        return prefs.getLong("interstitialAdLiteShowInterval", 60_000L);
    }

    public void setInterstitialAdShowInterval(long interval) {
        prefs.edit().putLong("interstitialAdLiteShowInterval", interval).apply();
    }

    public boolean isLiteAdEnabled() {
        // This and the three methods below only forward to the getters above.
        return isLiteAdOpen();
    }

    public boolean isInterstitialEnabled() {
        return isLiteInterstitialAdOpen();
    }

    public int getInterstitialPreDay() {
        return getInterstitialAdShowTimesPerDay();
    }

    public long getShowInterval() {
        return getInterstitialAdShowInterval();
    }

    public long getLastShowTime(String placement) {
        // 0 means the placement has never been stamped.
        return prefs.getLong("last_show_" + placement, 0L);
    }

    /** Stamps a show of the placement: its time, and one more in today's count. */
    public void setLastShowTime(String placement, long time) {
        // Read before the edit: on the first show of a day info.count is 0, so 1 is stored,
        // together with today's date.
        ShowTimesInfo info = getShowTimesInfo(placement);
        // All three keys go into one editor, so they are applied together.
        prefs.edit().putLong("last_show_" + placement, time)
                .putString("show_date_" + placement, ShowTimesInfo.defaultDate())
                .putInt("show_count_" + placement, info.count + 1)
                .apply();
    }

    /** Today's shows of the placement; a count stored on another day counts as none today. */
    public ShowTimesInfo getShowTimesInfo(String placement) {
        String date = prefs.getString("show_date_" + placement, null);
        // Comparing today's string with the stored date also handles a missing date (null). Any
        // date other than today gives a fresh count of 0; for example, a count of 3 stored
        // yesterday reads as 0 today.
        if (!ShowTimesInfo.defaultDate().equals(date)) {
            return new ShowTimesInfo(ShowTimesInfo.defaultDate(), 0);
        }
        return new ShowTimesInfo(date, prefs.getInt("show_count_" + placement, 0));
    }

    public static class ShowTimesInfo {
        public final String date;
        public final int count;

        public ShowTimesInfo(String date, int count) {
            this.date = date;
            this.count = count;
        }

        /** Today, as yyyyMMdd. */
        public static String defaultDate() {
            // Formats in the device's default time zone with US digits, so the day rolls over at
            // local midnight.
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        }

        @Override
        public String toString() {
            return date + ":" + count;
        }
    }
}
