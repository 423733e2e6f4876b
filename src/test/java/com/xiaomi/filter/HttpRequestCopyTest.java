/*
 * Exercises HttpRequest's two copy tasks. OutputStreamTask copies the connection's body into a
 * byte stream, and WriterCopyRequest copies a reader into a writer. The connection is an anonymous
 * HttpURLConnection whose body is fixed bytes and whose connect and disconnect do nothing, so no
 * socket is opened.
 */
package com.xiaomi.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;

public class HttpRequestCopyTest {

    @Test
    public void copiesWholeBodyInChunksWithShortLastRead() throws Exception {
        HttpURLConnection connection = new HttpURLConnection(new URL("http://localhost/")) {
            @Override public InputStream getInputStream() {
                return new ByteArrayInputStream("abcdefgh".getBytes());
            }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public void connect() { }
        };
        HttpRequest request = new HttpRequest(connection);
        // With a buffer of 3, the 8 bytes arrive as reads of 3, 3 and 2. The copy must write only
        // the 2 bytes of the last read. Writing the whole buffer would leave a stale "f" and give
        // "abcdefghf".
        request.bufferSize = 3;

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // run() must hand back the request itself.
        assertSame(request, new OutputStreamTask(request, body, false, body).run());
        assertEquals("abcdefgh", body.toString());

        StringWriter text = new StringWriter();
        // This task gets null as its output stream and is checked only through its writer.
        new WriterCopyRequest(request, null, false, new BufferedReader(new StringReader("12345")), text).run();
        assertEquals("12345", text.toString());
    }
}
