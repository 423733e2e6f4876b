/*
 * Parses, once at class load, content URIs for browser bookmarks and searches.
 */
package com.xiaomi.browser;

import android.net.Uri;

public class BrowserUris {
	public static final Uri bookmarksUri = Uri.parse("content://browser/bookmarks");
	public static final Uri searchesUri = Uri.parse("content://browser/searches");
}
