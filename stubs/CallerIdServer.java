/*
 * Stand-in for the caller-ID web service of the shipped service sets (res/raw cis_default and cis:
 * "https://callerid.example/v1/..."). Loopback only. Start:
 *   java stubs/CallerIdServer.java <port> [datafile]
 * and run the app with -Dwhosenumber.services_base_url=http://127.0.0.1:<port>
 *
 * Data file: one number per line, fields separated by '|':
 *   number|name|company|positive|negative|neutral|notes|category|reviews (';'-separated)|operator|region|moved2operator
 * Lines starting with '#' are skipped. Numbers match by their digits (with or without '+').
 *
 *   GET /v1/lookup?number=N   JSON {"name","company","positive","negative","neutral"} (data type 3 parsers)
 *   GET /v1/page?number=N     HTML with <p class="note"> and <span class="category"> (regex parsers)
 *   GET /v1/reviews?number=N  HTML list of <li class="review"> (review-summary parsers)
 *   GET /v1/carrier?number=N  JSON {"operator","region","moved2operator"} (MNP sets mnp_default and mnp, type 3)
 *   GET /v1/carrierpage?number=N  HTML with <p class="operator"> and <p class="region"> (MNP set mnp, regex)
 * An unknown number gets 404 with an empty body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallerIdServer {

    public final HttpServer server;
    public final Map<String, String[]> records = new HashMap<>();
    /** Request paths with query, in arrival order. */
    public final List<String> requests = new ArrayList<>();

    public CallerIdServer(int port, List<String> lines) throws IOException {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            records.put(digits(f[0]), f);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    static String digits(String s) { return s.replaceAll("[^0-9]", ""); }

    static String field(String[] f, int i) { return i < f.length ? f[i] : ""; }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String number = "";
        if (query != null)
            for (String kv : query.split("&"))
                if (kv.startsWith("number=")) number = URLDecoder.decode(kv.substring(7), StandardCharsets.UTF_8);
        synchronized (this) { requests.add(ex.getRequestURI().toString()); }
        String[] r = records.get(digits(number));
        String path = ex.getRequestURI().getPath();
        String body = null, type = "text/html; charset=utf-8";
        if (r != null) {
            if (path.equals("/v1/lookup")) {
                type = "application/json; charset=utf-8";
                body = "{\"name\":" + q(field(r, 1)) + ",\"company\":" + q(field(r, 2)) + ",\"positive\":" + q(field(r, 3))
                        + ",\"negative\":" + q(field(r, 4)) + ",\"neutral\":" + q(field(r, 5)) + "}";
            } else if (path.equals("/v1/page")) {
                StringBuilder sb = new StringBuilder("<html><body><h1>" + field(r, 1) + "</h1>");
                for (String note : field(r, 6).split(";"))
                    if (!note.isEmpty()) sb.append("<p class=\"note\">").append(note).append("</p>");
                sb.append("<span class=\"category\">").append(field(r, 7)).append("</span></body></html>");
                body = sb.toString();
            } else if (path.equals("/v1/carrier")) {
                type = "application/json; charset=utf-8";
                body = "{\"operator\":" + q(field(r, 9)) + ",\"region\":" + q(field(r, 10))
                        + ",\"moved2operator\":" + q(field(r, 11)) + "}";
            } else if (path.equals("/v1/carrierpage")) {
                body = "<html><body><p class=\"operator\">" + field(r, 9) + "</p><p class=\"region\">" + field(r, 10)
                        + "</p></body></html>";
            } else if (path.equals("/v1/reviews")) {
                StringBuilder sb = new StringBuilder("<html><body><ul>");
                for (String review : field(r, 8).split(";"))
                    if (!review.isEmpty()) sb.append("<li class=\"review\">").append(review).append("</li>");
                body = sb.append("</ul></body></html>").toString();
            }
        }
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        List<String> lines = args.length > 1 ? Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)
                : List.of("+79161234567|Test Caller|ACME Ltd|5|1|2|Calls about deliveries;Polite|Delivery|Courier service, polite. Called about a parcel.;Delivery of a parcel from the shop.|MTS|Moscow|Tele2");
        CallerIdServer s = new CallerIdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081, lines);
        System.out.println("caller-ID stand-in on " + s.baseUrl() + " with " + s.records.size() + " numbers");
    }
}
