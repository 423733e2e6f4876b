/*
 * Copies every character from a BufferedReader into an Appendable, then returns the owning
 * HttpRequest; any failure is rethrown unwrapped.
 */
package com.xiaomi.filter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.nio.Buffer;
import java.nio.CharBuffer;

class ReaderCopyRequest extends HttpRequest.CloseOperation {
    final Appendable output;
    final BufferedReader reader;
    final HttpRequest request;

    ReaderCopyRequest(HttpRequest request, Closeable input, boolean closeable, BufferedReader reader, Appendable output) {
        super(input, closeable);
        this.request = request;
        this.reader = reader;
        this.output = output;
    }

    public HttpRequest drain() {
        try {
            // The buffer size comes from the request's bufferSize field.
            CharBuffer buffer = CharBuffer.allocate(this.request.bufferSize);
            while (true) {
                int read = this.reader.read(buffer);
                if (read == -1) {
                    return this.request;
                }
                ((Buffer) buffer).rewind();
                // read left the position just after the new characters, and append's indices count
                // from the position, so the rewind above sets it to 0 to make 0..read cover
                // exactly what was read; the rewind below readies the buffer for the next read.
                this.output.append(buffer, 0, read);
                ((Buffer) buffer).rewind();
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
        // T is inferred as RuntimeException where it is called, so a checked exception passes
        // through unwrapped; the return type lets drain write throw rethrow(e).
        throw (T) thrown;
    }
}
