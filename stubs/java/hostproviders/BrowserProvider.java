package hostproviders;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the system browser's provider (authorities "browser" and "com.android.browser").
 * As in the legacy browser, one bookmarks table holds bookmarks and visited pages (visits, and
 * bookmark = 1 for a bookmark); /history addresses its rows that are not bookmarks. /searches
 * holds the typed searches and /images the page thumbnails.
 */
public class BrowserProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                        + " date INTEGER, visits INTEGER DEFAULT 0, bookmark INTEGER DEFAULT 0)",
                "CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT, date INTEGER)",
                "CREATE TABLE images (url_key TEXT, thumbnail BLOB)"};
    }

    @Override
    protected String[] route(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 1) {
            return null;
        }
        switch (path.get(0)) {
            case "bookmarks":
                return new String[]{"bookmarks", null, null};
            case "history":
                return new String[]{"bookmarks", "bookmark = 0", null};
            case "searches":
                return new String[]{"searches", null, null};
            case "images":
                return new String[]{"images", null, null};
            default:
                return null;
        }
    }
}
