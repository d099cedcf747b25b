// Stand-in for the app's backend server: a small working replacement on 127.0.0.1, state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers each endpoint that the app calls in the shape its caller parses
 * ({"code":0,"data":...,"message":""}, code 0 is success). Routes are registered by the area classes
 * beside this one; state starts empty but for the reference data in data.json.
 */
public class BackendServer {

    /** A handler of one path. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One request: its path, form parameters, uploaded files and the user its token names. */
    public static class Call {
        public String path;
        public String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body;
        public JSONObject user;

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public long getLong(String name, long def) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public int getInt(String name, int def) {
            return (int) getLong(name, def);
        }

        public double getDouble(String name, double def) {
            try {
                return Double.parseDouble(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public long uid() {
            return user == null ? 0 : user.optLong("userID");
        }
    }

    /** A raw answer: bytes with a content type and status, for routes that don't answer JSON. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<>();
    /** The reference data that only a server has (areas, bid types, cancel reasons, ...). */
    public final JSONObject data;
    /** Users by id; each a JSON object of the profile fields that the app reads. */
    public final Map<Long, JSONObject> users = new ConcurrentHashMap<>();
    /** Session tokens to user ids. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** Every request seen, as "path?params", for tests to check what the app sent. */
    public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    private final java.util.List<Runnable> stopHooks = new java.util.concurrent.CopyOnWriteArrayList<>();

    public BackendServer() throws IOException {
        try {
            data = new JSONObject(readText(BackendServer.class.getResourceAsStream("/backend/data.json")));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        // Each area's routes; a line each.
        AccountRoutes.register(this);
        CommonRoutes.register(this);
        MeRoutes.register(this);
        ShopRoutes.register(this);
        UploadRoutes.register(this);
        OrderRoutes.register(this);
        OrderStateRoutes.register(this);
        PurchaseRoutes.register(this);
        HallRoutes.register(this);
        ChatRoutes.register(this);
        GroupRoutes.register(this);
        WalletRoutes.register(this);
        PeerRoutes.register(this);
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        for (Runnable r : stopHooks) {
            r.run();
        }
    }

    /** Runs when the server stops: routes that hold sockets or threads close them here. */
    public void onStop(Runnable r) {
        stopHooks.add(r);
    }

    /** The base URL that ApiServiceImpl.BASE_URL is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A route for every path that starts with the given prefix. */
    public void routePrefix(String prefix, Route r) {
        prefixRoutes.put(prefix, r);
    }

    /**
     * A registered user with a complete profile (the fields that User.updateProfile reads, and its
     * store), as the account routes keep them; "password" is what a login checks.
     */
    public JSONObject newUser(String phone, String password, String name, int identity) {
        long uid = nextId();
        try {
            JSONObject store = new JSONObject().put("storeID", nextId()).put("storeTitle", name).put("address", "")
                    .put("areaID", 0).put("storeCategorys", "");
            JSONObject u = new JSONObject().put("userID", uid).put("userAccount", phone).put("password", password)
                    .put("name", name).put("avatar", "").put("identity", identity).put("applyStatus", 0).put("qq", "")
                    .put("wechat", "").put("email", "").put("isPurchaseSupporter", 0).put("memberLevel", 0)
                    .put("hasPaymentPWD", false).put("store", store);
            users.put(uid, u);
            return u;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public static JSONObject ok(Object data) {
        return result(0, data, "");
    }

    public static JSONObject fail(int code, String message) {
        return result(code, null, message);
    }

    public static JSONObject result(int code, Object data, String message) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("data", data == null ? JSONObject.NULL : data);
            o.put("message", message);
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a token for the user and returns it. */
    public String login(long uid) {
        String token = "t" + uid + "x" + Long.toHexString(System.nanoTime());
        tokens.put(token, uid);
        return token;
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call();
        try {
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getPath();
            call.body = read(ex.getRequestBody());
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            String type = call.headers.get("content-type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(call, type.substring(type.indexOf("boundary=") + 9));
            } else if (call.body.length > 0 && "POST".equals(call.method) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseQuery(new String(call.body, StandardCharsets.UTF_8), call.params);
            }
            String token = call.params.get("token");
            if (token != null && tokens.containsKey(token)) {
                call.user = users.get(tokens.get(token));
            }
            log.add(call.path + "?" + call.params);
            // A session token that this server didn't issue, or has revoked, is refused as the
            // real server does (the app then logs out); upload tokens are the upload route's own.
            if (token != null && !token.isEmpty() && call.user == null && !call.path.startsWith("/upload")) {
                send(ex, 403, "text/plain", "token refused".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route r = routes.get(call.path);
            if (r == null) {
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (call.path.startsWith(e.getKey())) {
                        r = e.getValue();
                    }
                }
            }
            Object out;
            // One call at a time: the routes share the in-memory state and its JSON objects.
            synchronized (this) {
                out = r == null ? null : r.handle(call);
                out = out == null || out instanceof Raw ? out : out.toString();
            }
            if (out == null) {
                send(ex, 404, "text/plain", ("no route " + call.path).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Raw) {
                send(ex, ((Raw) out).status, ((Raw) out).type, ((Raw) out).bytes);
            } else {
                send(ex, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            ex.close(); // the client went away (e.g. its test ended)
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private static void parseMultipart(Call call, String boundary) {
        byte[] b = call.body;
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 <= b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, sep, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : next;
            byte[] value = java.util.Arrays.copyOfRange(b, headEnd + 4, end);
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                call.files.put(name, value);
            } else if (name != null) {
                call.params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static String readText(InputStream in) throws IOException {
        return new String(read(in), StandardCharsets.UTF_8);
    }

    /** A JSON array of the given objects. */
    public static JSONArray array(Iterable<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }
}
