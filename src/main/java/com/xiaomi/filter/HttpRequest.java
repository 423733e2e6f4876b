/*
 * Wraps a single HttpURLConnection and copies data through the StreamCopyRequest and
 * StreamCopyTask helpers: receive copies the connection's response stream to an output stream, and
 * copy moves characters from a reader to a writer. Operation and its Close and Flush subclasses
 * hand those helpers the stream to close or flush once a copy ends. I/O failures during receive
 * surface as UncheckedIOException, so callers need not declare IOException.
 */
package com.xiaomi.filter;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The main class of this package's copy of an HTTP request library, missing from the first
 * commit: only the members that the files beside it use. A request reads the response of one
 * connection; its copies go through the copy tasks beside it, in chunks of bufferSize.
 */
class HttpRequest {

    /** Opens the connection for a URL (DefaultConnectionFactory). */
    interface ConnectionFactory {
        HttpURLConnection create(URL url) throws IOException;

        HttpURLConnection create(URL url, Proxy proxy) throws IOException;
    }

    /** A copy operation; run does it and returns the request. */
    abstract static class Operation {
        protected abstract Object run();
    }

    /** An operation on a stream that may be closed after it. */
    abstract static class CloseOperation extends Operation {
        final Closeable closeable;
        final boolean ignoreCloseExceptions;

        CloseOperation(Closeable closeable, boolean ignoreCloseExceptions) {
            this.closeable = closeable;
            this.ignoreCloseExceptions = ignoreCloseExceptions;
        }
    }

    /** An operation on a stream that may be flushed after it. */
    abstract static class FlushOperation extends Operation {
        final Flushable flushable;

        FlushOperation(Flushable flushable) {
            this.flushable = flushable;
        }
    }

    int bufferSize = 8192;

    final HttpURLConnection connection;

    HttpRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** Writes the response body to output. */
    HttpRequest receive(OutputStream output) {
        // Opening the input stream sends the request if it has not gone out yet;
        // try-with-resources closes the stream after drain returns or throws.
        try (InputStream input = connection.getInputStream()) {
            return new StreamCopyRequest(this, input, false, input, output).drain();
        } catch (IOException e) {
            // Wrapping keeps receive free of a checked exception, and the original IOException
            // stays attached as the cause.
            throw new UncheckedIOException(e);
        }
    }

    /** Copies every character of reader to writer. */
    HttpRequest copy(Reader reader, Writer writer) {
        return new StreamCopyTask(this, reader, false, reader, writer).copy();
    }
}
