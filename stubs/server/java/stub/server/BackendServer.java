// Stand-in for the app's backend server, which cannot be had: answers each address that the app
// posts to, in the code/msg/data envelope, from in-memory state seeded by stubs/server/data.json.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final String HOST = "127.0.0.1";

    /** One address of the API: computes the answer's data from the state and the request. */
    public interface Api {
        Object answer(Request request) throws Failure;
    }

    /** A request's form fields and, for a multipart post, its files. */
    public static final class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** An answer with a code other than 1 and the server's message. */
    public static final class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final Gson gson = new Gson();
    static final Map<String, Api> apis = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static JsonObject state;
    private static HttpServer server;
    private static int uploadCount;

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stub.port", 8086);
        String data = args.length > 0 ? args[0] : "stubs/server/data.json";
        start(port, data);
        System.out.println("backend stand-in listening on http://" + HOST + ":" + port);
    }

    /** Starts the server once per JVM; later calls reseed the state only. */
    public static synchronized void start(int port, String dataPath) throws IOException {
        state = JsonParser.parseString(Files.readString(Paths.get(dataPath))).getAsJsonObject();
        uploads.clear();
        for (JsonElement e : list("files")) {
            JsonObject file = e.getAsJsonObject();
            uploads.put(file.get("path").getAsString(), file.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        if (server != null) {
            return;
        }
        registerApis();
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/api/", BackendServer::handleApi);
        server.createContext("/files/", BackendServer::handleFile);
        server.createContext("/page/", BackendServer::handlePage);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        ChatServer.start();
    }

    private static void registerApis() {
        apis.put("uploadFile", BackendServer::uploadFile);
        AccountApis.register();
        StartApis.register();
        HomeApis.register();
        PersonalApis.register();
        SearchApis.register();
        CollectApis.register();
        ResourceApis.register();
        FairApis.register();
        LiveApis.register();
    }

    static String baseUrl() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    // ---- the state ----

    static JsonArray list(String name) {
        JsonElement value = state.get(name);
        if (value == null || !value.isJsonArray()) {
            value = new JsonArray();
            state.add(name, value);
        }
        return value.getAsJsonArray();
    }

    static JsonObject find(String listName, String field, String value) {
        for (JsonElement e : list(listName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The page of items that pageIndex (from 1) and pageSize ask for. */
    static JsonArray page(JsonArray items, Request request) {
        int size = request.getInt("pageSize", 10);
        int index = Math.max(1, request.getInt("pageIndex", 1));
        JsonArray result = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) {
            result.add(items.get(i));
        }
        return result;
    }

    // ---- the answers ----

    private static Object uploadFile(Request request) throws Failure {
        if (request.files.isEmpty()) {
            throw new Failure(0, "没有上传文件");
        }
        StringBuilder urls = new StringBuilder();
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            String path;
            synchronized (uploads) {
                path = "/files/" + (++uploadCount) + "/" + file.getKey();
                uploads.put(path, file.getValue());
            }
            if (urls.length() > 0) {
                urls.append(';');
            }
            urls.append(baseUrl()).append(path);
        }
        JsonObject data = new JsonObject();
        data.addProperty("fullurl", urls.toString());
        return data;
    }

    private static void handleApi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject envelope = new JsonObject();
        try {
            Request request = readRequest(exchange);
            Object data;
            synchronized (BackendServer.class) {
                Api api = apis.get(name);
                if (api != null) {
                    data = api.answer(request);
                } else if (state.has(name)) {
                    data = state.get(name);
                } else {
                    throw new Failure(404, "接口不存在: " + name);
                }
            }
            envelope.addProperty("code", 1);
            envelope.addProperty("msg", "");
            envelope.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        } catch (Failure f) {
            envelope.addProperty("code", f.code);
            envelope.addProperty("msg", f.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void handleFile(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (uploads) {
            body = uploads.get(exchange.getRequestURI().getPath());
        }
        if (body == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", body);
        }
    }

    private static void handlePage(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }
        String html;
        synchronized (BackendServer.class) {
            html = Pages.render(exchange.getRequestURI().getPath().substring("/page/".length()), query);
        }
        send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                (html == null ? Pages.notFound() : html).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- reading a form or multipart post ----

    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(fileName, content);
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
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
}
