/*
 * Replaces the WebView icon store with an instance whose methods all do nothing. Code that opens,
 * fills or queries icons can run, but it never gets an icon or a listener callback.
 */
package com.xiaomi.privacy.cleaner.mode;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's WebView icon store, which Robolectric lacks; it holds no icons here. */
@Implements(WebIconDatabase.class)
public class HostWebIconDatabase {
    /**
     * With this shadow in effect, Robolectric sends WebIconDatabase.getInstance here. Each call
     * returns a new empty instance, so callers hold no state in common.
     */
    @Implementation
    protected static WebIconDatabase getInstance() {
        return new WebIconDatabase() {
            @Override public void open(String path) {}
            @Override public void close() {}
            @Override public void removeAllIcons() {}
            // The listener is never called, so any code waiting for an icon receives none.
            @Override public void requestIconForPageUrl(String url, IconListener listener) {}
            @Override public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
            @Override public void retainIconForPageUrl(String url) {}
            @Override public void releaseIconForPageUrl(String url) {}
        };
    }
}
