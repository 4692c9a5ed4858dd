/*
 * Stand-in for the reviews server that the app names (CisUtils.getReviewsUrl(), ".../reviews").
 * Loopback only. Start: java stubs/ReviewsServer.java [port [disabled service URL ...]]
 * and run the app with -Dwhosenumber.reviews_url=http://127.0.0.1:<port>/reviews
 * A disabled service is given by its URL as the service sets name it (e.g.
 * "https://callerid.example/v1/page?number=%s"); the app names a service by its URL's hash.
 *
 *   GET  {base}/v2/process/disabled    JSON array of the hashes of the disabled services' URLs
 *   GET  {base}/v2/aggregate/{number}  {"positive2","negative2","neutral2","aggregateReviews":[...]}
 *   POST {base}                        a review {"number","rating":1 pos|3 neu|2 neg,"categoryId","title","comment"}
 *   POST {base}/delete                 the same body: removes the one stored review it matches
 * Posted reviews are kept in memory and aggregated per number. Tests use it in-process too.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReviewsServer {

    /** One posted review, as the app sent it. */
    public static final class Review {
        public final String number, title, comment, ts;
        public final int rating, categoryId;

        Review(String number, int rating, int categoryId, String title, String comment, String ts) {
            this.number = number; this.rating = rating; this.categoryId = categoryId;
            this.title = title; this.comment = comment; this.ts = ts;
        }
    }

    public final HttpServer server;
    public final List<Review> reviews = new ArrayList<>();
    /** Request lines in arrival order, e.g. "POST /reviews/delete". */
    public final List<String> requests = new ArrayList<>();
    /** URLs of the services that the server has disabled. */
    public final List<String> disabled = new ArrayList<>();

    public ReviewsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/reviews"; }

    public void stop() { server.stop(0); }

    public synchronized List<Review> reviewsOf(String number) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) if (r.number.equals(number)) list.add(r);
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/reviews")) path = path.substring("/reviews".length());
        String method = ex.getRequestMethod();
        String body = read(ex.getRequestBody());
        String answer = null;
        synchronized (this) {
            requests.add(method + " " + ex.getRequestURI().getPath());
            if ("GET".equals(method) && path.equals("/v2/process/disabled")) {
                StringBuilder list = new StringBuilder();
                for (String url : disabled) list.append(list.length() > 0 ? "," : "").append(url.hashCode());
                answer = "[" + list + "]";
            } else if ("GET".equals(method) && path.startsWith("/v2/aggregate/")) {
                answer = aggregate(path.substring("/v2/aggregate/".length()));
            } else if ("POST".equals(method) && (path.isEmpty() || path.equals("/"))) {
                String number = str(body, "number");
                if (number != null) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    reviews.add(new Review(number, num(body, "rating"), num(body, "categoryId"), str(body, "title"), str(body, "comment"), df.format(new Date())));
                    answer = "{\"result\":\"ok\"}";
                }
            } else if ("POST".equals(method) && path.equals("/delete")) {
                String number = str(body, "number"), title = str(body, "title"), comment = str(body, "comment");
                int rating = num(body, "rating"), categoryId = num(body, "categoryId");
                for (Review r : reviews)
                    if (r.number.equals(number) && r.rating == rating && r.categoryId == categoryId
                            && Objects.equals(r.title, title) && Objects.equals(r.comment, comment)) {
                        reviews.remove(r);
                        break;
                    }
                answer = "{\"result\":\"ok\"}";
            }
        }
        byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Ratings are posted as 1 positive, 3 neutral, 2 negative and aggregated as 0, 1, 2. */
    private String aggregate(String number) {
        int pos = 0, neg = 0, neu = 0;
        StringBuilder list = new StringBuilder();
        for (Review r : reviewsOf(number)) {
            int rating = r.rating == 1 ? 0 : r.rating == 2 ? 2 : 1;
            if (rating == 0) pos++; else if (rating == 2) neg++; else neu++;
            if (list.length() > 0) list.append(',');
            list.append("{\"rating\":").append(rating).append(",\"categoryId\":").append(r.categoryId)
                .append(",\"title\":").append(quote(r.title)).append(",\"comment\":").append(quote(r.comment))
                .append(",\"ts\":").append(quote(r.ts)).append('}');
        }
        return "{\"positive2\":" + pos + ",\"negative2\":" + neg + ",\"neutral2\":" + neu + ",\"aggregateReviews\":[" + list + "]}";
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        in.transferTo(bo);
        return bo.toString(StandardCharsets.UTF_8);
    }

    /** The string value of a key in a flat JSON object (enough for the app's review bodies). */
    static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        return m.group(1).replace("\\\"", "\"").replace("\\/", "/").replace("\\n", "\n").replace("\\\\", "\\");
    }

    static int num(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static String quote(String s) {
        if (s == null) return "\"\"";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public static void main(String[] args) throws IOException {
        ReviewsServer s = new ReviewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        for (int i = 1; i < args.length; i++) s.disabled.add(args[i]);
        System.out.println("reviews stand-in on " + s.baseUrl());
    }
}
