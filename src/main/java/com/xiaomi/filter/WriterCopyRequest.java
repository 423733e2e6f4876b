/*
 * Runs a deferred copy from a BufferedReader to a Writer: run calls process, which hands both to
 * the owning HttpRequest's copy and returns its result.
 */
package com.xiaomi.filter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.Writer;

class WriterCopyRequest extends HttpRequest.CloseOperation {
    final BufferedReader reader;
    final Writer writer;
    final HttpRequest request;

    WriterCopyRequest(HttpRequest request, Closeable input, boolean closeable, BufferedReader reader, Writer writer) {
        super(input, closeable);
        this.request = request;
        this.reader = reader;
        this.writer = writer;
    }

    public HttpRequest process() {
        // The copy itself is done by the request's copy.
        return this.request.copy(this.reader, this.writer);
    }

    @Override
    public Object run() {
        return process();
    }
}
