/*
 * Names the columns of a browser history and bookmarks table as string constants. BaseColumns adds
 * its inherited _ID and _COUNT names.
 */
package com.xiaomi.privacy.browser;

import android.provider.BaseColumns;

public class BrowserHistoryColumns implements BaseColumns {
    public static final String URL = "url";
    public static final String VISITS = "visits";
    public static final String DATE = "date";
    public static final String BOOKMARK = "bookmark";
    public static final String TITLE = "title";
    public static final String FAVICON = "favicon";
    public static final String THUMBNAIL = "thumbnail";
    public static final String TOUCH_ICON = "touch_icon";
    public static final String USER_ENTERED = "user_entered";
    public static final String CREATED = "created";

}
