/*
 * Small Uri helpers, plus UriCache, which stores the child Uris built by appending one path
 * segment to a base Uri.
 */
package com.xiaomi.mecloud.core.base;

import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class UriUtils {
    public static boolean isUriPrefix(Uri uriPrefix, Uri uri) {
        if(uriPrefix == null || uri == null) {
            return false;
        }
        String prefix = uriPrefix.toString();
        String rawUri = uri.toString();
        return rawUri.startsWith(prefix);
    }

    public static Uri appendPath(Uri uri, String path) {
        if (uri == null || TextUtils.isEmpty(path)) {
            return null;
        }
        // Uri.Builder.appendPath encodes the segment, so a "/" inside path becomes %2F instead of
        // adding a new level.
        return uri.buildUpon().appendPath(path).build();
    }

    public static String lastSegment(Uri uri) {
        if(uri == null) {
            return null;
        }
        return uri.getLastPathSegment();
    }

    /**
     * Cache of Uris built by appending a path to a base Uri
     */
    public static class UriCache {
        private Uri baseUri;
        /**
         * Maps path strings to the Uris built from them. Changing baseUri does not clear it, so
         * entries built from an earlier base stay until clear() is called.
         */
        private ConcurrentHashMap cache = new ConcurrentHashMap();

        public void clear() {
            cache.clear();
        }

        public Uri getBaseUri() {
            return baseUri;
        }

        public void setBaseUri(Uri baseUri) {
            this.baseUri = baseUri;
        }

        public UriCache() {

        }

        public UriCache(Uri baseUri) {
            this.baseUri = baseUri;
        }

        public Uri getUriForPath(String path) {
            Uri uri = (Uri) cache.get(path);
            // Two threads that miss at the same time may both build the Uri; the later put
            // overwrites the entry with a Uri built the same way.
            if (uri == null) {
                uri = appendPath(baseUri, path);
                // ConcurrentHashMap does not accept null values
                if (uri != null) {
                    cache.put(path, uri);
                }
            }
            return uri;
        }

    }
}
