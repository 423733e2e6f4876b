/*
 * Abstract transport: a subclass turns an HttpRequest into an HttpResponse.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

/**
 * Runs one HTTP request; null when there is no usable response.
 */
public abstract class HttpClient {
    public abstract HttpResponse performRequest(HttpRequest httpRequest);
}
