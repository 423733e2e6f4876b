/*
 * Redirects the built-in endpoints to one server named by a system property. The property is read
 * on every call, so a change applies to the next request.
 */
package com.xiaomi.miglobaladsdk;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Where the ad config, style config and bid requests go. The system property
 * "miglobaladsdk.server" (for example http://127.0.0.1:8080) replaces the scheme and host of the
 * built-in addresses and keeps their paths; unset, the built-in addresses stay.
 */
public final class AdServerSettings {
    public static final String PROPERTY = "miglobaladsdk.server";

    private AdServerSettings() {
    }

    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // The scheme, host, port and fragment of url are dropped. Only the encoded path and query
        // are kept, unchanged.
        String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        // Trailing slashes of the property are removed, so a server ending in "/" and a path "/v1"
        // join with a single slash.
        return server.replaceAll("/+$", "") + rest;
    }
}
