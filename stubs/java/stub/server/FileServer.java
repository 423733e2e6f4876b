package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.teg.config.device.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the update server, the resource server and the config servers, which can't be
 * had: a small HTTP server on 127.0.0.1 (an ephemeral port) that answers GET or POST /some/path
 * with the file root/some/path of the folder it is given (the query string and a POST body are
 * ignored), and 404 otherwise.
 * The update server's files: versions.json (the version list), version_data.ini, the data_info
 * file it names and data/&lt;file&gt;; the resource server's: api/GetRes and the zips it lists;
 * the wake-config server's: vendor/getversions.php (its version list) and cloudcfg.ini; the rule
 * config server's: cloud/app/getData (the JSON rule list) and cloud/app/uploadData.
 */
public class FileServer {
    private final File root;
    private HttpServer server;

    public FileServer(File root) {
        this.root = root;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The root URL, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            File file = new File(root, exchange.getRequestURI().getPath());
            String base = root.getCanonicalPath() + File.separator;
            String method = exchange.getRequestMethod();
            if (!("GET".equals(method) || "POST".equals(method)) || !file.isFile()
                    || !file.getCanonicalPath().startsWith(base)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            InputStream in = new FileInputStream(file);
            try {
                IoUtils.copy(in, out, 8192);
            } finally {
                in.close();
            }
        } finally {
            exchange.close();
        }
    }
}
