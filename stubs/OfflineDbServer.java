/*
 * Stand-in for the offline caller-ID database server that the app names
 * (OfflineDbManager.buildUrl(): ".../reviews/<endpoint>"). Loopback only. It builds the version,
 * index and LZMA data files from a small data set, in the formats the app reads, and serves them.
 * Start (LZMA comes from org.tukaani:xz):
 *   java -cp ~/.m2/repository/org/tukaani/xz/1.9/xz-1.9.jar stubs/OfflineDbServer.java <port> [dataset]
 * and run the app with -Dwhosenumber.offlinedb_url=http://127.0.0.1:<port>/reviews/
 *
 *   GET {base}/hasnewstableversion?version=V       "1" when V is not the served stable version, else "0"
 *   GET {base}/hasnewaccumulativeversion?version=V "1" when V is not the served accumulative version, else "0"
 *   GET {base}/getstabledbsize                      size of the stable data files in bytes
 *   GET {base}/getstableversion, getaccumulativeversion   version message
 *   GET {base}/getstableindex, getaccumulativeindex       index message
 *   GET {base}/getstablefile?file=N&version=V, getaccumulativefile?file=N   LZMA-alone data file
 *
 * Data set: one number a line, "number;positive;neutral;negative;category;title;description".
 * A line starting with "+" is stable data; "A +..." adds, "U +..." updates and "D +..." deletes a
 * number in the accumulative update. Without a data set a small built-in one is served.
 *
 * Formats (protobuf): version {1 label, 2 total numbers, 3 reviews with text, 4 file count,
 * 8 ratings without text}; index {1 label, repeated 2 file names}; data file {1 map<uint64,entry>
 * keyed by the number's digits, repeated 2 strings}; entry {1 time ms, 2 positive, 3 neutral,
 * 4 negative, 5 category | change bits 0x200 update / 0x300 delete, 6 title and 7 description as
 * string indexes (-1 none), 8 the number's digits}. Stable files hold the numbers starting with
 * their name (the first 5 characters, e.g. "+7495"); the accumulative update is one file "changes-1".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class OfflineDbServer {
    static final String BUILT_IN = "+74951234567;1;0;7;3;Debt collector;Calls about loans\n"
            + "+74957654321;9;1;0;1;Pizza delivery;\n"
            + "+78121112233;0;4;0;2;Survey;\n"
            + "A +78125556677;0;0;3;3;Spam;\n";

    public final HttpServer server;
    /** Request paths in arrival order, e.g. "/reviews/getstableindex". */
    public final List<String> requests = new ArrayList<>();
    public volatile String stableVersion;
    public volatile String accumulativeVersion;
    /** When set, data file requests fail (404), as an interrupted download would. */
    public volatile boolean failFiles;
    private final List<String[]> stable = new ArrayList<>();
    private final List<String[]> changes = new ArrayList<>();

    public OfflineDbServer(int port, String dataset) throws IOException {
        for (String line : dataset.split("\n")) {
            line = line.trim();
            if (line.startsWith("+")) stable.add((" " + line).split(";", -1));
            else if (line.length() > 2 && "AUD".indexOf(line.charAt(0)) >= 0) changes.add(line.split(";", -1));
        }
        Date now = new Date();
        stableVersion = utc("yyyy-MM-dd", now);
        accumulativeVersion = utc("yyyy-MM-dd-HH-mm", now);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public OfflineDbServer(int port) throws IOException {
        this(port, BUILT_IN);
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/reviews/"; }

    public void stop() { server.stop(0); }

    static String utc(String pattern, Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(date);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        synchronized (requests) { requests.add(path); }
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        byte[] answer = null;
        if (failFiles && name.endsWith("file")) name = "";
        switch (name) {
            case "hasnewstableversion": answer = text(stableVersion.equals(query.get("version")) ? "0" : "1"); break;
            case "hasnewaccumulativeversion": answer = text(accumulativeVersion.equals(query.get("version")) ? "0" : "1"); break;
            case "getstabledbsize": {
                long size = 0;
                for (String file : stableFiles().keySet()) size += dataFile(stableFiles().get(file), false).length;
                answer = text(String.valueOf(size));
                break;
            }
            case "getstableversion": answer = version(stableVersion, stable, stableFiles().size()); break;
            case "getaccumulativeversion": answer = version(accumulativeVersion, changes, 1); break;
            case "getstableindex": answer = index(stableVersion, new ArrayList<>(stableFiles().keySet())); break;
            case "getaccumulativeindex": answer = index(accumulativeVersion, Arrays.asList("changes-1")); break;
            case "getstablefile": {
                List<String[]> rows = stableFiles().get(query.get("file"));
                if (rows != null && stableVersion.equals(query.get("version"))) answer = dataFile(rows, false);
                break;
            }
            case "getaccumulativefile":
                if ("changes-1".equals(query.get("file"))) answer = dataFile(changes, true);
                break;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(answer); }
        }
        ex.close();
    }

    private Map<String, List<String[]>> stableFiles() {
        Map<String, List<String[]>> files = new TreeMap<>();
        for (String[] row : stable) {
            String number = row[0].trim();
            files.computeIfAbsent(number.substring(0, Math.min(5, number.length())), k -> new ArrayList<>()).add(row);
        }
        return files;
    }

    static byte[] text(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static byte[] version(String label, List<String[]> rows, int files) {
        int withText = 0, withoutText = 0;
        for (String[] row : rows) {
            if (row.length > 6 && !row[6].isEmpty()) withText++; else withoutText++;
        }
        Proto p = new Proto();
        p.string(1, label);
        p.varint(2, rows.size());
        p.varint(3, withText);
        p.varint(4, files);
        p.varint(8, withoutText);
        return p.bytes();
    }

    static byte[] index(String label, List<String> files) {
        Proto p = new Proto();
        p.string(1, label);
        for (String f : files) p.string(2, f);
        return p.bytes();
    }

    /** One data file: the entries of rows, LZMA-alone compressed. */
    static byte[] dataFile(List<String[]> rows, boolean changes) throws IOException {
        List<String> strings = new ArrayList<>();
        Proto file = new Proto();
        for (String[] row : rows) {
            String number = row[0].substring(1).trim();
            long digits = Long.parseLong(number.substring(1));
            int flags = Integer.parseInt(row[4].trim());
            if (changes && row[0].charAt(0) == 'U') flags |= 0x200;
            if (changes && row[0].charAt(0) == 'D') flags |= 0x300;
            Proto entry = new Proto();
            entry.varint(1, System.currentTimeMillis());
            entry.varint(2, Integer.parseInt(row[1].trim()));
            entry.varint(3, Integer.parseInt(row[2].trim()));
            entry.varint(4, Integer.parseInt(row[3].trim()));
            entry.varint(5, flags);
            entry.varint(6, stringIndex(strings, row.length > 5 ? row[5] : ""));
            entry.varint(7, stringIndex(strings, row.length > 6 ? row[6] : ""));
            if (changes) entry.varint(8, digits);
            Proto mapEntry = new Proto();
            mapEntry.varint(1, digits);
            mapEntry.message(2, entry);
            file.message(1, new Proto().message(1, mapEntry));
        }
        for (String s : strings) file.string(2, s);
        byte[] plain = file.bytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LZMAOutputStream lzma = new LZMAOutputStream(out, new LZMA2Options(), plain.length);
        lzma.write(plain);
        lzma.finish();
        return out.toByteArray();
    }

    static int stringIndex(List<String> strings, String s) {
        if (s == null || s.isEmpty()) return -1;
        int i = strings.indexOf(s);
        if (i < 0) { strings.add(s); i = strings.size() - 1; }
        return i;
    }

    /** Hand-written protobuf encoding of the few field kinds these files use. */
    static final class Proto {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void raw(long v) {
            while ((v & ~0x7FL) != 0) { out.write((int) ((v & 0x7F) | 0x80)); v >>>= 7; }
            out.write((int) v);
        }

        Proto varint(int field, long v) {
            if (v == 0) return this;
            raw(field << 3);
            raw(v);
            return this;
        }

        Proto bytes(int field, byte[] b) {
            raw((field << 3) | 2);
            raw(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        Proto string(int field, String s) { return bytes(field, s.getBytes(StandardCharsets.UTF_8)); }

        Proto message(int field, Proto p) { return bytes(field, p.bytes()); }

        byte[] bytes() { return out.toByteArray(); }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String dataset = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : BUILT_IN;
        OfflineDbServer s = new OfflineDbServer(port, dataset);
        System.out.println("offline DB stand-in on " + s.baseUrl() + " (stable " + s.stableVersion + ")");
    }
}
