/*
 * Stand-in for the CodexERP server and its product-code registry, which can't be had here: a small working
 * server on the JDK's com.sun.net.httpserver that answers each endpoint the app calls from the data it holds
 * in memory (seeded from seed.json beside this file; every save changes it). Not the real server.
 */
package erpstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ErpServer {

    /** Answers one request; the path is matched by its ending, e.g. "mobile/codexerp/login.php". */
    public interface Endpoint {
        Reply handle(Request request);
    }

    public final Store store;
    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    final HttpServer http;

    ErpServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        StartEndpoints.register(this);
        CollectionEndpoints.register(this);
        DraftEndpoints.register(this);
        WorkEndpoints.register(this);
        TaskEndpoints.register(this);
        VoucherEndpoints.register(this);
        VoucherListEndpoints.register(this);
        ReportEndpoints.register(this);
    }

    /** Starts a stand-in with fresh seed data on a free port of this machine. */
    public static ErpServer start() throws IOException {
        ErpServer server = new ErpServer(Store.seed());
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Sends requests for other hosts (the registry URL the app names) to this server, through the JVM's proxy settings. */
    public void actAsRegistry() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    void serve(HttpExchange exchange) throws IOException {
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = null;
            for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
                if (path.equals("/" + e.getKey()) || path.endsWith("/" + e.getKey())) endpoint = e.getValue();
            }
            Map<String, String> params = new HashMap<>();
            // Some callers put a second '?' in the query; it is read as one more separator.
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Request request = new Request(path, params);
            synchronized (store) {
                body = endpoint == null ? Reply.fail("Unknown request " + path).json() : endpoint.handle(request).json();
            }
        } catch (RuntimeException e) {
            body = Reply.fail("Server error: " + e).json();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.replace('?', '&').split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** One request: its query and form parameters, and the tables of its `data` transaction. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final JsonObject tables;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
            JsonObject tables = new JsonObject();
            String data = params.get("data");
            if (data != null && !data.trim().isEmpty()) {
                JsonArray array = JsonParser.parseString(data).getAsJsonArray();
                if (array.size() > 0 && array.get(0).getAsJsonObject().has("tables")) {
                    tables = array.get(0).getAsJsonObject().getAsJsonObject("tables");
                }
            }
            this.tables = tables;
        }

        public JsonArray table(String name) {
            return tables.has(name) ? tables.getAsJsonArray(name) : new JsonArray();
        }

        /** Record 0 of a table, or an empty record. */
        public JsonObject first(String name) {
            JsonArray rows = table(name);
            return rows.size() > 0 ? rows.get(0).getAsJsonObject() : new JsonObject();
        }

        /** A field of parameter.list's first record, else a query or form parameter, else "". */
        public String arg(String name) {
            String value = Store.str(first("parameter.list"), name);
            if (value.isEmpty() && params.containsKey(name)) value = params.get(name);
            return value;
        }

        public long argLong(String name) {
            return (long) Store.num(arg(name));
        }

        /** The logged-in employee, from login_user_data or the query. */
        public long userId() {
            String id = Store.str(first("login_user_data"), "login_userid");
            if (id.isEmpty()) id = params.getOrDefault("userid", params.getOrDefault("login_userid", "0"));
            return (long) Store.num(id);
        }

        public long companyId() {
            String id = Store.str(first("login_user_data"), "login_companyid");
            if (id.isEmpty()) id = params.getOrDefault("login_companyid", params.getOrDefault("companyid", "0"));
            return (long) Store.num(id);
        }
    }
}
