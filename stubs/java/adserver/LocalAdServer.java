package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.teg.config.device.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad servers (an ad service, not rebuilt): the mediation config server, the style
 * config server and the bid (auction) server, on 127.0.0.1. The app reaches it when the system
 * property "miglobaladsdk.server" (AdServerSettings) holds {@link #getBaseUrl()}.
 * <ul>
 * <li>POST /config/v2/getdspconfig: the configs it holds for the types the form's "cfs" asks for,
 * as {"code":0,"data":[{"ct":..,"interval":..,"app":{..}}]}.</li>
 * <li>POST /config/v2/getstyleconfig: the same for the types in "cfts".</li>
 * <li>POST /bid/internal/auction: an auction over the bidders of the "bidRequest" parameter (those
 * with a bid token), each bidding the price set for its dsp with {@link #setBidPrice}; the highest
 * price wins.</li>
 * <li>POST /bid/notify: accepted, and its fields kept ({@link #getNotices}).</li>
 * </ul>
 */
public class LocalAdServer {
    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<String, Double> bidPrices = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> notices = Collections.synchronizedList(new ArrayList<>());

    public LocalAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/v2/getdspconfig", ex -> answer(ex, () -> configAnswer(form(ex).get("cfs"), true)));
        server.createContext("/config/v2/getstyleconfig", ex -> answer(ex, () -> configAnswer(form(ex).get("cfts"), false)));
        server.createContext("/bid/internal/auction", ex -> answer(ex, () -> auction(form(ex).get("bidRequest"))));
        server.createContext("/bid/notify", ex -> answer(ex, () -> {
            notices.add(form(ex));
            return new JSONObject().put("code", 0).toString();
        }));
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The config of one type ("1" dsp, "3" report, "4" log events, "5" settings, "7" init, or a style type). */
    public void setConfig(String configType, String appJson, int intervalMinutes) throws JSONException {
        configs.put(configType, new JSONObject().put("ct", configType).put("interval", intervalMinutes)
                .put("app", new JSONObject(appJson).put("cfmd5", Integer.toHexString(appJson.hashCode()))));
    }

    /** What the bidders of this dsp key bid, in dollars per thousand impressions. */
    public void setBidPrice(String dsp, double price) {
        bidPrices.put(dsp, price);
    }

    /** The paths requested so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The fields of each display notice so far, oldest first. */
    public List<Map<String, String>> getNotices() {
        synchronized (notices) {
            return new ArrayList<>(notices);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private String configAnswer(String types, boolean cfsJson) throws JSONException {
        JSONArray data = new JSONArray();
        List<String> asked = new ArrayList<>();
        if (types != null && cfsJson) {
            JSONArray cfs = new JSONArray(types);
            for (int i = 0; i < cfs.length(); i++) {
                asked.add(cfs.getJSONObject(i).getString("ct"));
            }
        } else if (types != null) {
            Collections.addAll(asked, types.split(","));
        }
        for (String type : asked) {
            JSONObject config = configs.get(type);
            if (config != null) {
                data.put(config);
            }
        }
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    private String auction(String bidRequest) throws JSONException {
        List<JSONObject> bids = new ArrayList<>();
        JSONArray bidders = bidRequest == null ? new JSONArray() : new JSONArray(bidRequest);
        for (int i = 0; i < bidders.length(); i++) {
            JSONObject bidder = bidders.getJSONObject(i);
            Double price = bidPrices.get(bidder.getString("dsp"));
            if (price != null && bidder.optString("bidToken").length() > 0) {
                bids.add(new JSONObject().put("id", UUID.randomUUID().toString())
                        .put("impid", String.valueOf(i))
                        .put("dsp", bidder.getString("dsp"))
                        .put("dspPlacementId", bidder.optString("placementId"))
                        .put("price", price)
                        .put("adm", bidder.optString("bidToken")));
            }
        }
        if (bids.isEmpty()) {
            return new JSONObject().put("code", 1).put("message", "no bid").toString();
        }
        // dspList lists the bidders in request order; bids are ranked, the winning bid first.
        JSONArray dspList = new JSONArray();
        for (JSONObject bid : bids) {
            dspList.put(new JSONObject().put("dsp", bid.getString("dsp")).put("price", bid.getDouble("price"))
                    .put("dspPlacementId", bid.getString("dspPlacementId")).put("pt", 1).put("ratio", 1.0));
        }
        bids.sort((a, b) -> Double.compare(b.optDouble("price"), a.optDouble("price")));
        JSONArray bidArray = new JSONArray();
        for (JSONObject bid : bids) {
            bidArray.put(bid);
        }
        return new JSONObject().put("code", 0).put("requestId", UUID.randomUUID().toString())
                .put("bidid", UUID.randomUUID().toString()).put("cur", "USD")
                .put("winBidder", bids.get(0).getString("dsp")).put("dspList", dspList).put("bids", bidArray).toString();
    }

    /** The form fields of the request body and the query parameters together. */
    private Map<String, String> form(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().getPath());
        Map<String, String> fields = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), fields);
        parse(read(ex.getRequestBody()), fields);
        return fields;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(IoUtils.readAllBytes(in), StandardCharsets.UTF_8);
    }

    private interface Body {
        String get() throws Exception;
    }

    /** Answers 200 with the body, or 500 when making it fails. */
    private static void answer(HttpExchange ex, Body body) throws IOException {
        byte[] bytes;
        int status = 200;
        try {
            bytes = body.get().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
