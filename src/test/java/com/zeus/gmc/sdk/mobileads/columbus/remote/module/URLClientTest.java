/*
 * Checks URLClient against a local JDK HttpServer. A POST sends its URL query with an r region
 * parameter appended, its form fields as the body, and an AD-Accept-Encoding header. A 200 answer
 * marked AD-Content-Encoding gzip comes back unzipped, and any other status yields null. The
 * server handler records every request in seen so the test can assert on what was sent.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.utils.Commons;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class URLClientTest {
    private HttpServer server;
    private String base;
    /**
     * volatile because the server thread writes this field and the test thread reads it after the
     * request returns.
     */
    private volatile String seen;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /config answers a gzip body marked by AD-Content-Encoding; anything else is 404.
        server.createContext("/", exchange -> {
            byte[] form = readAll(exchange.getRequestBody());
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("AD-Accept-Encoding") + " "
                    + new String(form, StandardCharsets.UTF_8);
            if (!exchange.getRequestURI().getPath().equals("/config")) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("{\"tagId\":\"1.436.1.1\"}".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("AD-Content-Encoding", "gzip");
            // The declared length is the compressed size, not the size of the JSON text.
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The OkHttp client holder is initialised with the application before any request is made.
        OkHttpClientHolder.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 at end of stream and collects them.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void postsWithRegionAndUnzipsTheAnswerOnlyFor200() throws Exception {
        HttpRequest request = new HttpRequest(base + "/config", HttpRequest.Method.POST)
                .addQuery("v", "1").addPostQuery("tagId", "1.436.1.1").addPostQuery("empty", "");
        HttpResponse response = new URLClient().performRequest(request);

        assertEquals(200, response.getCode());
        assertEquals("{\"tagId\":\"1.436.1.1\"}", new String(readAll(response.getInputStream()), StandardCharsets.UTF_8));
        assertEquals("POST v=1&r=" + Commons.getRegion() + " gzip tagId=1.436.1.1", seen);

        // The 404 path returns null rather than a response object.
        assertNull(new URLClient().performRequest(new HttpRequest(base + "/missing", HttpRequest.Method.GET)));
        // A GET with no query of its own still carries the appended r parameter.
        assertTrue(seen.startsWith("GET r="));
    }
}
