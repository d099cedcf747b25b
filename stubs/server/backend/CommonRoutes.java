// Stand-in for the backend's common endpoints of the start path (areas, hot cities, ad, push key and push socket, car database, upload prefix, hot brands, profile, page counters, filter words).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reference data comes from data.json ("areas", "common", "cars"). The push socket listens on
 * loopback: a client sends "<userID>_<key>" with a key from /common/getPushKey, then gets frames
 * that end in CR LF ("C" is a heartbeat, answered with the byte '2'; "A:..." and "B:..." carry
 * messages).
 */
public class CommonRoutes {

    private static final Map<BackendServer, CommonRoutes> INSTANCES = new WeakHashMap<>();

    /** Heartbeats are sent this often to every connected push client. */
    static final long HEARTBEAT_SECONDS = 30;

    private final BackendServer s;
    /** Push keys issued, to the user ids they were issued for. */
    private final Map<String, Long> pushKeys = new ConcurrentHashMap<>();
    /** Open push connections by user id. */
    private final Map<Long, Socket> pushClients = new ConcurrentHashMap<>();
    /** Heartbeat answers received, by user id. */
    private final Map<Long, AtomicInteger> heartbeatAnswers = new ConcurrentHashMap<>();
    /** Page-visit counters of /common/recordAPIRequest/N, by N. */
    public final Map<String, AtomicInteger> apiRequests = new ConcurrentHashMap<>();
    private final ServerSocket pushServer;
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "push heartbeat");
        t.setDaemon(true);
        return t;
    });

    private CommonRoutes(BackendServer s) throws IOException {
        this.s = s;
        pushServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptPushClients, "push accept");
        accept.setDaemon(true);
        accept.start();
        heartbeat.scheduleAtFixedRate(this::sendHeartbeats, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
        s.onStop(this::close);
    }

    public static synchronized CommonRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) throws IOException {
        CommonRoutes c = new CommonRoutes(s);
        synchronized (CommonRoutes.class) {
            INSTANCES.put(s, c);
        }
        s.route("/common/getAllArea", c::allAreas);
        s.route("/store/getHotCity", c::hotCities);
        s.route("/common/getAdvertPic", c::advertPic);
        s.route("/common/getPushKey", c::pushKey);
        s.route("/common/updateDatabase", c::databaseVersion);
        s.route("/common/getCarDatabase", c::carDatabase);
        s.route("/common/getQiNiuPrefix", c::uploadPrefix);
        s.route("/carModel/searchHotBrand", c::hotBrands);
        s.route("/user/getProfileAndStore", c::profile);
        s.routePrefix("/common/recordAPIRequest/", c::recordApiRequest);
        s.route("/sys/config.do", c::filterWords);
        s.route("/h5/purchaseCenter", c::purchaseCenterPage);
    }

    private JSONObject common() {
        return s.data.optJSONObject("common");
    }

    /** The area tree, or an empty list when the client's copy is as new as this one. */
    Object allAreas(BackendServer.Call c) throws Exception {
        long lastTime = common().getLong("areaLastTime");
        JSONArray areas = c.getLong("lastModifyTime", 0) < lastTime ? s.data.getJSONArray("areas") : new JSONArray();
        return BackendServer.ok(new JSONObject().put("lastTime", lastTime).put("allArea", areas));
    }

    Object hotCities(BackendServer.Call c) {
        return BackendServer.ok(common().optJSONArray("hotCities"));
    }

    Object advertPic(BackendServer.Call c) {
        return BackendServer.ok(s.url() + common().optString("advertPic"));
    }

    /** Where the upload route lets files be read back: the prefix of every uploaded key. */
    Object uploadPrefix(BackendServer.Call c) {
        return BackendServer.ok(s.url() + "/upload/");
    }

    Object pushKey(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        pushKeys.put(key, c.uid());
        return BackendServer.ok(new JSONObject().put("socketIP", "127.0.0.1")
                .put("socketPort", pushServer.getLocalPort()).put("key", key));
    }

    Object databaseVersion(BackendServer.Call c) throws Exception {
        return BackendServer.ok(new JSONObject().put("sqlVersion", s.data.getJSONObject("cars").getLong("sqlVersion")));
    }

    /**
     * A zip holding updatecar.sql: the car rows newer than the bundled database, as statements
     * that end in ";" (the app strips line breaks and splits at ";").
     */
    Object carDatabase(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return new BackendServer.Raw(401, "text/plain", "login first".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject cars = s.data.getJSONObject("cars");
        StringBuilder sql = new StringBuilder();
        appendRows(sql, "car_brand_new", cars.getJSONArray("brands"), "logoCode", "logoName", "logo");
        appendRows(sql, "car_series_new", cars.getJSONArray("series"),
                "seriesCode", "logoCode", "seriesName", "carModelId", "carModelName", "flag");
        appendRows(sql, "car_models_series", cars.getJSONArray("models"),
                "carModelId", "carModelName", "seriesCode", "carModelNameIndex", "carModelNameHead");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("updatecar.sql"));
            zip.write(sql.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new BackendServer.Raw(200, "application/zip", bytes.toByteArray());
    }

    private static void appendRows(StringBuilder sql, String table, JSONArray rows, String... columns) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (!row.has("version")) {
                continue; // already in the bundled database
            }
            sql.append("INSERT OR REPLACE INTO ").append(table).append(" (").append(String.join(", ", columns))
                    .append(") VALUES (");
            for (int j = 0; j < columns.length; j++) {
                sql.append(j == 0 ? "" : ", ").append('\'')
                        .append(row.optString(columns[j]).replace("'", "''").replace(";", ",")).append('\'');
            }
            sql.append(");\n");
        }
    }

    Object hotBrands(BackendServer.Call c) throws Exception {
        JSONArray brands = s.data.getJSONObject("cars").getJSONArray("brands");
        JSONArray hot = new JSONArray();
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            if (b.optBoolean("hot")) {
                hot.put(new JSONObject().put("logoCode", b.get("logoCode")).put("logoName", b.get("logoName")).put("brandName", b.get("logoName"))
                        .put("logo", b.optString("logo")));
            }
        }
        return BackendServer.ok(hot);
    }

    Object profile(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject profile = new JSONObject(c.user.toString());
        profile.remove("password");
        return BackendServer.ok(profile);
    }

    Object recordApiRequest(BackendServer.Call c) {
        String id = c.path.substring("/common/recordAPIRequest/".length());
        int count = apiRequests.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet();
        return BackendServer.ok(count);
    }

    /** The filter-word service's shape: {"Result":{"code":0,"data":{"lastTime":..,"filterWords":[..]}}}. */
    Object filterWords(BackendServer.Call c) throws Exception {
        if (!"getSysFilterWord".equals(c.get("method"))) {
            return null;
        }
        long lastTime = common().getLong("filterWordsLastTime");
        JSONArray words = c.getLong("lastTime", -1) < lastTime ? common().getJSONArray("filterWords") : new JSONArray();
        JSONObject data = new JSONObject().put("lastTime", lastTime).put("filterWords", words);
        return new JSONObject().put("Result", new JSONObject().put("code", 0).put("message", "").put("data", data));
    }

    /**
     * Tab 1's page: its links use the schemes PurchaseWebViewClient turns into screens (post a
     * purchase, the purchase helper, the group and low-price deals), then the hot brands.
     */
    Object purchaseCenterPage(BackendServer.Call c) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>采购中心</title></head><body>");
        if (c.user != null) {
            html.append("<p>").append(c.user.optString("name")).append("，您好</p>");
        }
        html.append("<p><a href=\"purchase:\">发布采购</a> <a href=\"helper:\">采购助手</a></p>")
                .append("<p><a href=\"liangfantuan:\">量贩团</a> <a href=\"tiantiantejia:\">天天特价</a></p><ul>");
        JSONArray brands = s.data.getJSONObject("cars").getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++) {
            if (brands.getJSONObject(i).optBoolean("hot")) {
                html.append("<li>").append(brands.getJSONObject(i).getString("logoName")).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        return new BackendServer.Raw(200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- push socket

    public boolean isPushConnected(long uid) {
        return pushClients.containsKey(uid);
    }

    public int heartbeatAnswers(long uid) {
        AtomicInteger n = heartbeatAnswers.get(uid);
        return n == null ? 0 : n.get();
    }

    /** Sends one frame (CR LF is added) to the user's push connection; false when it has none. */
    public boolean push(long uid, String frame) {
        Socket socket = pushClients.get(uid);
        if (socket == null) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write((frame + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            drop(uid, socket);
            return false;
        }
    }

    void sendHeartbeats() {
        for (Long uid : pushClients.keySet()) {
            push(uid, "C");
        }
    }

    private void acceptPushClients() {
        while (!pushServer.isClosed()) {
            try {
                final Socket socket = pushServer.accept();
                Thread t = new Thread(() -> servePushClient(socket), "push client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The handshake comes without a terminator, so it is what the first read brings. */
    private void servePushClient(Socket socket) {
        long uid = 0;
        try {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[256];
            int n = in.read(buf);
            String hello = n > 0 ? new String(buf, 0, n, StandardCharsets.UTF_8).trim() : "";
            int sep = hello.indexOf('_');
            Long issued = sep > 0 ? pushKeys.get(hello.substring(sep + 1)) : null;
            if (issued == null || !String.valueOf(issued).equals(hello.substring(0, sep))) {
                socket.close();
                return;
            }
            uid = issued;
            pushClients.put(uid, socket);
            for (int b; (b = in.read()) != -1; ) {
                if (b == '2') {
                    heartbeatAnswers.computeIfAbsent(uid, k -> new AtomicInteger()).incrementAndGet();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            drop(uid, socket);
        }
    }

    private void drop(long uid, Socket socket) {
        pushClients.remove(uid, socket);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void close() {
        heartbeat.shutdownNow();
        try {
            pushServer.close();
        } catch (IOException ignored) {
        }
        for (Map.Entry<Long, Socket> e : pushClients.entrySet()) {
            drop(e.getKey(), e.getValue());
        }
    }
}
