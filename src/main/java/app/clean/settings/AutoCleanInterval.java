/*
 * Maps fixed auto-clean intervals to their day counts, turns a stored day count back into an
 * interval, and builds a localized label from the app's string resources.
 */
package app.clean.settings;

import android.content.res.Resources;

import com.miui.cleaner.Application;
import com.miui.cleaner.go.R;

public enum AutoCleanInterval {
    DAILY(1), THREE_DAYS(3), SEVEN_DAYS(7), FIFTH_DAYS(15), NEVER(Integer.MAX_VALUE);

    private int days;

    AutoCleanInterval(int day) {
        this.days = day;
    }

    /**
     * Any day count other than 1, 3, 7, 15 or NEVER's Integer.MAX_VALUE returns DAILY.
     */
    public static AutoCleanInterval fromDays(int day) {
        switch(day) {
            case 1: return DAILY;
            case 3: return THREE_DAYS;
            case 7: return SEVEN_DAYS;
            case 15: return FIFTH_DAYS;
            case Integer.MAX_VALUE: return NEVER;
            default: return DAILY;
        }
    }

    public static AutoCleanInterval getDefault() {
        return AutoCleanInterval.DAILY;
    }

    public String getDisplayName() {
        final Resources res = Application.getInstance().getResources();
        // Only 1 and NEVER's sentinel get fixed strings; the others use the plural resource with
        // the count as both quantity and format argument, so FIFTH_DAYS yields the every_x_day
        // form for 15.
        switch (days) {
            case 1: return res.getString(R.string.auto_clean_time_every_day);
            case Integer.MAX_VALUE: return res.getString(R.string.auto_clean_time_never);

            default: return res.getQuantityString(R.plurals.every_x_day, days, days);
        }
    }

    public int getDays() {
        return days;
    }
}
