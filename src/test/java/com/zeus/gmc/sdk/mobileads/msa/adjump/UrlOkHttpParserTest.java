/*
 * Checks UrlOkHttpParser.getRedirectUrl against a local server whose paths redirect one hop at a
 * time. A chain of 7 hops resolves to the landing URL, a chain of 9 gives null, and a non-HTTP
 * link is returned as it is.
 */
package com.zeus.gmc.sdk.mobileads.msa.adjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zeus.gmc.sdk.mobileads.msa.adjump.common.AdInfoBean;
import com.zeus.gmc.sdk.mobileads.msa.adjump.common.JumpControlInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class UrlOkHttpParserTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /hop/N redirects to /hop/N-1; /hop/0 is the landing page.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String next = null;
            // For "/hop/7", substring(5) is "7", so next becomes "/hop/6". "/hop/0" and any other
            // path answer 200.
            if (path.startsWith("/hop/") && !path.equals("/hop/0")) {
                next = "/hop/" + (Integer.parseInt(path.substring(5)) - 1);
            }
            if (next != null) {
                // The Location is absolute because base is set once the server has started and
                // before any request arrives.
                exchange.getResponseHeaders().add("Location", base + next);
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Each call uses a new AdInfoBean holding the link and a new JumpControlInfo, so no state
     * carries over between resolutions.
     */
    private String resolve(String landingPage) {
        Context context = RuntimeEnvironment.getApplication();
        return UrlOkHttpParser.getRedirectUrl(context, new AdInfoBean(landingPage), new JumpControlInfo());
    }

    @Test
    public void followsRedirectsHopByHopUpToTheLimit() {
        // From /hop/7 it takes 7 redirects to reach /hop/0, which answers 200 and is returned.
        assertEquals(base + "/hop/0", resolve(base + "/hop/7"));
        // More than 8 hops: given up, though an HTTP client would follow up to 20 by itself.
        assertNull(resolve(base + "/hop/9"));
        // A market: link is handed back unchanged, without a request.
        assertEquals("market://details?id=x", resolve("market://details?id=x"));
    }
}
