// Stand-in for the backend's cart checkout, order and receipt-address endpoints: orders made from submitted carts, kept in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The order store: one {@link Order} per store of a submitted cart, with its items, amounts,
 * logistics, red envelope and status (1 wait pay, 2 wait delivery, 3 wait receipt, 4 finished; the
 * app's order tabs use these numbers). Receipt addresses are kept per user. Logistics companies are
 * the reference data under "orders" in data.json; a name the buyer types becomes the buyer's own
 * company (sourceTag 1). Payments go through the payment providers, which never call back here, so an
 * order submitted for online payment stays unpaid; a cash-on-delivery order is placed as it is.
 */
public class OrderRoutes {

    public static final int STATUS_WAIT_PAY = 1;
    public static final int STATUS_WAIT_DELIVERY = 2;
    public static final int STATUS_WAIT_RECEIPT = 3;
    public static final int STATUS_FINISHED = 4;

    /** Pay types: 1 Alipay, 2 WeChat, 3 UnionPay, 4 cash on delivery. */
    public static final int PAY_CASH_ON_DELIVERY = 4;

    private static final Map<BackendServer, OrderRoutes> INSTANCES = new WeakHashMap<>();

    /** One store's part of a submitted cart. */
    public static class Order {
        public long orderID;
        public String orderCode;
        public String orderDT;
        public long buyerID;
        /** The seller: the user whose store this is (0 when no user has it). */
        public long sellerID;
        public long storeID;
        /** 0 for a cart order; the chat's one-key purchase id otherwise. */
        public long oneKeyOrderID;
        /** The submitted items: productID or userBidID, qPrice, originalPrice, quantity, productTitle, productDesc, remark, payType. */
        public final List<JSONObject> items = new ArrayList<>();
        /** Sum of price × quantity (cash on delivery pays the original price of a quote). */
        public double productAmount;
        public long redPackageID;
        public double redPackageDiscount;
        /** productAmount less the red envelope. */
        public double actualPayment;
        public int payType;
        public int status;
        public long logisticID;
        public String logisticName;
        /** A copy of the receipt address as it was when the order was made. */
        public JSONObject recepient;
        public String memo;
        /** The payment started and not yet answered (payParams handed out). */
        public boolean payPending;
        /** Payments the buyer cancelled. */
        public int payCancels;
    }

    /** Orders by id, in the order they were made. */
    public final Map<Long, Order> orders = Collections.synchronizedMap(new LinkedHashMap<Long, Order>());
    /** Receipt addresses per user id: recepientID, userID, name, mobile, areaID, detailAdd (also as detail). */
    public final Map<Long, List<JSONObject>> recepients = new ConcurrentHashMap<>();
    /** Logistics companies that buyers typed in, by id: logisticID, logisticName, sourceTag 1, createrID. */
    public final Map<Long, JSONObject> customLogistics = new ConcurrentHashMap<>();

    private final BackendServer s;

    private OrderRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized OrderRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        OrderRoutes o = new OrderRoutes(s);
        synchronized (OrderRoutes.class) {
            INSTANCES.put(s, o);
        }
        s.route("/user/isHdfk", o::isHdfk);
        s.route("/user/getRecepients", o::getRecepients);
        s.route("/user/saveRecepient", o::saveRecepient);
        s.route("/user/updateRecepient", o::updateRecepient);
        s.route("/newOrders/getLastLogisticInfoByAreaID", o::lastLogistic);
        s.route("/newOrders/getConfirmOrderLogisticList", o::logisticList);
        s.route("/newOrders/vaildBidInfo", o::validateItems);
        s.route("/newOrders/submitAndPayOrder", o::submit);
        s.route("/newOrders/confirmOneKeyOrder", o::submit);
        s.route("/newOrders/doNoPayOrder", o::payOrder);
        s.route("/newOrders/cancelOrderPay", o::cancelPay);
    }

    private static JSONObject notLoggedIn() {
        return BackendServer.fail(100000, "请先登录");
    }

    private JSONObject reference() {
        return s.data.optJSONObject("orders");
    }

    /** The orders of the user as buyer, in the order they were made. */
    public List<Order> ordersOfBuyer(long uid) {
        List<Order> list = new ArrayList<>();
        synchronized (orders) {
            for (Order o : orders.values()) {
                if (o.buyerID == uid) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    public List<JSONObject> recepientsOf(long uid) {
        List<JSONObject> list = recepients.get(uid);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<JSONObject>());
            List<JSONObject> had = recepients.putIfAbsent(uid, list);
            if (had != null) {
                list = had;
            }
        }
        return list;
    }

    private JSONObject recepient(long uid, long recepientID) {
        for (JSONObject r : recepientsOf(uid)) {
            if (r.optLong("recepientID") == recepientID) {
                return r;
            }
        }
        return null;
    }

    /**
     * 1: cash on delivery is open to the user, to buy with it and for the user's store to take it,
     * unless the user's record says otherwise ("isHdfk").
     */
    int cashOnDelivery(JSONObject user) {
        return user.optInt("isHdfk", reference().optInt("isHdfk", 0));
    }

    Object isHdfk(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(new JSONObject().put("isHdfk", cashOnDelivery(c.user)));
    }

    Object getRecepients(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(BackendServer.array(new ArrayList<>(recepientsOf(c.uid()))));
    }

    /** Fills name, mobile, areaID and detailAdd from the request; null when one is missing. */
    private String fillRecepient(BackendServer.Call c, JSONObject r) throws Exception {
        String name = c.get("name", "").trim();
        String mobile = c.get("mobile", "").trim();
        int areaID = c.getInt("areaID", 0);
        String detail = c.get("detailAdd", "").trim();
        if (name.isEmpty()) {
            return "收货人不能为空";
        }
        if (mobile.isEmpty()) {
            return "手机号不能为空";
        }
        if (areaID <= 0) {
            return "请选择所在地区";
        }
        if (detail.isEmpty()) {
            return "地址不能为空";
        }
        r.put("name", name).put("mobile", mobile).put("areaID", areaID).put("detailAdd", detail).put("detail", detail);
        return null;
    }

    Object saveRecepient(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONObject r = new JSONObject().put("recepientID", s.nextId()).put("userID", c.uid());
        String error = fillRecepient(c, r);
        if (error != null) {
            return BackendServer.fail(1, error);
        }
        recepientsOf(c.uid()).add(r);
        return BackendServer.ok(r);
    }

    Object updateRecepient(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONObject r = recepient(c.uid(), c.getLong("recepientID", 0));
        if (r == null) {
            return BackendServer.fail(1, "收货地址不存在");
        }
        JSONObject changed = new JSONObject(r.toString());
        String error = fillRecepient(c, changed);
        if (error != null) {
            return BackendServer.fail(1, error);
        }
        for (String key : new String[]{"name", "mobile", "areaID", "detailAdd", "detail"}) {
            r.put(key, changed.get(key));
        }
        return BackendServer.ok(r);
    }

    /** A company of the reference list or one a buyer typed in; null when there is none. */
    private JSONObject logistic(long logisticID) {
        JSONArray list = reference().optJSONArray("logistics");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optLong("logisticID") == logisticID) {
                return list.optJSONObject(i);
            }
        }
        return customLogistics.get(logisticID);
    }

    /** The logistics of the user's last order to that area; logisticID 0 when there is none. */
    Object lastLogistic(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        int areaID = c.getInt("areaID", 0);
        JSONObject last = new JSONObject().put("logisticID", 0).put("logisticName", "").put("sourceTag", 0);
        for (Order o : ordersOfBuyer(c.uid())) {
            JSONObject company = logistic(o.logisticID);
            if (o.recepient.optInt("areaID") == areaID && company != null) {
                last = new JSONObject().put("logisticID", o.logisticID).put("logisticName", company.optString("logisticName"))
                        .put("sourceTag", company.optInt("sourceTag", 0));
            }
        }
        return BackendServer.ok(last);
    }

    /** The reference companies, the custom choice (logisticID 0) among them. */
    Object logisticList(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONArray list = new JSONArray();
        JSONArray companies = reference().optJSONArray("logistics");
        for (int i = 0; companies != null && i < companies.length(); i++) {
            list.put(new JSONObject(companies.getJSONObject(i).toString()).put("areaID", c.getInt("areaID", 0)));
        }
        return BackendServer.ok(list);
    }

    /** Null when the items of orderArr can be ordered, else why not. */
    private String checkItems(JSONArray items) {
        if (items == null || items.length() == 0) {
            return "请选择商品";
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || (item.optLong("productID") <= 0 && item.optLong("userBidID") <= 0) || item.optLong("storeID") <= 0) {
                return "商品信息有误";
            }
            if (item.optInt("quantity") <= 0) {
                return "商品数量不能少于1件";
            }
            if (item.optDouble("qPrice", -1) < 0) {
                return "商品价格有误";
            }
        }
        return null;
    }

    private static JSONArray parseItems(String orderArr) {
        try {
            return new JSONArray(orderArr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks the items as checkItems does, then each shop product against the shop: one that is gone
     * or whose price changed since it was put in the cart answers 300004, and the app closes the
     * confirmation for the buyer to look again.
     */
    Object validateItems(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONArray items = parseItems(c.get("orderArr", ""));
        String error = checkItems(items);
        if (error != null) {
            return BackendServer.fail(1, error);
        }
        ShopRoutes shop = ShopRoutes.of(s);
        for (int i = 0; shop != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optLong("userBidID") > 0) {
                continue;
            }
            JSONObject product = shop.products.get(item.optLong("productID"));
            if (product == null) {
                return BackendServer.fail(300004, "商品已下架");
            }
            if (Math.abs(product.optDouble("price") - item.optDouble("qPrice")) > 0.001) {
                return BackendServer.fail(300004, "商品价格已更新");
            }
        }
        return BackendServer.ok(true);
    }

    /** The price an item is charged: cash on delivery pays the original price of a discounted quote. */
    private static double price(JSONObject item) {
        double original = item.optDouble("originalPrice", 0);
        if (item.optInt("payType") == PAY_CASH_ON_DELIVERY && item.optLong("userBidID") > 0 && original > 0) {
            return original;
        }
        return item.optDouble("qPrice", 0);
    }

    private long sellerOf(long storeID) {
        for (JSONObject u : s.users.values()) {
            JSONObject store = u.optJSONObject("store");
            if (store != null && store.optLong("storeID") == storeID) {
                return u.optLong("userID");
            }
        }
        return 0;
    }

    /**
     * Makes one order per store from orderArr. A red envelope (redPackageID) must be the buyer's and
     * unused; its money comes off the first order. Items paid online leave their orders waiting for
     * payment, with the parameters for the chosen provider; cash-on-delivery orders wait for delivery.
     */
    Object submit(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONArray items = parseItems(c.get("orderArr", ""));
        String error = checkItems(items);
        if (error != null) {
            return BackendServer.fail(1, error);
        }
        JSONObject address = recepient(c.uid(), c.getLong("recepientID", 0));
        if (address == null) {
            return BackendServer.fail(1, "请填写收货信息");
        }
        long logisticID = c.getLong("logisticID", 0);
        String logisticName = c.get("logisticName", "").trim();
        if (logisticID > 0 ? logistic(logisticID) == null : logisticName.isEmpty()) {
            return BackendServer.fail(1, "请选择物流");
        }
        Map<Long, Order> byStore = new LinkedHashMap<>();
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Order o = byStore.get(item.getLong("storeID"));
            if (o == null) {
                o = new Order();
                o.storeID = item.getLong("storeID");
                o.payType = item.optInt("payType");
                o.memo = item.optString("remark", "");
                byStore.put(o.storeID, o);
            }
            o.items.add(item);
            o.productAmount += price(item) * item.getInt("quantity");
            total += price(item) * item.getInt("quantity");
        }
        double discount = 0;
        long redPackageID = c.getLong("redPackageID", 0);
        if (redPackageID > 0) {
            discount = envelopeMoney(c.uid(), redPackageID);
            MeRoutes me = MeRoutes.of(s);
            if (discount < 0 || me == null || !me.useEnvelope(c.uid(), redPackageID, total)) {
                return BackendServer.fail(1, "红包不可用");
            }
        }
        if (logisticID <= 0) {
            logisticID = s.nextId();
            customLogistics.put(logisticID, new JSONObject().put("logisticID", logisticID).put("logisticName", logisticName)
                    .put("sourceTag", 1).put("createrID", c.uid()));
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        StringBuilder ids = new StringBuilder();
        Order first = null;
        for (Order o : byStore.values()) {
            o.orderID = s.nextId();
            o.orderCode = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + o.orderID;
            o.orderDT = now;
            o.buyerID = c.uid();
            o.sellerID = sellerOf(o.storeID);
            o.oneKeyOrderID = c.getLong("oneKeyOrderID", 0);
            o.logisticID = logisticID;
            o.logisticName = logistic(logisticID).optString("logisticName");
            o.recepient = new JSONObject(address.toString());
            if (first == null) {
                first = o;
                o.redPackageID = redPackageID;
                o.redPackageDiscount = Math.min(discount, o.productAmount);
            }
            o.actualPayment = o.productAmount - o.redPackageDiscount;
            o.status = o.payType == PAY_CASH_ON_DELIVERY ? STATUS_WAIT_DELIVERY : STATUS_WAIT_PAY;
            o.payPending = o.status == STATUS_WAIT_PAY;
            orders.put(o.orderID, o);
            ids.append(ids.length() == 0 ? "" : ",").append(o.orderID);
        }
        c.user.put("orderCount", c.user.optInt("orderCount", 0) + byStore.size());
        double toPay = 0;
        int payType = 0;
        for (Order o : byStore.values()) {
            if (o.status == STATUS_WAIT_PAY) {
                toPay += o.actualPayment;
                payType = o.payType;
            }
        }
        return BackendServer.ok(answer(first, ids.toString(), payType == 0 ? "" : payParams(payType, first.orderCode, toPay)));
    }

    /** The money of the user's unused envelope, or -1 when the user has no such envelope. */
    private double envelopeMoney(long uid, long redPackageID) {
        MeRoutes me = MeRoutes.of(s);
        List<JSONObject> list = me == null ? null : me.envelopes.get(uid);
        if (list != null) {
            synchronized (list) {
                for (JSONObject e : list) {
                    if (e.optLong("redPackageID") == redPackageID && e.optInt("status") == 1) {
                        return e.optDouble("money", 0);
                    }
                }
            }
        }
        return -1;
    }

    /** What PayPopupWindow reads: the first order, the ids of all, the payment parameters and the seller. */
    private JSONObject answer(Order first, String orderIDArr, String payParams) throws Exception {
        JSONObject seller = s.users.get(first.sellerID);
        JSONObject profile = new JSONObject();
        if (seller != null) {
            profile.put("name", seller.optString("name")).put("userAccount", seller.optString("userAccount"))
                    .put("store", seller.optJSONObject("store"));
        }
        return new JSONObject().put("orderID", first.orderID).put("orderCode", first.orderCode).put("orderDT", first.orderDT)
                .put("payParams", payParams).put("newRedPackageID", 0).put("orderIDArr", orderIDArr).put("userProfile", profile);
    }

    /**
     * The parameters the app hands to the provider: Alipay an order string; WeChat a signed
     * request and UnionPay a transaction number, both Base64.
     */
    private String payParams(int payType, String orderCode, double amount) throws Exception {
        String money = String.format(Locale.US, "%.2f", amount);
        switch (payType) {
            case 1:
                return "out_trade_no=" + orderCode + "&total_amount=" + money + "&subject=" + orderCode;
            case 2:
                String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String prepay = "wx" + orderCode;
                JSONObject req = new JSONObject().put("appid", reference().optString("wxAppId")).put("partnerid", reference().optString("wxPartnerId"))
                        .put("prepayid", prepay).put("noncestr", nonce).put("timestamp", timestamp).put("appkey", "")
                        .put("sign", md5(prepay + nonce + timestamp + money));
                return Base64.getEncoder().encodeToString(req.toString().getBytes(StandardCharsets.UTF_8));
            case 3:
                return Base64.getEncoder().encodeToString(("tn" + orderCode).getBytes(StandardCharsets.UTF_8));
            default:
                return "";
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Pays an order that waits for payment: online with payType 1-3, or turned to cash on delivery with 4. */
    Object payOrder(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        Order o = orders.get(c.getLong("orderID", 0));
        if (o == null || o.buyerID != c.uid() || o.status != STATUS_WAIT_PAY) {
            return BackendServer.fail(1, "订单不是待付款状态");
        }
        int payType = c.getInt("payType", 0);
        if (payType < 1 || payType > PAY_CASH_ON_DELIVERY) {
            return BackendServer.fail(1, "请选择支付方式");
        }
        o.payType = payType;
        String params = "";
        if (payType == PAY_CASH_ON_DELIVERY) {
            o.status = STATUS_WAIT_DELIVERY;
            o.payPending = false;
        } else {
            o.payPending = true;
            params = payParams(payType, o.orderCode, o.actualPayment);
        }
        return BackendServer.ok(answer(o, String.valueOf(o.orderID), params));
    }

    /** The buyer cancelled the payment of these orders (comma-separated ids): they stay unpaid. */
    Object cancelPay(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        for (String id : c.get("orderIDArr", "").split(",")) {
            Order o;
            try {
                o = orders.get(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (o != null && o.buyerID == c.uid() && o.status == STATUS_WAIT_PAY && o.payPending) {
                o.payPending = false;
                o.payCancels++;
            }
        }
        return BackendServer.ok(true);
    }
}
