/*
 * Turns byte counts into display strings. formatSize uses the app's FileSizeFormatter, and
 * formatSizeMb gives decimal megabytes with two places.
 */
package app.util;

import android.annotation.SuppressLint;

import com.miui.cleaner.Application;

import format.FileSizeFormatter;

public class SizeFormatter {
    public static String formatSize(long size) {
        return FileSizeFormatter.format(Application.getInstance(), size);
    }

    @SuppressLint("DefaultLocale")
    public static String formatSizeMb(long size) {
        if (size < 0) {
            size = 0;
        }

        // Divides by 1,000,000: 1,234,567 gives "1.23", and a negative size was clamped to give
        // "0.00". The default locale sets the decimal separator.
        return String.format("%.2f", size / 1_000_000d);
    }
}
