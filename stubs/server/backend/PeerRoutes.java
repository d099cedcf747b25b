// Stand-in for the backend's peer and contact endpoints (/userContractsRelation/*, /userContracts/*): peers are the registered users, contacts the friend requests that users sent and answered.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Peers are the registered users with a name, filtered by identity, by the city of their store and
 * by the categories their store sells (the store's saved "storeCategorys", as ShopRoutes reads
 * them). A friend request is kept from its sender to its receiver with the message and its state
 * (0 waiting, 2 refused, 3 agreed); two users are contacts once one agreed to the other's request.
 * The "dealStatus" of a user is seen from the asking user: 3 contacts, 0 the user asks me,
 * 2 the user refused me, -1 none of these.
 */
public class PeerRoutes {

    private static final Map<BackendServer, PeerRoutes> INSTANCES = new WeakHashMap<>();

    /** The identities by number, as the app names them (ShopTypeConstant). */
    static final String[] IDENTITY_NAMES = {"快修店", "经销商", "维修厂", "4S店", "代理商", "配件厂"};

    /** Friend requests, oldest first: fromUid, toUid, msg, status, seen (by the receiver), time. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final BackendServer s;

    private PeerRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized PeerRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        PeerRoutes r = new PeerRoutes(s);
        synchronized (PeerRoutes.class) {
            INSTANCES.put(s, r);
        }
        s.route("/userContractsRelation/getUserContracts", r::peers);
        s.route("/userContractsRelation/getAllUserCityList", r::cities);
        s.route("/userContractsRelation/getAllCategoryList", r::categories);
        s.route("/userContractsRelation/getMyUserContracts", r::contacts);
        s.route("/userContractsRelation/getMyUserNewContractsList", r::newContacts);
        s.route("/userContractsRelation/addFriends", r::addFriend);
        s.route("/userContractsRelation/dealContractsStatus", r::deal);
        s.route("/userContractsRelation/getUserContractsDetail", r::detail);
        s.route("/userContracts/getUserContractsDetail", r::detail);
    }

    private ShopRoutes shops() {
        return ShopRoutes.of(s);
    }

    // ---------------------------------------------------------------- requests

    /** The latest request from one user to the other, or null. */
    public JSONObject request(long fromUid, long toUid) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                JSONObject r = requests.get(i);
                if (r.optLong("fromUid") == fromUid && r.optLong("toUid") == toUid) {
                    return r;
                }
            }
        }
        return null;
    }

    private static int status(JSONObject request) {
        return request == null ? -1 : request.optInt("status");
    }

    public boolean areContacts(long a, long b) {
        return status(request(a, b)) == 3 || status(request(b, a)) == 3;
    }

    /** The other user as the viewer sees their relation. */
    private int dealStatus(long viewer, long other) {
        if (areContacts(viewer, other)) {
            return 3;
        }
        if (status(request(other, viewer)) == 0) {
            return 0;
        }
        return status(request(viewer, other)) == 2 ? 2 : -1;
    }

    /** The user's contacts, in the order they became contacts. */
    private List<JSONObject> contactsOf(long uid) {
        Map<Long, JSONObject> found = new LinkedHashMap<>();
        synchronized (requests) {
            for (JSONObject r : requests) {
                if (r.optInt("status") == 3) {
                    long other = r.optLong("fromUid") == uid ? r.optLong("toUid") : r.optLong("toUid") == uid ? r.optLong("fromUid") : 0;
                    if (other != 0 && s.users.containsKey(other)) {
                        found.put(other, s.users.get(other));
                    }
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /** The requests to the user, newest first. */
    private List<JSONObject> requestsTo(long uid) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (requests) {
            for (JSONObject r : requests) {
                if (r.optLong("toUid") == uid) {
                    found.add(0, r);
                }
            }
        }
        return found;
    }

    Object addFriend(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        long me = c.uid();
        long friend = c.getLong("friendUid", 0);
        if (friend == me || !s.users.containsKey(friend)) {
            return BackendServer.fail(100002, "用户不存在");
        }
        if (areContacts(me, friend)) {
            return BackendServer.fail(100003, "你们已经是好友");
        }
        JSONObject r = request(me, friend);
        if (r == null || r.optInt("status") != 0) {
            r = new JSONObject().put("fromUid", me).put("toUid", friend);
            requests.add(r);
        }
        r.put("msg", c.get("msg", "")).put("status", 0).put("seen", false).put("time", System.currentTimeMillis());
        return BackendServer.ok(null);
    }

    Object deal(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        int dealStatus = c.getInt("dealStatus", 0);
        JSONObject r = request(c.getLong("userID", 0), c.uid());
        if (r == null || r.optInt("status") != 0) {
            return BackendServer.fail(100002, "好友申请不存在");
        }
        if (dealStatus != 2 && dealStatus != 3) {
            return BackendServer.fail(100002, "参数错误");
        }
        r.put("status", dealStatus).put("seen", true);
        return BackendServer.ok(null);
    }

    // ---------------------------------------------------------------- lists

    /** A user as the user rows and the detail read one (UserBean), seen from the viewer. */
    private JSONObject userJson(JSONObject u, long viewer) throws Exception {
        long uid = u.optLong("userID");
        JSONObject store = shops().storeOf(u);
        int areaId = store.optInt("areaID");
        int identity = u.optInt("identity", -1);
        StringBuilder categoryName = new StringBuilder();
        JSONArray cats = shops().categories(store);
        for (int i = 0; i < cats.length(); i++) {
            categoryName.append(i == 0 ? "" : "、").append(cats.getJSONObject(i).optString("categoryTitle"));
        }
        JSONArray products = new JSONArray();
        for (JSONObject p : shops().onSale(store.optLong("storeID"))) {
            if (products.length() < 3) {
                products.put(shops().listItem(p));
            }
        }
        int bids = 0;
        HallRoutes hall = HallRoutes.of(s);
        synchronized (hall.bids) {
            for (JSONObject b : hall.bids.values()) {
                bids += b.optLong("userID") == uid ? 1 : 0;
            }
        }
        int dealStatus = dealStatus(viewer, uid);
        JSONObject json = new JSONObject().put("userID", uid).put("name", u.optString("name"))
                .put("avatar", u.optString("avatar")).put("identity", identity)
                .put("identityName", identity >= 0 && identity < IDENTITY_NAMES.length ? IDENTITY_NAMES[identity] : "")
                .put("storeID", store.optLong("storeID")).put("storeTitle", store.optString("storeTitle"))
                .put("areaID", areaId).put("areaName", areaName(areaId)).put("address", store.optString("address"))
                .put("categoryName", categoryName.toString()).put("products", products)
                .put("purchaseNum", PurchaseRoutes.of(s).groupsOf(uid).size()).put("bidNum", bids)
                .put("dealStatus", dealStatus)
                .put("store", new JSONObject().put("logo", u.optString("avatar")).put("areaID", areaId)
                        .put("address", store.optString("address")));
        // The ways to reach the user are for contacts only.
        if (dealStatus == 3 || uid == viewer) {
            json.put("userAccount", u.optString("userAccount")).put("wxNo", u.optString("wechat"))
                    .put("qq", u.optString("qq")).put("email", u.optString("email"));
        }
        return json;
    }

    /** The city and district names of the area ("" when unknown). */
    private String areaName(int areaId) {
        JSONObject city = shops().cityOf(areaId);
        if (city == null) {
            return "";
        }
        JSONObject area = shops().areas.get(areaId);
        return city.optString("areaName") + (area == city ? "" : area.optString("areaName"));
    }

    /** Whether the identity is one the identity filter wants (-1 all, -2 repair shops, -3 parts sellers). */
    private static boolean identityWanted(int identity, int wanted) {
        switch (wanted) {
            case -1:
                return true;
            case -2:
                return identity == 0 || identity == 2 || identity == 3;
            case -3:
                return identity == 1 || identity == 4 || identity == 5;
            default:
                return identity == wanted;
        }
    }

    /** The category codes of the filter the app sends ([{categoryCode, categoryName}]); empty for none. */
    private static List<String> categoryCodes(String json) {
        List<String> codes = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                codes.add(a.getJSONObject(i).optString("categoryCode"));
            }
        } catch (Exception e) {
            // no filter sent
        }
        return codes;
    }

    private boolean sells(JSONObject u, List<String> categoryCodes) throws Exception {
        if (categoryCodes.isEmpty()) {
            return true;
        }
        JSONArray cats = shops().categories(shops().storeOf(u));
        for (int i = 0; i < cats.length(); i++) {
            if (categoryCodes.contains(cats.getJSONObject(i).optString("byjCode"))) {
                return true;
            }
        }
        return false;
    }

    /** The registered users with a name, in the order they registered. */
    private List<JSONObject> namedUsers() {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (!u.optString("name").isEmpty()) {
                users.add(u);
            }
        }
        users.sort((a, b) -> Long.compare(a.optLong("userID"), b.optLong("userID")));
        return users;
    }

    Object peers(BackendServer.Call c) throws Exception {
        int identity = c.getInt("identity", -1);
        int cityId = c.getInt("cityID", 0);
        List<String> codes = categoryCodes(c.get("categoryIndexs", ""));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : namedUsers()) {
            if (u.optLong("userID") != c.uid() && identityWanted(u.optInt("identity", -1), identity)
                    && shops().inArea(shops().storeOf(u).optInt("areaID"), cityId) && sells(u, codes)) {
                found.add(u);
            }
        }
        return BackendServer.ok(page(found, c, c.uid()));
    }

    Object cities(BackendServer.Call c) throws Exception {
        Map<Integer, String> cities = new LinkedHashMap<>();
        for (JSONObject u : namedUsers()) {
            JSONObject city = shops().cityOf(shops().storeOf(u).optInt("areaID"));
            if (city != null) {
                cities.put(city.optInt("areaID"), city.optString("areaName"));
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, String> e : cities.entrySet()) {
            out.put(new JSONObject().put("cityId", e.getKey()).put("cityName", e.getValue()).put("orderIndex", out.length()));
        }
        return BackendServer.ok(out);
    }

    Object categories(BackendServer.Call c) throws Exception {
        Map<String, String> found = new LinkedHashMap<>();
        for (JSONObject u : namedUsers()) {
            JSONArray cats = shops().categories(shops().storeOf(u));
            for (int i = 0; i < cats.length(); i++) {
                JSONObject cat = cats.getJSONObject(i);
                if (!cat.optString("byjCode").isEmpty()) {
                    found.put(cat.optString("byjCode"), cat.optString("categoryTitle"));
                }
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, String> e : found.entrySet()) {
            out.put(new JSONObject().put("categoryCode", e.getKey()).put("categoryName", e.getValue()).put("orderIndex", out.length()));
        }
        return BackendServer.ok(out);
    }

    /**
     * My contacts whose name or store title holds the text, with the requests to me that I have
     * not seen yet (their number and their senders' avatars), which the contacts screen shows
     * above its list.
     */
    Object contacts(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        String text = c.get("nameOrStoreTitle", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : contactsOf(c.uid())) {
            if (u.optString("name").contains(text) || shops().storeOf(u).optString("storeTitle").contains(text)) {
                found.add(u);
            }
        }
        JSONArray avatars = new JSONArray();
        for (JSONObject r : requestsTo(c.uid())) {
            JSONObject sender = s.users.get(r.optLong("fromUid"));
            if (r.optInt("status") == 0 && !r.optBoolean("seen") && sender != null) {
                avatars.put(sender.optString("avatar"));
            }
        }
        return BackendServer.ok(new JSONObject().put("list", page(found, c, c.uid()))
                .put("newContractsCount", avatars.length()).put("newContractsAvatars", avatars));
    }

    /** The requests to me, newest first, each its sender with the message; listing them marks them seen. */
    Object newContacts(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        List<JSONObject> found = requestsTo(c.uid());
        int pageNo = Math.max(1, c.getInt("page", 1));
        int size = Math.max(1, c.getInt("pageSize", 10));
        JSONArray out = new JSONArray();
        for (JSONObject r : found.subList(Math.min(found.size(), (pageNo - 1) * size), Math.min(found.size(), pageNo * size))) {
            JSONObject sender = s.users.get(r.optLong("fromUid"));
            if (sender != null) {
                out.put(userJson(sender, c.uid()).put("msg", r.optString("msg")).put("dealStatus", r.optInt("status")));
                r.put("seen", true);
            }
        }
        return BackendServer.ok(out);
    }

    Object detail(BackendServer.Call c) throws Exception {
        JSONObject u = s.users.get(c.getLong("userID", 0));
        if (u == null) {
            return BackendServer.fail(100002, "用户不存在");
        }
        return BackendServer.ok(userJson(u, c.uid()));
    }

    /** One page of the users, as the viewer sees them. */
    private JSONArray page(List<JSONObject> users, BackendServer.Call c, long viewer) throws Exception {
        int pageNo = Math.max(1, c.getInt("page", 1));
        int size = Math.max(1, c.getInt("pageSize", 10));
        JSONArray out = new JSONArray();
        for (JSONObject u : users.subList(Math.min(users.size(), (pageNo - 1) * size), Math.min(users.size(), pageNo * size))) {
            out.put(userJson(u, viewer));
        }
        return out;
    }
}
