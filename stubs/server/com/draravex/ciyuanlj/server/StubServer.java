/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on localhost that answers
 * ApiService's endpoints by the path after the base URL (the app is pointed at it with the system
 * property ciyuanlj.server). Its data comes from stubs/data; files it stores or makes are served
 * under /files/. Each group of endpoints registers itself in the constructor.
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    public interface Endpoint {
        Object handle(Request request) throws IOException;
    }

    /** A request's form and query fields, and its multipart files by part name. */
    public static class Request {
        public final String path;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    /** api_lvjing/change_imgs serves several features: each registers its action_type (action). */
    private final Map<String, Endpoint> actions = new ConcurrentHashMap<>();
    /** Every request by path, in order, with its fields. */
    public final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    public final File fileDir;
    public final AppEndpoints app;
    public final AccountEndpoints accounts;
    public final FilterEndpoints filters;
    public final FaceDrivenEndpoints faceDriven;

    public StubServer() throws IOException {
        fileDir = Files.createTempDirectory("stub-server").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        route("api_lvjing/change_imgs", r -> actions.containsKey(r.field("action_type"))
                ? actions.get(r.field("action_type")).handle(r) : status("1002", "未知操作"));
        new LoginEndpoints(this);
        app = new AppEndpoints(this);
        accounts = new AccountEndpoints(this);
        new VipEndpoints(this);
        filters = new FilterEndpoints(this);
        new AiDrawEndpoints(this);
        new PhotoToolEndpoints(this);
        new AgeEndpoints(this);
        new KoutuEndpoints(this);
        faceDriven = new FaceDrivenEndpoints(this);
    }

    /** Starts the server and points the app at it. */
    public StubServer start() {
        http.start();
        System.setProperty("ciyuanlj.server", url());
        return this;
    }

    public void stop() {
        System.clearProperty("ciyuanlj.server");
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public void action(String actionType, Endpoint endpoint) {
        actions.put(actionType, endpoint);
    }

    /** The requests received on a path (empty if none). */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    /** Stores a file that the server serves; returns its URL. */
    public String saveFile(String name, byte[] data) throws IOException {
        Files.write(new File(fileDir, name).toPath(), data);
        return url() + "files/" + name;
    }

    /** Reads a data file of stubs/data from the class path. */
    public static String data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static JSONObject ok(Object payload) {
        JSONObject json = status("1001", "成功");
        json.put("result", payload);
        return json;
    }

    public static JSONObject status(String status, String message) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("message", message);
        return json;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int code = 200;
        try {
            if (path.startsWith("files/")) {
                File file = new File(fileDir, path.substring(6));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    code = 404;
                    body = new byte[0];
                }
            } else {
                Request request = parse(exchange, path);
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(request.fields);
                Endpoint endpoint = routes.get(path);
                Object answer = endpoint == null ? status("1002", "未知接口") : endpoint.handle(request);
                body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(path);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.fields);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = between(headers, "name=\"");
            if (headers.contains("filename=\"")) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf('"', from));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
