/*
 * Immutable carrier of a status code, the declared body length and the body stream; it neither
 * reads nor closes the stream, so whoever receives it must close it.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import java.io.InputStream;

/**
 * A response: status code, body length (-1 when unknown) and the body stream.
 */
public class HttpResponse {
    private final int code;
    private final long length;
    private final InputStream inputStream;

    public HttpResponse(int code, long length, InputStream inputStream) {
        this.code = code;
        this.length = length;
        this.inputStream = inputStream;
    }

    public int getCode() {
        return code;
    }

    public long getLength() {
        return length;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
