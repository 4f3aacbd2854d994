// Stand-in for the app's backend server, which can't be had: a small in-memory HTTP server over
// the JDK's com.sun.net.httpserver, seeded from the JSON files in stubs/server/data. See README.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Routes on what follows "/rest/" in the path (or, for other paths, on what follows the first
 * segment), reads query strings, url-encoded and multipart forms, and answers
 * {"success","msg","total","errorCode","data"}. A route that needs a session answers HTTP 599
 * when the request's JSESSIONID cookie names none.
 */
public class BackendStub {

    /** A route's work: returns the reply's data, or a Raw body; throws Failure to refuse. */
    public interface Route {
        Object handle(Request request);
    }

    /** A refusal: success false with this message. */
    public static class Failure extends RuntimeException {
        public Failure(String msg) {
            super(msg);
        }
    }

    /** A body sent as it is, not wrapped in the JSON reply. */
    public static class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** One page of a list and the size of the whole list, for the reply's "total". */
    public static class Page {
        final Object items;
        final int total;

        public Page(Object items, int total) {
            this.items = items;
            this.total = total;
        }
    }

    /** A request as the routes see it. */
    public static class Request {
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        /** The user of the request's session, or null. */
        public String userId;
        String sessionId;

        Request(String method) {
            this.method = method;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure("Missing parameter: " + name);
            }
            return value;
        }

        public int intParam(String name, int fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }
    }

    private static class Binding {
        final boolean needsSession;
        final Route route;

        Binding(boolean needsSession, Route route) {
            this.needsSession = needsSession;
            this.route = route;
        }
    }

    public static final Gson GSON = new GsonBuilder().create();
    /** Writes replies with "data": null kept, which the app needs to read a reply. */
    private static final Gson REPLY = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final Map<String, Binding> routes = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public BackendStub(File dataDir) {
        store = new Store(dataDir);
        StartupRoutes.register(this);
        AccountRoutes.register(this);
        OrderRoutes.register(this);
        ProfileRoutes.register(this);
        UserInfoRoutes.register(this);
        ShopRoutes.register(this);
        ShopEditRoutes.register(this);
        MemberCommentRoutes.register(this);
        SocialRoutes.register(this);
        MessageRoutes.register(this);
    }

    public BackendStub() {
        this(new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    /** A route anyone may call. */
    public void route(String path, Route route) {
        routes.put(path, new Binding(false, route));
    }

    /** A route that needs a logged-in session. */
    public void sessionRoute(String path, Route route) {
        routes.put(path, new Binding(true, route));
    }

    /** Opens a session for the user; the reply sets its cookie. */
    public void openSession(Request request, String userId) {
        request.sessionId = openSession(userId);
        request.userId = userId;
    }

    /** Opens a session for the user as a login would, and returns its id. */
    public String openSession(String userId) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, userId);
        return sessionId;
    }

    public void closeSession(Request request) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(request.userId)) {
                sessions.remove(e.getKey());
            }
        }
    }

    /** Forgets every session, as a server restart would. */
    public void expireSessions() {
        sessions.clear();
    }

    public BackendStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int rest = path.indexOf("/rest/");
            String key = rest >= 0 ? path.substring(rest + 6) : path.substring(path.indexOf('/', 1) + 1);
            Binding binding = routes.get(key);
            if (binding == null) {
                // A picture it holds, uploads included; a thumbnail (name-width-height.jpg) gets
                // the whole picture, which the app scales to its view.
                byte[] picture = key.startsWith("upload/")
                        ? store.files.get(key.replaceFirst("-\\d+-\\d+\\.jpg$", ".jpg")) : null;
                if (picture != null) {
                    send(exchange, 200, "image/jpeg", picture);
                    return;
                }
                send(exchange, 404, "text/plain", ("No route: " + key).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(exchange.getRequestMethod());
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            readBody(exchange, request);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        request.userId = sessions.get(kv[1]);
                    }
                }
            }
            if (binding.needsSession && request.userId == null) {
                send(exchange, 599, "text/plain", "Session needed".getBytes(StandardCharsets.UTF_8));
                return;
            }

            JsonObject reply = new JsonObject();
            Object data;
            try {
                synchronized (store) {
                    data = binding.route.handle(request);
                }
            } catch (Failure failure) {
                reply.addProperty("success", false);
                reply.addProperty("msg", failure.getMessage());
                reply.addProperty("total", 0);
                reply.addProperty("errorCode", "1");
                reply.add("data", null);
                send(exchange, 200, "application/json;charset=UTF-8", REPLY.toJson(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (data instanceof Raw) {
                send(exchange, 200, ((Raw) data).contentType, ((Raw) data).bytes);
                return;
            }
            if (request.sessionId != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + request.sessionId + "; Path=/");
            }
            int total = 0;
            if (data instanceof Page) {
                total = ((Page) data).total;
                data = ((Page) data).items;
            }
            JsonElement json = GSON.toJsonTree(data);
            synchronized (store) {
                eachObject(json, object -> {
                    MessageRoutes.addOriginal(store, object);
                    SocialRoutes.fillPeople(store, object, request.userId);
                });
            }
            if (json.isJsonArray() && total == 0) {
                total = json.getAsJsonArray().size();
            }
            reply.addProperty("success", true);
            reply.addProperty("msg", "");
            reply.addProperty("total", total);
            reply.addProperty("errorCode", "0");
            reply.add("data", json);
            send(exchange, 200, "application/json;charset=UTF-8", REPLY.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Hands each object of the reply to the visitor, then walks its fields, the ones it added included. */
    private static void eachObject(JsonElement json, Consumer<JsonObject> visitor) {
        if (json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                eachObject(item, visitor);
            }
        } else if (json.isJsonObject()) {
            visitor.accept(json.getAsJsonObject());
            for (Map.Entry<String, JsonElement> field : json.getAsJsonObject().entrySet()) {
                eachObject(field.getValue(), visitor);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), request);
        }
    }

    /** Splits a multipart body on its boundary; each part is a field or, with a filename, a file. */
    private static void parseMultipart(byte[] body, byte[] delimiter, Request request) {
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int next = indexOf(body, delimiter, partStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                request.files.put(name, data);
            } else if (name != null) {
                request.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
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
        int start = at + key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BackendStub().start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }
}
