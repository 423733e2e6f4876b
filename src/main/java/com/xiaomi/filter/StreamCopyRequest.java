/*
 * Byte-stream counterpart of ReaderCopyRequest: drain reads and writes until end of stream, then
 * returns the owning HttpRequest, and run delegates to drain.
 */
package com.xiaomi.filter;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the input stream to the output stream in chunks of bufferSize bytes.
 */
class StreamCopyRequest extends HttpRequest.CloseOperation {
    final InputStream input;
    final OutputStream output;
    final HttpRequest request;

    StreamCopyRequest(HttpRequest request, Closeable output, boolean shared, InputStream input, OutputStream out) {
        super(output, shared);
        this.request = request;
        this.input = input;
        this.output = out;
    }

    public HttpRequest drain() {
        try {
            // One buffer is allocated per drain and reused; each write passes only the count just
            // read, so bytes left over from an earlier read are never written again.
            byte[] buffer = new byte[this.request.bufferSize];
            while (true) {
                int read = this.input.read(buffer);
                if (read == -1) {
                    return this.request;
                }
                this.output.write(buffer, 0, read);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Object run() {
        return drain();
    }

    // Rethrows checked exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where it is called, letting an IOException escape run
        // without wrapping.
        throw (T) thrown;
    }
}
