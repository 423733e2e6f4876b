package com.xiaomi.teg.config.device;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;

/**
 * Static helpers for stream copying and quiet closing; nothing here closes the streams it is
 * given, so callers own them.
 */
public class IoUtils {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Constant used to indicate the end of a stream has been reached.
     */
    public static final int EOF_MARKER = -1;

    /**
     * Disconnects the connection if it is not null.
     *
     * @param connection to be disconnected
     */
    public static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }


    /**
     * Reads until end of stream into memory; the caller still closes the stream, and an empty
     * stream yields an empty array.
     */
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        final ByteArrayOutputStream rv = new ByteArrayOutputStream();
        copy(stream, rv);
        return rv.toByteArray();
    }

    public static void closeQuietly(Reader reader) {
        closeQuietly((Closeable) reader);
    }

    public static void closeQuietly(Writer writer) {
        closeQuietly((Closeable) writer);
    }

    public static void closeQuietly(InputStream inputStream) {
        closeQuietly((Closeable) inputStream);
    }

    public static void closeQuietly(OutputStream outputStream) {
        closeQuietly((Closeable) outputStream);
    }

    /**
     * A null argument is a no-op and IOException from close is swallowed; runtime exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            //ignore
        }
    }

    /**
     * Reads one byte through in.read(byte[], int, int), for streams that implement only that
     * form; -1 at the end.
     */
    public static int readByte(InputStream in) throws IOException {
        byte[] one = new byte[1];
        int n = in.read(one, 0, 1);
        return n == 1 ? one[0] & 0xff : EOF_MARKER;
    }

    /**
     * Copies bytes from the InputStream to the OutputStream.
     *
     * @param in  the InputStream to read from
     * @param out the OutputStream to write to
     * @return the number of bytes copied
     * @throws IOException
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, BUFFER_SIZE);
    }

    /**
     * Copies bytes from the InputStream to the OutputStream.
     *
     * @param in         the InputStream to read from
     * @param out        the OutputStream to write to
     * @param bufferSize the size of buffer
     * @return the number of bytes copied
     * @throws IOException
     */
    public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        // bufferSize must be positive: zero makes read return 0 forever, so the loop never ends,
        // and a negative size throws.
        byte[] buffer = new byte[bufferSize];
        long count = 0;
        // Only -1 ends the loop; a read of 0 bytes writes nothing and continues.
        for (int n; (n = in.read(buffer)) != EOF_MARKER; ) {
            out.write(buffer, 0, n);
            // Count is a long so copies past 2 GB do not overflow, for example 3,000,000,000
            // bytes.
            count += n;
        }
        return count;
    }
}
