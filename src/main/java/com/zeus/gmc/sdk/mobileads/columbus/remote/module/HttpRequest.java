/*
 * Mutable builder: the add methods append to three separate lists and return this for chaining,
 * and a transport reads the URL, method, headers and form fields back. Query parameters go into
 * the URL through buildFullUrl, while the postQuery fields are handed out as raw pairs for the
 * body.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to an SDK server: URL with query parameters, headers, and form fields for a POST.
 */
public class HttpRequest {
    public enum Method {
        GET, POST
    }

    private final String url;
    private final Method method;
    /**
     * The lists keep insertion order and allow repeated names, so a name added twice is sent
     * twice.
     */
    private final List<KeyValuePair> query = new ArrayList<>();
    private final List<KeyValuePair> postQuery = new ArrayList<>();
    private final List<KeyValuePair> headers = new ArrayList<>();

    public HttpRequest(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public HttpRequest addQuery(String name, String value) {
        query.add(new KeyValuePair(name, value));
        return this;
    }

    public HttpRequest addPostQuery(String name, String value) {
        postQuery.add(new KeyValuePair(name, value));
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.add(new KeyValuePair(name, value));
        return this;
    }

    /** The URL with the query parameters appended. */
    public String buildFullUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (KeyValuePair pair : query) {
            // Appended after any query already in url and encoded by Uri.Builder: name q with
            // value a b becomes q=a%20b.
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        return builder.build().toString();
    }

    public List<KeyValuePair> getPostQuery() {
        return postQuery;
    }

    public List<KeyValuePair> getHeaders() {
        return headers;
    }

    public Method getMethod() {
        return method;
    }
}
