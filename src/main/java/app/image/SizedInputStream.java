package app.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link InputStream} wrapper whose {@link #available()} reports a length given from outside.
 */
public class SizedInputStream extends InputStream {
    private final InputStream wrapped;
    private final int length;

    /**
     * Constructs SizedInputStream.
     *
     * @param wrapped       InputStream instance to wrap.
     * @param contentLength The length to report for this InputStream.
     */
    public SizedInputStream(final InputStream wrapped, final int contentLength) {
        this.wrapped = wrapped;
        length = contentLength;
    }

    /**
     * Always returns the fixed length, even after bytes are read, so it is only meaningful before
     * reading starts.
     */
    @Override
    public int available() {
        return length;
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readLimit) {
        wrapped.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        return wrapped.read();
    }

    @Override
    public void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return wrapped.skip(byteCount);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return wrapped.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return wrapped.read(buffer, byteOffset, byteCount);
    }
}
