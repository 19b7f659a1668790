/*
 * Stand-in for the app's backend servers: the login server, the club server, the api server, the config
 * server, the book catalogue with its covers and zips, the promotion images and WeChat's OAuth API, all
 * answered on one local port (127.0.0.1:8765 by default) from in-memory state loaded from books/.
 */
package com.quasadex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class ServerStub implements HttpHandler {

    public static final int PORT = 8765;

    private static ServerStub running;

    private final HttpServer server;
    final String base;
    final Library library;
    final Accounts accounts;

    private ServerStub(int port, File books) throws IOException {
        JsonObject seed = read(new File(books, "seed.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        library = new Library(this, books, seed);
        accounts = new Accounts(this, seed);
        server.createContext("/", this);
        server.start();
        log("listening on " + base + " with books from " + books.getAbsolutePath());
    }

    /** Starts the server on port 8765 with the books under stubs/server/books (or -Dstub.books); returns the running one if any. */
    public static ServerStub start() throws IOException {
        return start(PORT, new File(System.getProperty("stub.books", "stubs/server/books")));
    }

    public static synchronized ServerStub start(int port, File books) throws IOException {
        if (running == null) {
            running = new ServerStub(port, books);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
            log("stopped");
        }
    }

    /** Arguments: [port [books folder]]. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT,
                new File(args.length > 1 ? args[1] : System.getProperty("stub.books", "stubs/server/books")));
    }

    public String baseUrl() {
        return base;
    }

    /** The last SMS code sent to this number (as the app sent it, e.g. "13800138000" or "+8613800138000"), or null. */
    public static String lastSmsCode(String to) {
        ServerStub s = running;
        if (s == null) return null;
        synchronized (s) {
            return s.accounts.lastCode.get(to);
        }
    }

    /** The last SMS or e-mail text sent to this number or address, or null. */
    public static String lastMessage(String to) {
        ServerStub s = running;
        if (s == null) return null;
        synchronized (s) {
            return s.accounts.messages.get(to);
        }
    }

    /** Plays WeChat's app: issues a one-time authorization code for this WeChat user (made up if unknown). */
    public static String weChatCode(String openid) {
        ServerStub s = running;
        if (s == null) return null;
        synchronized (s) {
            return s.accounts.weChatCode(openid);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req(ex);
            synchronized (this) {
                r = route(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.status(500);
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status);
        ex.getResponseHeaders().putAll(r.headers);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply route(Req q) throws IOException {
        if (q.path.isEmpty()) return library.config();
        if (q.path.startsWith("Interface/")) return accounts.loginServer(q);
        if (q.path.startsWith("api/pclub/")) return accounts.club(q);
        if (q.path.startsWith("sns/")) return accounts.weChat(q);
        if (q.path.equals("api/v1/assessment-results") && q.method.equals("POST")) return accounts.saveResult(q);
        return library.route(q);
    }

    static void log(String s) {
        System.out.println("[server stub] " + s);
    }

    static JsonElement read(File f) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new java.io.FileInputStream(f), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    /** A JSON object from alternating keys and values (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** One request: path without the leading "/", query and form parameters, JSON body, bearer token. */
    static final class Req {
        final String method;
        final String path;
        final String[] seg;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> fields = new HashMap<>();
        final String bearer;
        JsonObject body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            seg = path.split("/");
            parse(ex.getRequestURI().getRawQuery(), params);
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json") && !text.isEmpty()) {
                JsonElement e = new JsonParser().parse(text);
                body = e.isJsonObject() ? e.getAsJsonObject() : null;
            } else if (type != null && type.contains("form")) {
                parse(text, params);
                parse(text, fields);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        String get(String key) {
            return params.get(key);
        }

        /** A parameter of the form body only, where a password must travel, never the URL. */
        String field(String key) {
            return fields.get(key);
        }

        String json(String key) {
            return body == null ? null : str(body, key);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** One reply: status, headers and body bytes (Content-Length is set from the body). */
    static final class Reply {
        int status = 200;
        byte[] body = new byte[0];
        final Map<String, java.util.List<String>> headers = new LinkedHashMap<>();

        static Reply status(int status) {
            Reply r = new Reply();
            r.status = status;
            return r;
        }

        static Reply json(JsonElement e) {
            return bytes("application/json; charset=UTF-8", new Gson().toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            Reply r = new Reply().header("Content-Type", type);
            r.body = body;
            return r;
        }

        Reply header(String name, String value) {
            headers.put(name, java.util.Collections.singletonList(value));
            return this;
        }

        Reply code(int s) {
            status = s;
            return this;
        }
    }

    static JsonArray array(JsonElement o, String key) {
        return o.getAsJsonObject().getAsJsonArray(key);
    }
}
