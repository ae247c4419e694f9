// Stand-in for the SDK's own ad, config, track and news server (an ad service that cannot be had
// here): a small HTTP server on loopback that answers from the data files under stubs/server/data
// and records what arrives, so that a run can read it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerStandIn {

    private static final Pattern ARTICLE =
            Pattern.compile("/article_sdk/[^/]+/([^/]+?)(/recommendlist)?\\.html");

    private final Path data;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    /** Starts the server on a free loopback port, answering from the given data folder. */
    public AdServerStandIn(String dataDir) throws IOException {
        data = Paths.get(dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The default data folder, stubs/server/data, from the project's root. */
    public AdServerStandIn() throws IOException {
        this("stubs/server/data");
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String configUrl() {
        return base() + "/ssp/getSlot.action";
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, as "METHOD path?query body", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path starts with the given prefix, e.g. "/log". */
    public synchronized List<String> requests(String pathPrefix) {
        List<String> found = new ArrayList<>();
        for (String request : requests) {
            if (request.substring(request.indexOf(' ') + 1).startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
        }
        Map<String, String> params = form(query);
        params.putAll(form(body));
        Matcher article = ARTICLE.matcher(path);
        if (path.equals("/ssp/getSlot.action")) {
            send(exchange, 200, "config/" + params.get("slotId") + ".json", null);
        } else if (path.equals("/ssp/v1/ads")) {
            String slotId = params.get("slotId");
            send(exchange, 200, "ads/" + slotId + ".json",
                    "{\"errcode\":\"404\",\"errmsg\":\"no ad for slot " + slotId + "\",\"ad\":[]}");
        } else if (path.equals("/log") || path.equals("/exception") || path.startsWith("/notice/")) {
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/news/list.html")) {
            send(exchange, 200, "news/list.json", null);
        } else if (article.matches()) {
            if (article.group(2) != null) {
                send(exchange, 200, "news/recommend.json", null);
            } else {
                send(exchange, 200, "news/detail-" + article.group(1) + ".json",
                        "{\"code\":404,\"msg\":\"article not found\",\"data\":null}");
            }
        } else if (path.startsWith("/static/")) {
            send(exchange, 200, path.substring(1), null);
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * Sends a data file, with ${base} in text files replaced by this server's address; a missing
     * file gives the fallback text with status 200, or a 404 with no body when there is none.
     */
    private void send(HttpExchange exchange, int status, String name, String fallback) throws IOException {
        Path file = data.resolve(name).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            if (fallback == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, status, "application/json", fallback.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = contentType(name);
        if (type.startsWith("text/") || type.equals("application/json")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("${base}", base())
                    .getBytes(StandardCharsets.UTF_8);
        }
        reply(exchange, status, type, bytes);
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
