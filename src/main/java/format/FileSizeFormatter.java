/*
 * Thin wrappers over android.text.format.Formatter. format and formatSize give identical full
 * output, and formatShort and formatCompact give identical short output, all scaled and rounded
 * for the Context's locale.
 */
package format;

import android.content.Context;
import android.text.format.Formatter;

/** Byte counts as text in the user's locale, e.g. "12.3 MB" (full) or "12 MB" (short). */
public class FileSizeFormatter {

    public static String format(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String formatShort(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }

    public static String formatCompact(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }
}
