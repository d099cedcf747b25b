// Stand-in for the backend's "me" endpoints: red envelopes, version check, login password, identity
// applications, feedback, evaluations, signed-provider check and share link.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State per user: red envelopes (status 1 unused, 2 used, 3 expired), the exchange codes each user has
 * used, draws granted by orders, identity applications, feedback and evaluations (status 1 to do, 2
 * done). Envelope templates, exchange codes, evaluation tags, the current version, the share text and
 * the signed providers are reference data under "me" in data.json. Other areas reach this state through
 * {@link #of(BackendServer)}: an order uses an envelope ({@link #useEnvelope}) and grants a draw
 * ({@link #grantDraw}); a finished deal adds an evaluation to do ({@link #addEvaluation}). The
 * dashboard counts the user's orders as buyer in OrderRoutes and shows the user record's "balance".
 */
public class MeRoutes {

    private static final Map<BackendServer, MeRoutes> INSTANCES = new WeakHashMap<>();

    /** Red envelopes per user id, in the order they were given. */
    public final Map<Long, List<JSONObject>> envelopes = new ConcurrentHashMap<>();
    /** Exchange codes used, as "userID:code". */
    public final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** Users who have been given the operation envelopes. */
    public final Set<Long> operationGiven = ConcurrentHashMap.newKeySet();
    /** Draw ids granted and not yet drawn, to the user ids they belong to. */
    public final Map<Long, Long> draws = new ConcurrentHashMap<>();
    /** Identity applications per user id (name, areaID, storeTitle, address, the four pictures). */
    public final Map<Long, JSONObject> applications = new ConcurrentHashMap<>();
    /** Feedback posted, each {feedID, userID, content, createDT}. */
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Evaluations per user id, in the shape EvaluationListBean reads. */
    public final Map<Long, List<JSONObject>> evaluations = new ConcurrentHashMap<>();

    private final BackendServer s;

    private MeRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized MeRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        MeRoutes m = new MeRoutes(s);
        synchronized (MeRoutes.class) {
            INSTANCES.put(s, m);
        }
        s.route("/redPackage/getMyInfoCount", m::myInfoCount);
        s.route("/redPackage/getMyRedPackage", m::myEnvelopes);
        s.route("/redPackage/getMyHistoryRedPackage", m::historyEnvelopes);
        s.route("/redPackage/getAvaliableList", m::availableEnvelopes);
        s.route("/redPackage/getAvaliableCount", m::availableCount);
        s.route("/redPackage/indexOperationRedPackage", m::operationEnvelopes);
        s.route("/redPackage/prizeDraw", m::prizeDraw);
        s.route("/redPackage/exchangeRedPackage", m::exchange);
        s.route("/common/versionCheck", m::versionCheck);
        s.route("/user/isExistPassword", m::isExistPassword);
        s.route("/user/checkORUpdatePassword", m::checkOrUpdatePassword);
        s.route("/identifyApply/saveIdentifyApply", m::saveIdentifyApply);
        s.route("/identifyApply/isIdentifyUser", m::isIdentifyUser);
        s.route("/feed/feedback", m::feedback);
        s.route("/evaluate/evaluateList", m::evaluateList);
        s.route("/evaluate/getEvaluateFlagMap", m::evaluateFlags);
        s.route("/evaluate/submitEvaluate", m::submitEvaluate);
        s.route("/store/checkIsPcLogin", m::checkIsPcLogin);
        s.route("/common/shareLink", m::shareLink);
    }

    private static JSONObject notLoggedIn() {
        return BackendServer.fail(100000, "请先登录");
    }

    private JSONObject ref() {
        return s.data.optJSONObject("me");
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
    }

    private List<JSONObject> envelopesOf(long uid) throws Exception {
        List<JSONObject> list = envelopes.get(uid);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<JSONObject>());
            envelopes.put(uid, list);
        }
        // An unused envelope past its end date counts as expired.
        String today = day(new Date());
        synchronized (list) {
            for (JSONObject e : list) {
                if (e.optInt("status") == 1 && e.optString("endDate").compareTo(today) < 0) {
                    e.put("status", 3);
                }
            }
        }
        return list;
    }

    /** Gives the user a new envelope made from the template of the activity; null for an unknown one. */
    public JSONObject giveEnvelope(long uid, int activityID, String redeemCode) throws Exception {
        JSONArray templates = ref().optJSONArray("envelopes");
        for (int i = 0; i < templates.length(); i++) {
            JSONObject t = templates.getJSONObject(i);
            if (t.getInt("activityID") == activityID) {
                return giveEnvelope(uid, t, redeemCode);
            }
        }
        return null;
    }

    private JSONObject giveEnvelope(long uid, JSONObject t, String redeemCode) throws Exception {
        JSONObject u = s.users.get(uid);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, t.optInt("validDays", 30));
        JSONObject e = new JSONObject(t.toString());
        e.remove("validDays");
        e.remove("operation");
        e.remove("prize");
        e.put("redPackageID", s.nextId());
        e.put("userID", uid);
        e.put("userAccount", u == null ? "" : u.optString("userAccount"));
        e.put("status", 1);
        e.put("startDate", day(new Date()));
        e.put("endDate", day(end.getTime()));
        e.put("createDT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        e.put("redeemCode", redeemCode == null ? "" : redeemCode);
        e.put("isRead", 0);
        envelopesOf(uid).add(e);
        return e;
    }

    /** Marks an unused envelope of the user used by an order of this amount; false when it can't be. */
    public boolean useEnvelope(long uid, long redPackageID, double orderMoney) throws Exception {
        for (JSONObject e : envelopesOf(uid)) {
            if (e.optLong("redPackageID") == redPackageID && e.optInt("status") == 1
                    && e.optDouble("criticalMoney", 0) <= orderMoney) {
                e.put("status", 2);
                return true;
            }
        }
        return false;
    }

    /** Grants the user one draw (after a paid order) and returns its id for /redPackage/prizeDraw. */
    public long grantDraw(long uid) {
        long id = s.nextId();
        draws.put(id, uid);
        return id;
    }

    /** Adds an evaluation to do for the user; its status is set to 1 and an evaluateID is given. */
    public JSONObject addEvaluation(long uid, JSONObject evaluation) throws Exception {
        evaluation.put("evaluateID", s.nextId());
        evaluation.put("userID", uid);
        evaluation.put("status", 1);
        if (!evaluation.has("createDT")) {
            evaluation.put("createDT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        }
        List<JSONObject> list = evaluations.get(uid);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<JSONObject>());
            evaluations.put(uid, list);
        }
        list.add(evaluation);
        return evaluation;
    }

    private List<JSONObject> withStatus(long uid, int... statuses) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : envelopesOf(uid)) {
            for (int st : statuses) {
                if (e.optInt("status") == st) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    private List<JSONObject> usable(long uid, double money) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : withStatus(uid, 1)) {
            if (e.optDouble("criticalMoney", 0) <= money) {
                out.add(e);
            }
        }
        return out;
    }

    private static JSONArray page(List<JSONObject> list, BackendServer.Call c) {
        int page = Math.max(1, c.getInt("page", 1));
        int size = Math.max(1, c.getInt("pageSize", 10));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            a.put(list.get(i));
        }
        return a;
    }

    Object myInfoCount(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        double amount = 0;
        for (JSONObject e : withStatus(c.uid(), 1)) {
            amount += e.optDouble("money", 0);
        }
        int orders = 0;
        OrderRoutes orderRoutes = OrderRoutes.of(s);
        if (orderRoutes != null) {
            synchronized (orderRoutes.orders) {
                for (OrderRoutes.Order o : orderRoutes.orders.values()) {
                    if (o.buyerID == c.uid()) {
                        orders++;
                    }
                }
            }
        }
        // The wallet balance is the one the wallet endpoints keep in the ledger.
        return BackendServer.ok(new JSONObject().put("balanceCount", Ledger.of(s).balance(c.uid()))
                .put("orderCount", orders).put("redPackageAmount", amount));
    }

    Object myEnvelopes(BackendServer.Call c) throws Exception {
        return c.user == null ? notLoggedIn() : BackendServer.ok(page(withStatus(c.uid(), 1), c));
    }

    Object historyEnvelopes(BackendServer.Call c) throws Exception {
        return c.user == null ? notLoggedIn() : BackendServer.ok(page(withStatus(c.uid(), 2, 3), c));
    }

    Object availableEnvelopes(BackendServer.Call c) throws Exception {
        return c.user == null ? notLoggedIn() : BackendServer.ok(page(usable(c.uid(), c.getDouble("money", 0)), c));
    }

    Object availableCount(BackendServer.Call c) throws Exception {
        return c.user == null ? notLoggedIn() : BackendServer.ok(usable(c.uid(), c.getDouble("money", 0)).size());
    }

    /** The operation envelopes are given once to each user; later calls find nothing new. */
    Object operationEnvelopes(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONArray given = new JSONArray();
        if (operationGiven.add(c.uid())) {
            JSONArray templates = ref().optJSONArray("envelopes");
            for (int i = 0; i < templates.length(); i++) {
                if (templates.getJSONObject(i).optBoolean("operation")) {
                    given.put(giveEnvelope(c.uid(), templates.getJSONObject(i), null));
                }
            }
        }
        return BackendServer.ok(given);
    }

    /** Draws from the prize templates: the first of three is won, the other two are shown as missed. */
    Object prizeDraw(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        long id = c.getLong("redPackageID", 0);
        Long owner = draws.get(id);
        if (owner == null || owner != c.uid()) {
            return BackendServer.fail(1, "没有可抽取的红包");
        }
        draws.remove(id);
        List<JSONObject> prizes = new ArrayList<>();
        JSONArray templates = ref().optJSONArray("envelopes");
        for (int i = 0; i < templates.length(); i++) {
            if (templates.getJSONObject(i).optBoolean("prize")) {
                prizes.add(templates.getJSONObject(i));
            }
        }
        // The prize won turns with the draw id, so draws in a row don't always give the same one.
        Collections.rotate(prizes, (int) (id % prizes.size()));
        JSONArray out = new JSONArray();
        out.put(giveEnvelope(c.uid(), prizes.get(0), null));
        for (int i = 1; i < 3; i++) {
            JSONObject missed = new JSONObject(prizes.get(i % prizes.size()).toString());
            missed.remove("validDays");
            missed.remove("prize");
            missed.put("status", 0);
            out.put(missed);
        }
        return BackendServer.ok(out);
    }

    Object exchange(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        String code = c.get("redeemCode", "").trim();
        JSONArray codes = ref().optJSONArray("exchangeCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject entry = codes.getJSONObject(i);
            if (entry.getString("code").equalsIgnoreCase(code)) {
                if (!usedCodes.add(c.uid() + ":" + entry.getString("code"))) {
                    return BackendServer.ok(new JSONObject().put("success", -1).put("msg", "该兑换码已兑换过"));
                }
                JSONObject e = giveEnvelope(c.uid(), entry.getInt("activityID"), entry.getString("code"));
                return BackendServer.ok(new JSONObject().put("success", 1).put("msg", "").put("redPackageID", e.getLong("redPackageID")));
            }
        }
        return BackendServer.ok(new JSONObject().put("success", -1).put("msg", "兑换码无效"));
    }

    /** The current release; the app compares its own version with it. */
    Object versionCheck(BackendServer.Call c) throws Exception {
        JSONObject v = new JSONObject(ref().getJSONObject("version").toString());
        for (String key : new String[]{"downUrl", "forceDownUrl"}) {
            if (v.optString(key).startsWith("/")) {
                v.put(key, s.url() + v.getString(key));
            }
        }
        return BackendServer.ok(v);
    }

    Object isExistPassword(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(new JSONObject().put("count", c.user.optString("password").isEmpty() ? 0 : 1));
    }

    /** With newPassword empty this checks password ("macth" 1 or 0); otherwise it sets newPassword. */
    Object checkOrUpdatePassword(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        String newPassword = c.get("newPassword", "");
        if (newPassword.isEmpty()) {
            boolean match = !c.user.optString("password").isEmpty() && c.user.optString("password").equals(c.get("password"));
            return BackendServer.ok(new JSONObject().put("macth", match ? 1 : 0));
        }
        if (newPassword.length() < 6 || newPassword.length() > 32) {
            return BackendServer.fail(100004, "密码长度为6-32位");
        }
        c.user.put("password", newPassword);
        return BackendServer.ok(new JSONObject().put("macth", 1));
    }

    Object saveIdentifyApply(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        int status = c.user.optInt("applyStatus");
        if (status == 1 || status == 3) {
            return BackendServer.fail(1, status == 1 ? "认证审核中" : "已认证");
        }
        JSONObject apply = new JSONObject();
        for (String key : new String[]{"name", "areaID", "storeTitle", "address", "storePic", "identityHandPic", "identityFacePic", "licencePic"}) {
            if (c.get(key, "").isEmpty()) {
                return BackendServer.fail(1, "认证资料不完整");
            }
            apply.put(key, c.get(key));
        }
        apply.put("applyID", s.nextId());
        applications.put(c.uid(), apply);
        c.user.put("applyStatus", 1);
        return BackendServer.ok(apply.getLong("applyID"));
    }

    Object isIdentifyUser(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(new JSONObject().put("isIdentifyUser", c.user.optInt("applyStatus")));
    }

    Object feedback(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        String content = c.get("content", "").trim();
        if (content.isEmpty()) {
            return BackendServer.fail(1, "请输入反馈内容");
        }
        JSONObject f = new JSONObject().put("feedID", s.nextId()).put("userID", c.uid()).put("content", content)
                .put("createDT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        feedback.add(f);
        return BackendServer.ok(f.getLong("feedID"));
    }

    Object evaluateList(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        List<JSONObject> list = evaluations.get(c.uid());
        return BackendServer.ok(page(list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list), c));
    }

    Object evaluateFlags(BackendServer.Call c) throws Exception {
        return BackendServer.ok(ref().getJSONArray("evaluateFlags"));
    }

    /** Completes the user's evaluation to do of this bid and type with the degree, tag and text sent. */
    Object submitEvaluate(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        int degree = c.getInt("degree", 0);
        if (degree < 1 || degree > 5) {
            return BackendServer.fail(1, "请选择评分");
        }
        List<JSONObject> list = evaluations.get(c.uid());
        if (list != null) {
            synchronized (list) {
                for (JSONObject e : list) {
                    JSONObject bid = e.optJSONObject("userbid");
                    if (bid != null && String.valueOf(bid.optLong("userBidId")).equals(c.get("userBidId"))
                            && String.valueOf(e.optInt("evaluateType")).equals(c.get("evaluateType"))) {
                        if (e.optInt("status") == 2) {
                            return BackendServer.fail(1, "已评价");
                        }
                        e.put("status", 2).put("degree", degree).put("evaluateFlag", c.getInt("evaluateFlag", 0))
                                .put("otherEvaluate", c.get("otherEvaluate", ""));
                        return BackendServer.ok(e.getLong("evaluateID"));
                    }
                }
            }
        }
        return BackendServer.fail(1, "没有可评价的交易");
    }

    /** code 1: the user's account is a signed provider (reference data), whose store fields are locked. */
    Object checkIsPcLogin(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONArray signed = ref().getJSONArray("signedProviders");
        int code = 0;
        for (int i = 0; i < signed.length(); i++) {
            if (signed.getString(i).equals(c.user.optString("userAccount"))) {
                code = 1;
            }
        }
        return BackendServer.ok(new JSONObject().put("code", code));
    }

    /** The share text, with a link to the share page that carries the sharing user's id. */
    Object shareLink(BackendServer.Call c) throws Exception {
        JSONObject share = ref().getJSONObject("share");
        return BackendServer.ok(new JSONObject().put("url", s.url() + share.getString("path") + "?userID=" + c.uid())
                .put("shareTitle", share.getString("shareTitle")).put("shareContent", share.getString("shareContent")));
    }
}
