// Replacement server for the app's backend, which can't be had (a stand-in for development and tests).
package com.garlero.banma.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * speaks the app's protocol (form POSTs to {@code api/<path>}, answers
 * {@code {"code","msg","result"}}) with real state kept in memory by {@link Store}, plus the files
 * the answers link to (images, downloads, uploads), the version file of the upgrade check and the
 * agreement page. The app is pointed at it with the JVM system property {@code banma.server}
 * (e.g. {@code http://127.0.0.1:8080/}).
 *
 * <p>Start it by itself with {@code main} (argument: the port, default 8080). Tests use
 * {@link #startShared()}, which starts one instance per JVM on a free port and sets the property.
 */
public class BanmaServer {

    /** The system property the app reads its server address from. */
    public static final String PROPERTY = "banma.server";

    private static BanmaServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public BanmaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(base, Files.createTempDirectory("banma-server-uploads"));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "banma-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BanmaServer server = new BanmaServer(port);
        server.start();
        System.out.println("[banma-server] listening on " + server.getBase());
        System.out.println("[banma-server] point the app at it with -D" + PROPERTY + "=" + server.getBase());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The server's base URL, e.g. {@code http://127.0.0.1:8080/}. */
    public String getBase() {
        return base;
    }

    public Store getStore() {
        return store;
    }

    // ---- one instance per JVM, for tests (called by reflection through the system class loader) ----

    /** Starts the shared instance on a free port once, sets {@code banma.server}, returns the base URL. */
    public static synchronized String startShared() throws IOException {
        if (shared == null) {
            shared = new BanmaServer(0);
            shared.start();
            System.setProperty(PROPERTY, shared.getBase());
        }
        return shared.getBase();
    }

    /** Puts the shared instance back to the state of its data file. */
    public static synchronized void resetShared() {
        shared.store.reset();
    }

    /** The verification code last sent to a phone for a usage ("register" or "setpwd"), or null. */
    public static synchronized String vcodeShared(String mobile, String usage) {
        return shared.store.getVcode(mobile, usage);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(exchange, path.substring("/api/".length()));
            } else if (path.startsWith("/files/")) {
                Store.FileData file = store.file(path.substring("/files/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.type, file.bytes);
                }
            } else if (path.equals("/v/version.json") || path.equals("/vtest/version.json")) {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(store.version()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/agreement")) {
                send(exchange, 200, "text/html; charset=utf-8", page("用户协议", Store.AGREEMENT));
            } else if (path.equals("/share/game")) {
                String[] game = store.sharePage(query(exchange).get("id"));
                send(exchange, game == null ? 404 : 200, "text/html; charset=utf-8",
                        game == null ? page("游戏不存在", "") : page(game[0], game[1]));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String api) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<>();
        Map<String, Store.Part> parts = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(contentType, body, form, parts);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Object result = store.call(api, token(exchange.getRequestHeaders().getFirst("Authorization")), form, parts,
                    exchange.getRequestHeaders().getFirst("User-Agent"));
            envelope.put("code", 1);
            envelope.put("msg", "");
            envelope.put("result", result);
        } catch (Store.ApiError e) {
            envelope.put("code", e.code);
            envelope.put("msg", e.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static final Pattern TOKEN = Pattern.compile("app_token=([^&\\s]*)");

    /** The caller's token from {@code Authorization: PWRDAA0.1 app_id=..&app_token=..&app_sign=..}; "" for a guest. */
    private static String token(String authorization) {
        if (authorization == null) {
            return "";
        }
        Matcher m = TOKEN.matcher(authorization);
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            parseForm(q, map);
        }
        return map;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body: file parts go to {@code parts}, plain fields to {@code form}. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> form, Map<String, Store.Part> parts) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) {
            return;
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher nm = NAME.matcher(line);
                    name = nm.find() ? nm.group(1) : null;
                    Matcher fm = FILENAME.matcher(line);
                    filename = fm.find() ? fm.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    parts.put(name, new Store.Part(filename, type, content));
                } else {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static byte[] page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3><p>" + escape(text).replace("\n", "<br>") + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
