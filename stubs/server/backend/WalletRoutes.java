// Stand-in for the backend's wallet endpoints: balance, trade records, pay password, withdrawal to Alipay, the Alipay account and the bank card types.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The balances and trade records are the server's {@link Ledger} (the order routes credit a seller
 * when a buyer confirms receipt); a withdrawal takes the amount out of it as a record in progress
 * (processStatus 4). Kept here per user: the pay password (six digits) and the Alipay account that
 * withdrawals go to (one per user, {guid, alipayid, account, name} as BankCardModel reads it). The
 * withdrawal tip and the bank card types are the reference data under "wallet" in data.json.
 */
public class WalletRoutes {

    /** processStatus of a withdrawal that the payment side hasn't finished yet. */
    public static final int WITHDRAW_IN_PROGRESS = 4;

    private static final Map<BackendServer, WalletRoutes> INSTANCES = new WeakHashMap<>();

    /** Pay passwords per user id. */
    public final Map<Long, String> payPasswords = new ConcurrentHashMap<>();
    /** The Alipay account per user id. */
    public final Map<Long, JSONObject> alipayAccounts = new ConcurrentHashMap<>();

    private final BackendServer s;

    private WalletRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized WalletRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        WalletRoutes w = new WalletRoutes(s);
        synchronized (WalletRoutes.class) {
            INSTANCES.put(s, w);
        }
        s.route("/user/isExistPayPassWord", w::isExistPayPassword);
        s.route("/user/setPayPassWord", w::setPayPassword);
        s.route("/user/verifyPayPassWord", w::verifyPayPassword);
        s.route("/userAccount/getBalance", w::balance);
        s.route("/userAccount/getTradingRecord", w::tradingRecord);
        s.route("/userAccount/doWithdrawCashMsg", w::withdrawCashMsg);
        s.route("/userAccount/doAliPayWithdrawCash", w::withdrawCash);
        s.route("/userAccount/getUserAlipayAccountInfo", w::alipayAccountInfo);
        s.route("/userAccount/saveUserAlipayAccountInfo", c -> w.saveAlipayAccount(c, false));
        s.route("/userAccount/updateUserAlipayAccountInfo", c -> w.saveAlipayAccount(c, true));
        s.route("/userBankcard/bankcardTypeList", w::bankcardTypes);
    }

    private static JSONObject notLoggedIn() {
        return BackendServer.fail(100000, "请先登录");
    }

    private JSONObject ref() {
        return s.data.optJSONObject("wallet");
    }

    Object isExistPayPassword(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(new JSONObject().put("exist", payPasswords.containsKey(c.uid()) ? 1 : 0));
    }

    Object setPayPassword(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        String password = c.get("paymentPWD", "");
        if (!password.matches("[0-9]{6}")) {
            return BackendServer.fail(1, "支付密码须为6位数字");
        }
        payPasswords.put(c.uid(), password);
        c.user.put("hasPaymentPWD", true);
        return BackendServer.ok(null);
    }

    Object verifyPayPassword(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        if (!c.get("paymentPWD", "").equals(payPasswords.get(c.uid()))) {
            return BackendServer.fail(1, "支付密码错误");
        }
        return BackendServer.ok(null);
    }

    /** data is the balance as a number. */
    Object balance(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(Ledger.of(s).balance(c.uid()));
    }

    /**
     * The user's records, newest first, a page at a time. The app groups them by day on the first
     * eight characters of createDT, so it is sent as yyyyMMddHHmmss.
     */
    Object tradingRecord(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        List<JSONObject> all = Ledger.of(s).records(c.uid());
        int pageSize = Math.max(1, c.getInt("pageSize", 20));
        int from = (Math.max(1, c.getInt("page", 1)) - 1) * pageSize;
        JSONArray page = new JSONArray();
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            JSONObject r = new JSONObject(all.get(i).toString());
            r.put("createDT", r.optString("createDT").replaceAll("[^0-9]", ""));
            page.put(r);
        }
        return BackendServer.ok(page);
    }

    /** The tip shown above the withdrawal form. */
    Object withdrawCashMsg(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(new JSONObject().put("tipMsg", ref().optString("withdrawTip")));
    }

    /**
     * Withdraws the amount to the user's Alipay account: refused without the right pay password, to
     * another account than the saved one, or for more than the balance.
     */
    Object withdrawCash(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        long uid = c.uid();
        if (!payPasswords.containsKey(uid)) {
            return BackendServer.fail(1, "请先设置支付密码");
        }
        if (!c.get("paymentPWD", "").equals(payPasswords.get(uid))) {
            return BackendServer.fail(1, "支付密码错误");
        }
        JSONObject account = alipayAccounts.get(uid);
        if (account == null || !account.optString("account").equals(c.get("account", ""))) {
            return BackendServer.fail(1, "提现账户不存在");
        }
        double amount = Math.round(c.getDouble("amount", 0) * 100) / 100.0;
        if (amount <= 0) {
            return BackendServer.fail(1, "提现金额必须大于0");
        }
        Ledger ledger = Ledger.of(s);
        synchronized (ledger) {
            if (amount > ledger.balance(uid)) {
                return BackendServer.fail(1, "余额不足");
            }
            ledger.add(uid, -amount, "TX" + s.nextId(), WITHDRAW_IN_PROGRESS, amount);
        }
        return BackendServer.ok(null);
    }

    /** data is the user's accounts: an array of none or one. */
    Object alipayAccountInfo(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        List<JSONObject> list = new ArrayList<>();
        JSONObject account = alipayAccounts.get(c.uid());
        if (account != null) {
            list.add(account);
        }
        return BackendServer.ok(BackendServer.array(list));
    }

    /** Saves the user's first account, or updates the one saved. */
    Object saveAlipayAccount(BackendServer.Call c, boolean update) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        String account = c.get("account", "").trim();
        String name = c.get("name", "").trim();
        if (account.isEmpty() || name.isEmpty()) {
            return BackendServer.fail(1, "请填写支付宝账号和姓名");
        }
        JSONObject saved = alipayAccounts.get(c.uid());
        if (update && saved == null) {
            return BackendServer.fail(1, "未查询到相关账户");
        }
        if (!update && saved != null) {
            return BackendServer.fail(1, "已绑定支付宝账户");
        }
        if (saved == null) {
            saved = new JSONObject().put("guid", s.nextId()).put("alipayid", s.nextId());
            alipayAccounts.put(c.uid(), saved);
        }
        saved.put("account", account).put("name", name);
        return BackendServer.ok(null);
    }

    /** The bank card types (guid, name) of the reference data. */
    Object bankcardTypes(BackendServer.Call c) throws Exception {
        return BackendServer.ok(ref().optJSONArray("bankcardTypes"));
    }
}
