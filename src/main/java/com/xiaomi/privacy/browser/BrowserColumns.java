/*
 * Column names for browser queries, with BaseColumns adding the standard _ID and _COUNT names.
 */
package com.xiaomi.privacy.browser;

import android.provider.BaseColumns;

public class BrowserColumns implements BaseColumns {
    @Deprecated
    public static final String urlColumn = "url";
    public static final String dateColumn = "date";
    public static final String searchColumn = "search";
}
