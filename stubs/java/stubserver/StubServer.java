// Plain stand-in for the three back-end services the app talks to (ads settings, story stats,
// install/session tracking); not the real services. JDK only, listens on 127.0.0.1.
// Run: java stubs/java/stubserver/StubServer.java [port] [settings.properties]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final String[] BANNER_KEYS = {"admob_ad_unit_id", "facebook_placement_id"};
    private static final String[] INTERSTITIAL_KEYS = {"appodeal_key", "applovin_key"};
    /** dd-MM-yyyy dates in calendar order. */
    private static final Comparator<String> DATE_ORDER =
            Comparator.comparing((String d) -> d.substring(6) + d.substring(3, 5) + d.substring(0, 2));

    private final Properties settings = new Properties();
    /** app id -> story uid -> {taps, likes} */
    private final Map<String, Map<String, long[]>> stats = new HashMap<>();
    /** app id -> [0 installs, 1 sessions] date -> count */
    private final Map<String, Map<String, Long>[]> tracks = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    public StubServer(int port, Properties settings) throws IOException {
        if (settings != null) this.settings.putAll(settings);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public int getPort() { return server.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery(), body;
        int status = 200;
        try {
            switch (method + " " + path) {
                case "GET /settings": body = settings(form(query)); break;
                case "POST /stats": body = postStats(form(readBody(ex))); break;
                case "POST /track": body = postTrack(form(readBody(ex))); break;
                case "GET /track": body = getTrack(form(query)); break;
                default:
                    status = Arrays.asList("/settings", "/stats", "/track").contains(path) ? 405 : 404;
                    body = status == 405 ? "method not allowed" : "not found";
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "bad request: " + e.getMessage();
        } catch (RuntimeException e) {
            status = 500;
            body = "server error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        System.out.println(method + " " + ex.getRequestURI() + " -> " + status + (status == 200 ? "" : " " + body));
    }

    // ------------------------------------------------------------------ endpoints

    private String settings(Map<String, String> q) {
        String app = required(q, "app_id");
        boolean exists = false;
        for (String k : settings.stringPropertyNames()) exists |= k.startsWith(app + ".");
        StringBuilder j = new StringBuilder("{");
        j.append("\"banner\":").append(str(setting(app, "banner")));
        j.append(",\"interstitials\":").append(str(setting(app, "interstitials")));
        j.append(",\"exists\":").append(exists).append(",\"error\":false");
        j.append(",\"banner_keys\":").append(keys(app, BANNER_KEYS));
        j.append(",\"interstitials_keys\":").append(keys(app, INTERSTITIAL_KEYS));
        j.append(",\"WL\":").append(Boolean.parseBoolean(setting(app, "WL")));
        j.append(",\"stories_stats\":{");
        synchronized (this) {
            Map<String, long[]> s = stats.getOrDefault(app, new HashMap<>());
            String sep = "";
            for (Map.Entry<String, long[]> e : new TreeMap<>(s).entrySet()) {
                j.append(sep).append(str(e.getKey())).append(":{\"v\":").append(e.getValue()[0])
                        .append(",\"l\":").append(e.getValue()[1]).append('}');
                sep = ",";
            }
        }
        return j.append("}}").toString();
    }

    private String postStats(Map<String, String> f) {
        String app = required(f, "app_id");
        Map<String, Object> o = parseFlatObject(required(f, "stats"));
        Object uid = o.get("story_uid");
        if (!(uid instanceof String) || ((String) uid).isEmpty()) throw new IllegalArgumentException("stats needs a story_uid string");
        long views = count(o.get("views"), "views"), likes = o.containsKey("likes") ? count(o.get("likes"), "likes") : 0;
        synchronized (this) {
            long[] c = stats.computeIfAbsent(app, k -> new HashMap<>()).computeIfAbsent((String) uid, k -> new long[2]);
            c[0] += views;
            c[1] += likes;
        }
        return "OK";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String postTrack(Map<String, String> f) {
        String app = required(f, "app_id"), type = required(f, "type"), date = required(f, "date");
        if (!type.equals("0") && !type.equals("1")) throw new IllegalArgumentException("type must be 0 or 1");
        if (!date.matches("(0[1-9]|[12][0-9]|3[01])-(0[1-9]|1[0-2])-[0-9]{4}")) throw new IllegalArgumentException("date must be dd-MM-yyyy");
        long n = count(number(required(f, "count")), "count");
        synchronized (this) {
            Map<String, Long>[] t = tracks.computeIfAbsent(app, k -> new Map[]{new TreeMap<>(DATE_ORDER), new TreeMap<>(DATE_ORDER)});
            t[Integer.parseInt(type)].merge(date, n, Long::sum);
        }
        return "OK";
    }

    private synchronized String getTrack(Map<String, String> q) {
        Map<String, Long>[] t = tracks.get(required(q, "app_id"));
        String[] names = {"installs", "sessions"};
        StringBuilder j = new StringBuilder("{");
        for (int i = 0; i < 2; i++) {
            j.append(i == 0 ? "" : ",").append(str(names[i])).append(":{");
            String sep = "";
            if (t != null) for (Map.Entry<String, Long> e : t[i].entrySet()) {
                j.append(sep).append(str(e.getKey())).append(':').append(e.getValue());
                sep = ",";
            }
            j.append('}');
        }
        return j.append('}').toString();
    }

    // ------------------------------------------------------------------ helpers

    private String setting(String app, String key) { return settings.getProperty(app + "." + key, "").trim(); }

    private String keys(String app, String[] names) {
        StringBuilder j = new StringBuilder("{");
        for (String k : names) {
            if (settings.getProperty(app + "." + k) == null) continue;
            j.append(j.length() > 1 ? "," : "").append(str(k)).append(':').append(str(setting(app, k)));
        }
        return j.length() > 1 ? j.append('}').toString() : "[]"; // no keys: an empty array
    }

    private static String required(Map<String, String> m, String key) {
        String v = m.get(key);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("missing " + key);
        return v.trim();
    }

    private static long count(Object v, String name) {
        if (!(v instanceof Number) || ((Number) v).doubleValue() != ((Number) v).longValue() || ((Number) v).longValue() < 0)
            throw new IllegalArgumentException(name + " must be a whole number >= 0");
        return ((Number) v).longValue();
    }

    private static Number number(String s) {
        if (!s.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) throw new IllegalArgumentException("bad number " + s);
        try { return s.matches("-?[0-9]+") ? (Number) Long.parseLong(s) : (Number) Double.parseDouble(s); }
        catch (NumberFormatException e) { throw new IllegalArgumentException("bad number " + s); }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
                if (buf.size() > 1 << 20) throw new IllegalArgumentException("body too large");
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes an application/x-www-form-urlencoded string (a body or a query); the first value of a name wins. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                m.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        }
        return m;
    }

    /** Quotes and escapes a JSON string. */
    static String str(String s) {
        StringBuilder j = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': j.append("\\\""); break;
                case '\\': j.append("\\\\"); break;
                case '\n': j.append("\\n"); break;
                case '\r': j.append("\\r"); break;
                case '\t': j.append("\\t"); break;
                default: if (c < 0x20 || c == 0x2028 || c == 0x2029) j.append(String.format("\\u%04x", (int) c)); else j.append(c);
            }
        }
        return j.append('"').toString();
    }

    /** Parses a flat JSON object whose values are strings, numbers, booleans or null. */
    static Map<String, Object> parseFlatObject(String s) {
        int[] p = {0};
        Map<String, Object> m = new HashMap<>();
        expect(s, p, '{');
        if (peek(s, p) == '}') { p[0]++; }
        else while (true) {
            String key = parseString(s, p);
            expect(s, p, ':');
            char v = peek(s, p);
            if (v == '"') m.put(key, parseString(s, p));
            else {
                int start = p[0];
                while (p[0] < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(p[0])) >= 0) p[0]++;
                String tok = s.substring(start, p[0]);
                m.put(key, tok.equals("true") ? Boolean.TRUE : tok.equals("false") ? Boolean.FALSE : tok.equals("null") ? null : number(tok));
            }
            if (peek(s, p) == '}') { p[0]++; break; }
            expect(s, p, ',');
        }
        if (peek(s, p) != 0) throw new IllegalArgumentException("trailing text in JSON");
        return m;
    }

    private static char peek(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        return p[0] < s.length() ? s.charAt(p[0]) : 0;
    }

    private static void expect(String s, int[] p, char c) {
        if (peek(s, p) != c) throw new IllegalArgumentException("expected " + c + " at " + p[0]);
        p[0]++;
    }

    private static String parseString(String s, int[] p) {
        expect(s, p, '"');
        StringBuilder b = new StringBuilder();
        for (char c; ; ) {
            if (p[0] >= s.length()) throw new IllegalArgumentException("unterminated string");
            if ((c = s.charAt(p[0]++)) == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            char e = p[0] < s.length() ? s.charAt(p[0]++) : 0;
            int i = "\"\\/bfnrt".indexOf(e);
            if (i >= 0) b.append("\"\\/\b\f\n\r\t".charAt(i));
            else if (e == 'u' && p[0] + 4 <= s.length()) { b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; }
            else throw new IllegalArgumentException("bad escape in string");
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "stubs/server.properties");
        Properties props = new Properties();
        if (file.isFile()) {
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) { props.load(r); }
        } else if (args.length > 1) {
            throw new IOException("settings file not found: " + file);
        } else {
            System.out.println("no " + file + ", every app id is unknown");
        }
        StubServer s = new StubServer(port, props);
        s.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + s.getPort() + "/ (settings: " + file + ")");
    }
}
