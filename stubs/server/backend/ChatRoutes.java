// Stand-in for the backend's chat endpoints: peer profiles, the purchase helper (supporter) sessions,
// the talk permission and the one-key purchase and order cards that a supporter sends.
package backend;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.MessageService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A supporter is a server user with isPurchaseSupporter 1. The purchase centre's helper link gives
 * the caller a supporter and opens a session between them; while it is open the caller may talk to
 * that supporter (/purchaseBidGroup/sendMsgStatus), and it closes when the one-key purchase that
 * the supporter prepared is published. A supporter works through {@link #supporterSend},
 * {@link #prepareOneKeyPurchase} and {@link #sendOneKeyOrder}, which post cards into the user's
 * conversation through the chat service's server-side send, as custom messages: text with the
 * extras customMsgType and customMsgBody. Chat user names are the uids in decimal.
 */
public class ChatRoutes {

    private static final Map<BackendServer, ChatRoutes> INSTANCES = new WeakHashMap<>();

    public static final int BEGIN_ASK_RELEASE = 402;
    public static final int RELEASE_PURCHASE = 403;
    public static final int RELEASE_PURCHASE_FINISH = 404;
    public static final int ONE_STEP_ORDER = 401;

    /** Open helper sessions: user id to the supporter's id. */
    public final Map<Long, Long> sessions = new ConcurrentHashMap<>();
    /**
     * One-key purchases by id: {oneKeyPurchaseId, userID, operator, status (0 asked for, 1 prepared,
     * 2 published), carModelCode, carModelName, purchaseDesc, areaID, vinCode, detailList, pics,
     * groupNo once published}.
     */
    public final Map<Long, JSONObject> oneKeyPurchases = new ConcurrentHashMap<>();
    /** One-key orders by id, in the shape the chat's order card reads ({oneKeyOrderID, buyerUserID, supplierList, ...}). */
    public final Map<Long, JSONObject> oneKeyOrders = new ConcurrentHashMap<>();

    private final BackendServer s;

    private ChatRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized ChatRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        ChatRoutes c = new ChatRoutes(s);
        synchronized (ChatRoutes.class) {
            INSTANCES.put(s, c);
        }
        s.route("/user/getProfileByUserIDs", c::profiles);
        s.route("/friends/getProfileByUserIDs", c::profiles);
        s.route("/user/getProfileDetailByUserID", c::profileDetail);
        s.route("/chat/getCanSendMessagePurchaseSupporterUid", c::supporter);
        s.route("/purchaseBidGroup/sendMsgStatus", c::sendMsgStatus);
        s.route("/purchaseBidGroup/generateOneKeyPurchase", c::generateOneKeyPurchase);
        s.route("/purchaseBid/oneKeyPurchaseDetail", c::oneKeyPurchaseDetail);
        s.route("/purchaseBid/oneKeyDeployPurchaseList", c::oneKeyDeployPurchaseList);
        s.route("/newOrders/oneKeyOrderDetail", c::oneKeyOrderDetail);
    }

    /** The profile fields another user may see: the user's record without the password. */
    JSONObject publicProfile(JSONObject user) throws Exception {
        JSONObject p = new JSONObject(user.toString());
        p.remove("password");
        JSONObject store = p.optJSONObject("store");
        if (store != null && !p.has("company")) {
            p.put("company", store.optString("storeTitle"));
        }
        return p;
    }

    Object profiles(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONArray ids = new JSONArray(c.get("userIDs", "[]"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = s.users.get(ids.optLong(i));
            if (u != null) {
                found.put(publicProfile(u));
            }
        }
        return BackendServer.ok(found);
    }

    Object profileDetail(BackendServer.Call c) throws Exception {
        JSONObject u = s.users.get(c.getLong("userID", 0));
        if (u == null) {
            return BackendServer.fail(1, "用户不存在");
        }
        return BackendServer.ok(publicProfile(u));
    }

    /** The supporter with the fewest open sessions serves the caller; the session opens. */
    Object supporter(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        long chosen = 0;
        int load = Integer.MAX_VALUE;
        for (JSONObject u : s.users.values()) {
            if (u.optInt("isPurchaseSupporter") > 0 && u.optLong("userID") != c.uid()) {
                int n = 0;
                for (long supporter : sessions.values()) {
                    n += supporter == u.optLong("userID") ? 1 : 0;
                }
                if (n < load || (n == load && u.optLong("userID") < chosen)) {
                    chosen = u.optLong("userID");
                    load = n;
                }
            }
        }
        if (chosen == 0) {
            return BackendServer.fail(1, "暂无客服");
        }
        sessions.put(c.uid(), chosen);
        return BackendServer.ok(new JSONObject().put("purchaseSupporterUid", chosen));
    }

    /** canTalk 1 while the caller has an open session with that supporter (operator). */
    Object sendMsgStatus(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        Long supporter = sessions.get(c.uid());
        int canTalk = supporter != null && supporter == c.getLong("operator", 0) ? 1 : 0;
        return BackendServer.ok(new JSONObject().put("canTalk", canTalk));
    }

    /** The caller answers the supporter's offer (uid): a one-key purchase is opened for the supporter to prepare. */
    Object generateOneKeyPurchase(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        long supporter = c.getLong("uid", 0);
        JSONObject s2 = s.users.get(supporter);
        if (s2 == null || s2.optInt("isPurchaseSupporter") <= 0) {
            return BackendServer.fail(1, "客服不存在");
        }
        long id = s.nextId();
        oneKeyPurchases.put(id, new JSONObject().put("oneKeyPurchaseId", id).put("userID", c.uid())
                .put("operator", supporter).put("status", 0));
        sessions.put(c.uid(), supporter);
        return BackendServer.ok(new JSONObject().put("oneKeyPurchaseId", id));
    }

    Object oneKeyPurchaseDetail(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject p = oneKeyPurchases.get(c.getLong("onekeyPurchaseId", 0));
        if (p == null || p.optLong("userID") != c.uid() || p.optInt("status") < 1) {
            return BackendServer.fail(1, "求购单不存在");
        }
        return BackendServer.ok(p);
    }

    /**
     * Publishes the one-key purchase as the caller's purchase (PurchaseRoutes' store); the supporter
     * (operator) sends the finish card with the groupNo and the session closes. The answer is the groupNo.
     */
    Object oneKeyDeployPurchaseList(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject p = oneKeyPurchases.get(c.getLong("onekeyPurchaseId", 0));
        if (p == null || p.optLong("userID") != c.uid() || p.optInt("status") < 1) {
            return BackendServer.fail(1, "求购单不存在");
        }
        if (p.optInt("status") == 2) {
            return BackendServer.fail(2, "求购单已发布");
        }
        // The purchase is posted as any fast demand is, into the purchase store.
        JSONObject posted = (JSONObject) PurchaseRoutes.of(s).deployPurchaseList(c);
        if (posted.optInt("code") != 0) {
            return posted;
        }
        String groupNo = posted.getString("data");
        p.put("status", 2).put("groupNo", groupNo);
        long supporter = p.optLong("operator");
        sessions.remove(c.uid(), supporter);
        supporterSend(supporter, c.uid(), RELEASE_PURCHASE_FINISH, "您的求购单已发布成功，请留意商家报价",
                new JSONObject().put("groupNo", groupNo));
        return BackendServer.ok(groupNo);
    }

    Object oneKeyOrderDetail(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject order = oneKeyOrders.get(c.getLong("oneKeyOrderID", 0));
        if (order == null || order.optLong("buyerUserID") != c.uid()) {
            return BackendServer.fail(1, "订单不存在");
        }
        return BackendServer.ok(order);
    }

    // ---- what a supporter does (from the supporters' console, not from the app)

    /** Sends a custom message (card) from the supporter to the user; a body that is a Number stays one. */
    public void supporterSend(long supporter, long user, int type, String text, Object body) {
        TextContent content = new TextContent(text);
        content.setNumberExtra("customMsgType", type);
        if (body instanceof Number) {
            content.setNumberExtra("customMsgBody", (Number) body);
        } else if (body != null) {
            content.setStringExtra("customMsgBody", body.toString());
        }
        MessageService.sendAs(String.valueOf(supporter), String.valueOf(user), content);
    }

    /**
     * Fills in the one-key purchase that the user asked for (car model, parts as detailList
     * [{categoryName, categoryCode}], description, area) and sends the user the card to confirm it.
     */
    public void prepareOneKeyPurchase(long oneKeyPurchaseId, String carModelCode, String carModelName,
            JSONArray detailList, String purchaseDesc, int areaID) throws Exception {
        JSONObject p = oneKeyPurchases.get(oneKeyPurchaseId);
        p.put("carModelCode", carModelCode).put("carModelName", carModelName).put("detailList", detailList)
                .put("purchaseDesc", purchaseDesc).put("areaID", areaID).put("vinCode", "")
                .put("pics", new JSONArray()).put("status", 1);
        supporterSend(p.optLong("operator"), p.optLong("userID"), RELEASE_PURCHASE, "已为您整理好求购单，请确认发布",
                new JSONObject().put("oneKeyPurchaseId", String.valueOf(oneKeyPurchaseId))
                        .put("carModelName", carModelName).put("detailList", detailList));
    }

    /**
     * Puts together a one-key order for the user from sellers' bids (supplierList in the card's
     * shape) and sends the order card: the total in its text, the order id as its number body.
     */
    public long sendOneKeyOrder(long supporter, long user, JSONArray supplierList) throws Exception {
        long id = s.nextId();
        double total = 0;
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < supplierList.length(); i++) {
            JSONArray bids = supplierList.getJSONObject(i).getJSONArray("userBidPurchaseType");
            for (int j = 0; j < bids.length(); j++) {
                JSONObject bid = bids.getJSONObject(j);
                total += bid.optDouble("price") * bid.optInt("count");
                items.append(bid.optString("categoryTitle")).append(" x").append(bid.optInt("count")).append('\n');
            }
        }
        oneKeyOrders.put(id, new JSONObject().put("oneKeyOrderID", id).put("buyerUserID", user)
                .put("operator", supporter).put("alreadyUsed", 0).put("supplierList", supplierList));
        supporterSend(supporter, user, ONE_STEP_ORDER, "一键下单\n\n" + items + "合计 ￥" + total, id);
        return id;
    }
}
