// Stand-in for the backend's order-state endpoints: lists, counts, details, shipping, receipt, cancel and after-sale of the orders kept by OrderRoutes.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moves the orders of {@link OrderRoutes} through their states: the seller ships an order waiting
 * for delivery (3, wait receipt), the buyer confirms receipt (4, finished; the seller's wallet in
 * {@link Ledger} is credited with what was paid online), an unpaid or not yet shipped
 * cash-on-delivery order is cancelled by its buyer (5), an order whose goods were all refunded
 * before receipt is closed (6). An action that the order's state or the caller's side doesn't
 * allow is refused. After-sale applications ({@link Refund}) go 19 applied, then 20 goods to be
 * returned (to the address the seller chose) or 30 refused; a returned parcel 50, then 60 done or
 * 70 refused. Money refunded goes back to the buyer's wallet; after receipt it is taken from the
 * seller's. Cancel reasons are the reference data under "orderStates" in data.json.
 */
public class OrderStateRoutes {

    public static final int STATUS_CANCELLED = 5;
    public static final int STATUS_CLOSED = 6;

    public static final int REFUND_APPLIED = 19;
    public static final int REFUND_WAIT_RETURN = 20;
    public static final int REFUND_REFUSED = 30;
    public static final int REFUND_RETURNED = 50;
    public static final int REFUND_DONE = 60;
    public static final int REFUND_RETURN_REFUSED = 70;

    /** After-sale types as the app numbers them: 1 return only, 2 refund only, 3 return and refund, 4 exchange. */
    public static final int ONLY_REFUND = 2;

    private static final int ROLE_BUYER = 10;
    private static final int ROLE_SELLER = 20;
    private static final int ROLE_SYSTEM = 70;

    private static final Map<BackendServer, OrderStateRoutes> INSTANCES = new WeakHashMap<>();

    /** What this class keeps of an order beside the order store. */
    public static class OrderState {
        public boolean deletedByBuyer;
        public boolean deletedBySeller;
        public String deliveryNo = "";
        public JSONArray voucherPics = new JSONArray();
        public String shipDT;
        public boolean receiptDelayed;
        public String cancelReason;
        public int shipReminders;
        public int receiptReminders;
        /** Money refunded before receipt, kept back from the seller's credit. */
        public double refunded;
        /** The status changes: status and createDT. */
        public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
        /** The delivery steps, newest first: viewStatus, type, name, deliveryNo, updateDT, updateTime. */
        public final List<JSONObject> deliverSteps = Collections.synchronizedList(new ArrayList<JSONObject>());
    }

    /** One after-sale application for one item of an order. */
    public static class Refund {
        public long refundID;
        public String refundCode;
        public long orderID;
        public long orderDetailID;
        public long buyerID;
        public long sellerID;
        public int refundType;
        public int quantity;
        public double money;
        public String reason;
        public JSONArray voucherPics = new JSONArray();
        public int status;
        public String refuseReason;
        public JSONArray refusePics = new JSONArray();
        /** Where the goods go back: the seller's address chosen on agreeing. */
        public JSONObject returnAddress;
        /** How the buyer sent the goods back. */
        public JSONObject returnLogistics;
        public String createDT;
        /** The negotiation, oldest first (ApplySaleListEntity fields). */
        public final List<JSONObject> history = Collections.synchronizedList(new ArrayList<JSONObject>());
    }

    public final Map<Long, OrderState> states = new ConcurrentHashMap<>();
    public final Map<Long, Refund> refunds = Collections.synchronizedMap(new LinkedHashMap<Long, Refund>());

    private final BackendServer s;

    private OrderStateRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized OrderStateRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        OrderStateRoutes o = new OrderStateRoutes(s);
        synchronized (OrderStateRoutes.class) {
            INSTANCES.put(s, o);
        }
        s.route("/newOrders/getBuyerOrders", c -> o.list(c, true));
        s.route("/newOrders/getSellerOrders", c -> o.list(c, false));
        s.route("/newOrders/orderStatusCount", o::counts);
        s.route("/newOrders/buyer/search", c -> o.search(c, true));
        s.route("/newOrders/seller/search", c -> o.search(c, false));
        s.route("/newOrders/getOrderDetail", o::detail);
        s.route("/order/order/canAfterSale", o::flags);
        s.route("/newOrders/warnDelivery", o::warnDelivery);
        s.route("/newOrders/confirmDeliverNew", o::ship);
        s.route("/newOrders/warnReceipt", o::warnReceipt);
        s.route("/newOrders/confirmReceipt", o::confirmReceipt);
        s.route("/newOrders/delayReceivementDT", o::delayReceipt);
        s.route("/newOrders/deleteOrdersByBuyer", c -> o.delete(c, true));
        s.route("/newOrders/deleteOrdersBySeller", c -> o.delete(c, false));
        s.route("/newOrders/cancelOrder", o::cancel);
        s.route("/newOrders/feedBackCause", o::cancelCause);
        s.route("/orders/getCancelReason", o::cancelReasons);
        s.route("/newOrders/getOrderDeliverInfo", o::deliverInfo);
        s.route("/newOrders/getLogisticList", o::logisticList);
        s.route("/order/order/getAfterInfo", o::afterSaleTypes);
        s.route("/order/order/getUserIdForContact", o::contact);
        s.route("/newOrders/applyRefundInOrderDetail", o::applyRefund);
        s.route("/newOrders/applyRefund", o::applyRefund);
        s.route("/order/refund/getDetail", o::refundDetail);
        s.route("/order/orderDetail", o::itemDetail);
        s.route("/newOrders/agreeToRefund", o::agreeRefund);
        s.route("/newOrders/refuseToRefund", o::refuseRefund);
        s.route("/newOrders/confirmToRefundDelivery", o::returnShipped);
        s.route("/newOrders/receiveRefundGoods", o::returnReceived);
        s.route("/order/refund/sellerRejectReceipt", o::returnRefused);
        s.route("/newOrders/refundDetailList", o::refundHistory);
    }

    private static JSONObject notLoggedIn() {
        return BackendServer.fail(100000, "请先登录");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private OrderRoutes store() {
        return OrderRoutes.of(s);
    }

    /** The order named by the parameter, or null. */
    private OrderRoutes.Order order(BackendServer.Call c, String param) {
        return store().orders.get(c.getLong(param, 0));
    }

    public OrderState state(OrderRoutes.Order o) {
        OrderState st = states.get(o.orderID);
        if (st == null) {
            st = new OrderState();
            st.logs.add(log(1, o.orderDT));
            OrderState had = states.putIfAbsent(o.orderID, st);
            if (had != null) {
                st = had;
            }
        }
        return st;
    }

    private static JSONObject log(int status, String time) {
        try {
            return new JSONObject().put("status", status).put("createDT", time);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean cashOnDelivery(OrderRoutes.Order o) {
        return o.payType == OrderRoutes.PAY_CASH_ON_DELIVERY;
    }

    /** Paid online: a payment reached the order (it left "wait pay") and it wasn't cancelled. */
    private static boolean paidOnline(OrderRoutes.Order o) {
        return !cashOnDelivery(o) && o.status >= OrderRoutes.STATUS_WAIT_DELIVERY && o.status != STATUS_CANCELLED;
    }

    private static boolean cancellable(OrderRoutes.Order o) {
        return o.status == OrderRoutes.STATUS_WAIT_PAY
                || (o.status == OrderRoutes.STATUS_WAIT_DELIVERY && cashOnDelivery(o));
    }

    /** The items of the order, each given its orderDetailID the first time. */
    private List<JSONObject> items(OrderRoutes.Order o) throws Exception {
        synchronized (o.items) {
            for (JSONObject item : o.items) {
                if (item.optLong("orderDetailID") == 0) {
                    item.put("orderDetailID", s.nextId());
                }
            }
            return new ArrayList<>(o.items);
        }
    }

    private JSONObject item(OrderRoutes.Order o, long orderDetailID) throws Exception {
        for (JSONObject item : items(o)) {
            if (item.optLong("orderDetailID") == orderDetailID) {
                return item;
            }
        }
        return null;
    }

    /** What the item is charged a piece: cash on delivery pays the original price of a discounted quote. */
    private static double price(OrderRoutes.Order o, JSONObject item) {
        double original = item.optDouble("originalPrice", 0);
        if (cashOnDelivery(o) && item.optLong("userBidID") > 0 && original > 0) {
            return original;
        }
        return item.optDouble("qPrice", 0);
    }

    private JSONObject store(long storeID) {
        for (JSONObject u : s.users.values()) {
            JSONObject store = u.optJSONObject("store");
            if (store != null && store.optLong("storeID") == storeID) {
                return store;
            }
        }
        return new JSONObject();
    }

    private String userName(long uid) {
        JSONObject u = s.users.get(uid);
        return u == null ? "" : u.optString("name");
    }

    private String productPic(JSONObject item) {
        ShopRoutes shop = ShopRoutes.of(s);
        JSONObject product = shop == null ? null : shop.products.get(item.optLong("productID"));
        JSONArray pics = product == null ? null : product.optJSONArray("pics");
        return pics == null || pics.length() == 0 ? "" : pics.optString(0);
    }

    /** 0 no after-sale, 1 one under way, 2 one done. */
    private int refundTag(long orderDetailID) {
        int tag = 0;
        synchronized (refunds) {
            for (Refund r : refunds.values()) {
                if (r.orderDetailID != orderDetailID) {
                    continue;
                }
                if (r.status == REFUND_APPLIED || r.status == REFUND_WAIT_RETURN || r.status == REFUND_RETURNED) {
                    return 1;
                }
                if (r.status == REFUND_DONE) {
                    tag = 2;
                }
            }
        }
        return tag;
    }

    private boolean inAfterSale(OrderRoutes.Order o) throws Exception {
        for (JSONObject item : items(o)) {
            if (refundTag(item.optLong("orderDetailID")) == 1) {
                return true;
            }
        }
        return false;
    }

    private static String statusName(int status) {
        switch (status) {
            case OrderRoutes.STATUS_WAIT_PAY:
                return "等待买家付款";
            case OrderRoutes.STATUS_WAIT_DELIVERY:
                return "等待卖家发货";
            case OrderRoutes.STATUS_WAIT_RECEIPT:
                return "卖家已发货";
            case OrderRoutes.STATUS_FINISHED:
                return "交易成功";
            case STATUS_CANCELLED:
                return "已取消";
            case STATUS_CLOSED:
                return "交易关闭";
            default:
                return "";
        }
    }

    // ---- lists and counts

    private boolean party(OrderRoutes.Order o, long uid, boolean buyer) {
        OrderState st = state(o);
        return buyer ? o.buyerID == uid && !st.deletedByBuyer : o.sellerID == uid && !st.deletedBySeller;
    }

    /** The product of an item as the list and detail beans read it. */
    private JSONObject product(OrderRoutes.Order o, JSONObject item) throws Exception {
        return new JSONObject().put("productID", item.optLong("productID")).put("storeID", o.storeID)
                .put("productTitle", item.optString("productTitle")).put("productDesc", item.optString("productDesc"))
                .put("productPic", productPic(item)).put("price", price(o, item))
                .put("originalPrice", item.optDouble("originalPrice", 0));
    }

    /** An item as OrderDetailListEntity (detail) and OrderListItemEntity.OrderDetailListEntity (rows) read it. */
    private JSONObject itemJson(OrderRoutes.Order o, JSONObject item) throws Exception {
        long id = item.optLong("orderDetailID");
        int tag = refundTag(id);
        double price = price(o, item);
        int quantity = item.optInt("quantity");
        return new JSONObject().put("id", id).put("orderDetailID", id).put("orderID", o.orderID).put("storeID", o.storeID)
                .put("productID", item.optLong("productID")).put("userBidID", item.optLong("userBidID"))
                .put("quantity", quantity).put("qPrice", price).put("originalPrice", item.optDouble("originalPrice", 0))
                .put("productTitle", item.optString("productTitle")).put("productDesc", item.optString("productDesc"))
                .put("product", product(o, item)).put("isRefundTag", tag).put("isRefundTagNew", tag == 0 ? 0 : 1)
                .put("orderDetailType", 1).put("orderStatus", o.status).put("cashTag", cashOnDelivery(o) ? 1 : 0)
                .put("refundDetailAmount", price * quantity).put("refundRedPackageAmount", 0)
                .put("createDT", o.orderDT);
    }

    private int productCount(OrderRoutes.Order o) {
        int count = 0;
        synchronized (o.items) {
            for (JSONObject item : o.items) {
                count += item.optInt("quantity");
            }
        }
        return count;
    }

    /** An order as a row of the order lists (OrderListItemEntity, orderType 1). */
    private JSONObject row(OrderRoutes.Order o, boolean buyer) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : items(o)) {
            list.put(itemJson(o, item));
        }
        long other = buyer ? o.sellerID : o.buyerID;
        return new JSONObject().put("orderID", o.orderID).put("orderCode", o.orderCode).put("orderType", 1)
                .put("status", o.status).put("statusName", statusName(o.status)).put("payType", o.payType)
                .put("cashTag", cashOnDelivery(o) ? 1 : 0).put("newAndOldDataTag", 1).put("orderDetailType", 1)
                .put("amount", o.productAmount).put("actualPayment", o.actualPayment).put("memo", o.memo)
                .put("createDT", o.orderDT).put("storeTitle", store(o.storeID).optString("storeTitle"))
                .put("productCount", productCount(o)).put("recepientID", o.recepient.optLong("recepientID"))
                .put("linkUserid", String.valueOf(other)).put("linkAccount", s.users.containsKey(other)
                        ? s.users.get(other).optString("userAccount") : "")
                .put("orderDetailList", list);
    }

    /** An after-sale application as a row of the after-sale tab (orderType 2). */
    private JSONObject row(Refund r, boolean buyer) throws Exception {
        OrderRoutes.Order o = store().orders.get(r.orderID);
        JSONObject item = item(o, r.orderDetailID);
        return new JSONObject().put("orderID", o.orderID).put("orderCode", o.orderCode).put("orderType", 2)
                .put("refundID", r.refundID).put("refundType", r.refundType).put("status", o.status)
                .put("statusName", refundStatus(r).optString(buyer ? "buyerDesc" : "sellerDesc"))
                .put("buyerShippedFlag", r.status == REFUND_WAIT_RETURN ? 1 : 0)
                .put("sellerCheckFlag", r.status == REFUND_APPLIED ? 1 : 0)
                .put("sellerCheckReceiptFlag", r.status == REFUND_RETURNED ? 1 : 0)
                .put("newAndOldDataTag", 1).put("actualPayment", r.money).put("refundAmount", String.valueOf(r.money))
                .put("productCount", r.quantity).put("createDT", r.createDT)
                .put("storeTitle", store(o.storeID).optString("storeTitle"))
                .put("linkUserid", String.valueOf(buyer ? o.sellerID : o.buyerID))
                .put("orderDetailID", r.orderDetailID).put("orderDetailList", new JSONArray().put(itemJson(o, item)));
    }

    private static JSONArray page(List<JSONObject> rows, BackendServer.Call c) {
        Collections.reverse(rows);
        int page = Math.max(1, c.getInt("page", 1));
        int size = Math.max(1, c.getInt("pageSize", 10));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    private List<OrderRoutes.Order> ordersOf(long uid, boolean buyer) {
        List<OrderRoutes.Order> list = new ArrayList<>();
        synchronized (store().orders) {
            list.addAll(store().orders.values());
        }
        List<OrderRoutes.Order> mine = new ArrayList<>();
        for (OrderRoutes.Order o : list) {
            if (party(o, uid, buyer)) {
                mine.add(o);
            }
        }
        return mine;
    }

    private List<Refund> refundsOf(long uid, boolean buyer) {
        List<Refund> mine = new ArrayList<>();
        synchronized (refunds) {
            for (Refund r : refunds.values()) {
                if ((buyer ? r.buyerID : r.sellerID) == uid) {
                    mine.add(r);
                }
            }
        }
        return mine;
    }

    /** Tab 0 all orders, 1-3 by status, 4 the after-sale applications; newest first. */
    Object list(BackendServer.Call c, boolean buyer) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        int tab = c.getInt("status", 0);
        List<JSONObject> rows = new ArrayList<>();
        if (tab == 4) {
            for (Refund r : refundsOf(c.uid(), buyer)) {
                rows.add(row(r, buyer));
            }
        } else {
            for (OrderRoutes.Order o : ordersOf(c.uid(), buyer)) {
                if (tab == 0 || o.status == tab) {
                    rows.add(row(o, buyer));
                }
            }
        }
        return BackendServer.ok(page(rows, c));
    }

    /** flag 0 the buyer's counts, 1 the seller's. */
    Object counts(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        boolean buyer = c.getInt("flag", 0) == 0;
        int[] byStatus = new int[5];
        for (OrderRoutes.Order o : ordersOf(c.uid(), buyer)) {
            if (o.status >= 1 && o.status <= 4) {
                byStatus[o.status]++;
            }
        }
        int afterSale = 0;
        for (Refund r : refundsOf(c.uid(), buyer)) {
            if (r.status == REFUND_APPLIED || r.status == REFUND_WAIT_RETURN || r.status == REFUND_RETURNED) {
                afterSale++;
            }
        }
        return BackendServer.ok(new JSONObject().put("noPayCount", byStatus[1]).put("payWaitDeliveryCount", byStatus[2])
                .put("waitGoodsReceiptCount", byStatus[3]).put("saleAfterCount", afterSale));
    }

    /** type 1 a product title, 2 the order number, 3 the other side (the buyer the store or seller name, the seller the buyer's name). */
    Object search(BackendServer.Call c, boolean buyer) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        String keyword = c.get("keyword", "").trim();
        int type = c.getInt("type", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (OrderRoutes.Order o : keyword.isEmpty() ? new ArrayList<OrderRoutes.Order>() : ordersOf(c.uid(), buyer)) {
            boolean found = false;
            if (type == 1) {
                for (JSONObject item : items(o)) {
                    found |= item.optString("productTitle").contains(keyword);
                }
            } else if (type == 2) {
                found = o.orderCode.contains(keyword);
            } else if (buyer) {
                found = store(o.storeID).optString("storeTitle").contains(keyword) || userName(o.sellerID).contains(keyword);
            } else {
                found = userName(o.buyerID).contains(keyword);
            }
            if (found) {
                rows.add(row(o, buyer));
            }
        }
        return BackendServer.ok(page(rows, c));
    }

    // ---- detail

    /** The latest delivery step as the detail's logistics row reads it. */
    private JSONObject latestStep(OrderState st) {
        synchronized (st.deliverSteps) {
            return st.deliverSteps.isEmpty() ? null : st.deliverSteps.get(0);
        }
    }

    /** flag 0 as the buyer, 1 as the seller. */
    Object detail(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = order(c, "orderID");
        boolean buyer = c.getInt("flag", 0) == 0;
        if (o == null || !party(o, c.uid(), buyer)) {
            return BackendServer.fail(1, "订单不存在");
        }
        OrderState st = state(o);
        JSONArray list = new JSONArray();
        for (JSONObject item : items(o)) {
            list.put(itemJson(o, item));
        }
        JSONObject recepient = new JSONObject().put("name", o.recepient.optString("name"))
                .put("mobile", o.recepient.optString("mobile")).put("areaID", o.recepient.optInt("areaID"))
                .put("detail", o.recepient.optString("detailAdd"));
        JSONObject step = latestStep(st);
        JSONObject data = new JSONObject().put("orderID", o.orderID).put("orderCode", o.orderCode).put("status", o.status)
                .put("payType", o.payType).put("cashTag", cashOnDelivery(o) ? 1 : 0).put("orderDetailType", 1)
                .put("productCount", productCount(o)).put("storeTitle", store(o.storeID).optString("storeTitle"))
                .put("memo", o.memo).put("linkUserid", String.valueOf(buyer ? o.sellerID : o.buyerID))
                .put("actualPayment", o.actualPayment).put("actualAmountReceived", o.actualPayment - st.refunded)
                .put("redPackageDiscount", o.redPackageDiscount).put("onPayPAmount", 0).put("sellerDealFeeRule", "")
                .put("isShowDeliver", step == null ? 0 : 1).put("isShowApplyRefundTag", 0)
                .put("changeDefaultReceivementDTFlag", st.receiptDelayed ? 1 : 0)
                .put("orderDetailList", list).put("recepient", recepient)
                .put("orderTransactionLogs", new JSONArray(st.logs.toString()));
        if (step != null) {
            data.put("newOrderDeliverInfo", step);
        }
        return BackendServer.ok(data);
    }

    /** buyType 1 the buyer, 2 the seller: whether the buttons for after-sale and cancel show. */
    Object flags(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = order(c, "orderId");
        boolean buyer = c.getInt("buyType", 1) == 1;
        if (o == null || !party(o, c.uid(), buyer)) {
            return BackendServer.fail(1, "订单不存在");
        }
        boolean refundable = false;
        for (JSONObject item : items(o)) {
            refundable |= refundTag(item.optLong("orderDetailID")) == 0;
        }
        boolean afterSale = buyer && paidOnline(o) && o.status <= OrderRoutes.STATUS_FINISHED && refundable;
        return BackendServer.ok(new JSONObject().put("canAfterSale", afterSale ? 1 : 0)
                .put("cancelFlag", buyer && cancellable(o) ? 1 : 0));
    }

    // ---- state changes of an order

    /** The order of the parameter "orderID" when the caller is its buyer (or seller) and it is in the status; else null. */
    private OrderRoutes.Order mine(BackendServer.Call c, boolean buyer, int status) {
        OrderRoutes.Order o = order(c, "orderID");
        return o != null && party(o, c.uid(), buyer) && o.status == status ? o : null;
    }

    Object warnDelivery(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = mine(c, true, OrderRoutes.STATUS_WAIT_DELIVERY);
        if (o == null) {
            return BackendServer.fail(1, "订单不是待发货状态");
        }
        state(o).shipReminders++;
        return BackendServer.ok(true);
    }

    Object ship(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = mine(c, false, OrderRoutes.STATUS_WAIT_DELIVERY);
        if (o == null) {
            return BackendServer.fail(1, "订单不是待发货状态");
        }
        String deliveryNo = c.get("deliveryNo", "").trim();
        if (deliveryNo.isEmpty()) {
            return BackendServer.fail(1, "请填写发货单号");
        }
        OrderState st = state(o);
        String now = now();
        st.deliveryNo = deliveryNo;
        st.voucherPics = new JSONArray(c.get("voucherPics", "[]"));
        st.shipDT = now;
        // the seller handed the goods to the order's carrier: shipped, then on its way
        st.deliverSteps.add(0, step(1, o, now));
        st.deliverSteps.add(0, step(3, o, now));
        st.logs.add(log(OrderRoutes.STATUS_WAIT_RECEIPT, now));
        o.status = OrderRoutes.STATUS_WAIT_RECEIPT;
        return BackendServer.ok(true);
    }

    /** A delivery step: viewStatus 1 shipped, 3 on the way (type 3, by the carrier), 4 signed for. */
    private JSONObject step(int viewStatus, OrderRoutes.Order o, String time) throws Exception {
        return new JSONObject().put("viewStatus", viewStatus).put("type", 3).put("name", o.logisticName)
                .put("deliveryNo", state(o).deliveryNo).put("mobile", "").put("deliveryMoney", 0).put("expectedArrival", 0)
                .put("updateDT", time.substring(0, 10)).put("updateTime", time.substring(11, 16));
    }

    Object warnReceipt(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = mine(c, false, OrderRoutes.STATUS_WAIT_RECEIPT);
        if (o == null) {
            return BackendServer.fail(1, "订单不是待收货状态");
        }
        state(o).receiptReminders++;
        return BackendServer.ok(true);
    }

    /** The buyer has the goods: the order is finished and what was paid online goes to the seller's wallet. */
    Object confirmReceipt(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = mine(c, true, OrderRoutes.STATUS_WAIT_RECEIPT);
        if (o == null) {
            return BackendServer.fail(1, "订单不是待收货状态");
        }
        if (inAfterSale(o)) {
            return BackendServer.fail(1, "你正在申请退款，无法确认收货");
        }
        OrderState st = state(o);
        String now = now();
        if (paidOnline(o)) {
            double amount = Math.round((o.actualPayment - st.refunded) * 100) / 100.0;
            Ledger.of(s).add(o.sellerID, amount, o.orderCode, Ledger.TRADE, o.actualPayment);
        }
        st.deliverSteps.add(0, step(4, o, now));
        st.logs.add(log(OrderRoutes.STATUS_FINISHED, now));
        o.status = OrderRoutes.STATUS_FINISHED;
        addEvaluations(o);
        return BackendServer.ok(true);
    }

    /**
     * The finished deal leaves its buyer an evaluation to do per item ({@link MeRoutes#addEvaluation}):
     * of the quote (type 3), or of the shop's product (type 2), which its orderDetailID names as the
     * quote's id ("userbid"."userBidId") that the app sends back with the evaluation.
     */
    private void addEvaluations(OrderRoutes.Order o) throws Exception {
        for (JSONObject item : items(o)) {
            long bidId = item.optLong("userBidID");
            JSONObject bid = bidId > 0 ? HallRoutes.of(s).bids.get(bidId) : null;
            MeRoutes.of(s).addEvaluation(o.buyerID, new JSONObject().put("evaluateType", bidId > 0 ? 3 : 2)
                    .put("evaluatedUserID", o.sellerID).put("evaluatedUserName", userName(o.sellerID))
                    .put("evaluatedStoreName", store(o.storeID).optString("storeTitle"))
                    .put("resourceID", bidId > 0 ? bidId : item.optLong("productID"))
                    .put("product", new JSONObject().put("productID", item.optLong("productID")).put("price", price(o, item))
                            .put("productName", item.optString("productTitle")).put("picture", productPic(item)))
                    .put("userbid", new JSONObject().put("userBidId", bidId > 0 ? bidId : item.optLong("orderDetailID"))
                            .put("price", price(o, item)).put("bidDesc", item.optString("productDesc"))
                            .put("groupNo", bid == null ? 0 : bid.optLong("groupNo"))));
        }
    }

    /** Once per order, and not for cash on delivery. */
    Object delayReceipt(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = mine(c, true, OrderRoutes.STATUS_WAIT_RECEIPT);
        if (o == null || cashOnDelivery(o) || state(o).receiptDelayed) {
            return BackendServer.fail(1, "该订单不能延长收货");
        }
        state(o).receiptDelayed = true;
        return BackendServer.ok(true);
    }

    /** A finished, cancelled or closed order leaves that side's lists. */
    Object delete(BackendServer.Call c, boolean buyer) {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = order(c, "orderID");
        if (o == null || !party(o, c.uid(), buyer)) {
            return BackendServer.fail(1, "订单不存在");
        }
        if (o.status < OrderRoutes.STATUS_FINISHED) {
            return BackendServer.fail(1, "交易未结束的订单不能删除");
        }
        if (buyer) {
            state(o).deletedByBuyer = true;
        } else {
            state(o).deletedBySeller = true;
        }
        return BackendServer.ok(true);
    }

    /** The buyer cancels an unpaid order, or a cash-on-delivery order not yet shipped. */
    Object cancel(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = order(c, "orderID");
        if (o == null || !party(o, c.uid(), true) || !cancellable(o)) {
            return BackendServer.fail(1, "该订单不能取消");
        }
        o.status = STATUS_CANCELLED;
        o.payPending = false;
        state(o).logs.add(log(STATUS_CANCELLED, now()));
        return BackendServer.ok(true);
    }

    private List<String> reasons() {
        List<String> list = new ArrayList<>();
        JSONArray a = s.data.optJSONObject("orderStates").optJSONArray("cancelReasons");
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optString(i));
        }
        return list;
    }

    Object cancelReasons(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        return BackendServer.ok(BackendServer.array(reasons()));
    }

    /** Why the buyer cancelled: one of the reasons, for an order the buyer cancelled. */
    Object cancelCause(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = mine(c, true, STATUS_CANCELLED);
        if (o == null) {
            return BackendServer.fail(1, "订单未取消");
        }
        String cause = c.get("cause", "").trim();
        if (!reasons().contains(cause)) {
            return BackendServer.fail(1, "请选择取消原因");
        }
        state(o).cancelReason = cause;
        return BackendServer.ok(true);
    }

    Object deliverInfo(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = order(c, "orderID");
        if (o == null || (o.buyerID != c.uid() && o.sellerID != c.uid())) {
            return BackendServer.fail(1, "订单不存在");
        }
        OrderState st = state(o);
        if (st.deliverSteps.isEmpty()) {
            return BackendServer.fail(1, "暂无物流信息");
        }
        return BackendServer.ok(new JSONObject().put("deliverList", new JSONArray(st.deliverSteps.toString())));
    }

    /** The carriers of the reference data (as the order confirmation lists them). */
    Object logisticList(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONArray list = s.data.optJSONObject("orders").optJSONArray("logistics");
        return BackendServer.ok(list == null ? new JSONArray() : list);
    }

    // ---- after-sale

    /** Refund only for an order paid and not shipped; every type once the goods are on their way. */
    Object afterSaleTypes(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = order(c, "orderId");
        if (o == null || !party(o, c.uid(), true) || item(o, c.getLong("orderDetailId", 0)) == null || !paidOnline(o)) {
            return BackendServer.fail(1, "该商品不能申请售后");
        }
        int shipped = o.status >= OrderRoutes.STATUS_WAIT_RECEIPT ? 1 : 0;
        return BackendServer.ok(new JSONObject().put("refundMoneyFlag", 1).put("refundGoodsMoneyFlag", shipped)
                .put("refundGoodsFlag", shipped).put("changeGoodsFlag", shipped).put("sendOutFlag", shipped));
    }

    /** The other side of an order (orderType 1) or of an after-sale application (2); buyType 1 asks as the buyer. */
    Object contact(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        long id = c.getLong("searchId", 0);
        boolean buyer = c.getInt("buyType", 1) == 1;
        OrderRoutes.Order o;
        if (c.getInt("orderType", 1) == 2) {
            Refund r = refunds.get(id);
            o = r == null ? null : store().orders.get(r.orderID);
        } else {
            o = store().orders.get(id);
        }
        if (o == null || (buyer ? o.buyerID : o.sellerID) != c.uid()) {
            return BackendServer.fail(1, "订单不存在");
        }
        try {
            return BackendServer.ok(new JSONObject().put("userId", buyer ? o.sellerID : o.buyerID));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void history(Refund r, int role, String statusDesc, String remark, JSONArray pics) throws Exception {
        r.history.add(new JSONObject().put("id", s.nextId()).put("refundID", r.refundID).put("orderID", r.orderID)
                .put("refundCode", r.refundCode).put("refundType", r.refundType).put("refundStatus", r.status)
                .put("subRefundStatus", r.status).put("userType", role).put("statusDesc", statusDesc)
                .put("remark", remark == null ? "" : remark).put("pics", pics == null ? new JSONArray() : pics)
                .put("money", r.money).put("actualRefundAmount", r.status == REFUND_DONE ? r.money : 0)
                .put("createDT", now()));
    }

    private static boolean returnsGoods(Refund r) {
        return r.refundType != ONLY_REFUND;
    }

    private static boolean paysMoney(Refund r) {
        return r.refundType == ONLY_REFUND || r.refundType == 3;
    }

    /**
     * The buyer applies for one item of an order paid online: a type the order allows, a count up
     * to what was bought, money (refund types only) up to what the count cost, a reason and
     * pictures. A refused application of the item may be made again (refundID).
     */
    Object applyRefund(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes.Order o = order(c, "orderID");
        JSONObject item = o == null ? null : item(o, c.getLong("orderDetailID", 0));
        if (item == null || !party(o, c.uid(), true) || !paidOnline(o) || o.status > OrderRoutes.STATUS_FINISHED) {
            return BackendServer.fail(1, "该商品不能申请售后");
        }
        long orderDetailID = item.optLong("orderDetailID");
        if (refundTag(orderDetailID) != 0) {
            return BackendServer.fail(1, "该商品已在售后中");
        }
        int type = c.getInt("refundType", 0);
        if (type < 1 || type > 4 || (type != ONLY_REFUND && o.status < OrderRoutes.STATUS_WAIT_RECEIPT)) {
            return BackendServer.fail(1, "请选择退款类型");
        }
        int quantity = c.getInt("quantity", 0);
        if (quantity < 1 || quantity > item.optInt("quantity")) {
            return BackendServer.fail(1, "退款数量有误");
        }
        double money = c.getDouble("money", 0);
        double most = price(o, item) * quantity;
        if (type == ONLY_REFUND || type == 3 ? money <= 0 || money > most + 0.001 : money != 0) {
            return BackendServer.fail(1, "退款金额有误");
        }
        String reason = c.get("reason", "").trim();
        JSONArray pics = new JSONArray(c.get("voucherPics", "[]"));
        if (reason.isEmpty() || pics.length() == 0) {
            return BackendServer.fail(1, "请填写原因并上传凭证");
        }
        Refund r = refunds.get(c.getLong("refundID", 0));
        if (r == null || r.orderDetailID != orderDetailID) {
            r = new Refund();
            r.refundID = s.nextId();
            r.refundCode = "T" + r.refundID;
            r.orderID = o.orderID;
            r.orderDetailID = orderDetailID;
            r.buyerID = o.buyerID;
            r.sellerID = o.sellerID;
            r.createDT = now();
            refunds.put(r.refundID, r);
        }
        r.refundType = type;
        r.quantity = quantity;
        r.money = money;
        r.reason = reason;
        r.voucherPics = pics;
        r.refuseReason = null;
        r.status = REFUND_APPLIED;
        history(r, ROLE_BUYER, "买家发起了" + typeName(type) + "申请", reason, pics);
        return BackendServer.ok(new JSONObject().put("refundID", r.refundID));
    }

    private static String typeName(int type) {
        switch (type) {
            case 1:
                return "仅退货";
            case 2:
                return "仅退款";
            case 3:
                return "退货退款";
            default:
                return "换货";
        }
    }

    private JSONObject refundStatus(Refund r) throws Exception {
        String desc;
        String buyerDesc;
        String sellerDesc;
        switch (r.status) {
            case REFUND_APPLIED:
                desc = "等待卖家处理";
                buyerDesc = "等待卖家处理";
                sellerDesc = "买家申请" + typeName(r.refundType) + "，请处理";
                break;
            case REFUND_WAIT_RETURN:
                desc = "卖家同意退货";
                buyerDesc = "卖家已同意，请退货";
                sellerDesc = "等待买家退货";
                break;
            case REFUND_REFUSED:
                desc = "卖家拒绝申请";
                buyerDesc = "卖家拒绝了申请";
                sellerDesc = "已拒绝申请";
                break;
            case REFUND_RETURNED:
                desc = "买家已退货";
                buyerDesc = "等待卖家确认收货";
                sellerDesc = "买家已退货，请确认收货";
                break;
            case REFUND_DONE:
                desc = paysMoney(r) ? "退款成功" : "售后完成";
                buyerDesc = desc;
                sellerDesc = desc;
                break;
            default:
                desc = "卖家拒绝退款";
                buyerDesc = "卖家拒绝了退款";
                sellerDesc = "已拒绝退款";
                break;
        }
        return new JSONObject().put("value", r.status).put("desc", desc).put("buyerDesc", buyerDesc)
                .put("sellerDesc", sellerDesc);
    }

    /** The application named by the parameter, when the caller is its buyer (or seller); else null. */
    private Refund refund(BackendServer.Call c, String param, boolean buyer) {
        Refund r = refunds.get(c.getLong(param, 0));
        return r != null && (buyer ? r.buyerID : r.sellerID) == c.uid() ? r : null;
    }

    /** RefundOrderDetailBean of the application, for either side. */
    Object refundDetail(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        Refund r = refund(c, "refundId", true);
        if (r == null) {
            r = refund(c, "refundId", false);
        }
        if (r == null) {
            return BackendServer.fail(1, "售后单不存在");
        }
        JSONObject address = r.returnAddress == null ? new JSONObject() : r.returnAddress;
        JSONObject data = new JSONObject().put("refundCode", r.refundCode).put("orderDetailID", r.orderDetailID)
                .put("serviceCharge", 0).put("afterCheckGoodsPics", new JSONArray()).put("refuseReason", r.refuseReason)
                .put("status", refundStatus(r))
                .put("orderDetailType", new JSONObject().put("value", 1).put("desc", "BY_ORDER_GOODS"))
                .put("reason", r.reason).put("buyerUserID", r.buyerID).put("sellerUserID", r.sellerID)
                .put("refusePics", r.refusePics).put("buyerMakeupMoney", r.money)
                .put("contactName", address.optString("name")).put("contactPhone", address.optString("mobile"))
                .put("areaId", address.optInt("areaID")).put("detailAddress", address.optString("detailAdd"))
                .put("voucherPics", r.voucherPics)
                .put("refundType", new JSONObject().put("value", r.refundType).put("desc", typeName(r.refundType)))
                .put("allowSellerCheckStates", new JSONArray().put(REFUND_APPLIED))
                .put("allowBuyerShippedStates", new JSONArray().put(REFUND_WAIT_RETURN))
                .put("allowReceivedRefundStates", new JSONArray().put(REFUND_RETURNED)).put("quantity", r.quantity);
        return BackendServer.ok(data);
    }

    /** The product of an order item (id is the orderDetailID), for either side of the order. */
    Object itemDetail(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        long id = c.getLong("id", 0);
        List<OrderRoutes.Order> all;
        synchronized (store().orders) {
            all = new ArrayList<>(store().orders.values());
        }
        for (OrderRoutes.Order o : all) {
            JSONObject item = o.buyerID == c.uid() || o.sellerID == c.uid() ? item(o, id) : null;
            if (item != null) {
                return BackendServer.ok(product(o, item).put("quantity", item.optInt("quantity")));
            }
        }
        return BackendServer.fail(1, "商品不存在");
    }

    /**
     * The money goes back: to the buyer's wallet; taken from the seller's when the order was
     * finished, else kept back from what the seller gets on receipt. An order whose items were all
     * refunded before receipt is closed.
     */
    private void complete(Refund r) throws Exception {
        r.status = REFUND_DONE;
        OrderRoutes.Order o = store().orders.get(r.orderID);
        OrderState st = state(o);
        if (paysMoney(r)) {
            Ledger.of(s).add(r.buyerID, r.money, r.refundCode, Ledger.REFUND, r.money);
            if (o.status == OrderRoutes.STATUS_FINISHED) {
                Ledger.of(s).add(r.sellerID, -r.money, r.refundCode, Ledger.AFTER_SALE, r.money);
            } else {
                st.refunded += r.money;
            }
        }
        history(r, ROLE_SYSTEM, refundStatus(r).optString("desc"), paysMoney(r) ? "退款金额￥" + r.money : "", null);
        if (o.status < OrderRoutes.STATUS_FINISHED && st.refunded >= o.actualPayment - 0.001) {
            o.status = STATUS_CLOSED;
            st.logs.add(log(STATUS_CLOSED, now()));
        }
    }

    /**
     * The seller agrees: goods to come back go to the seller's address recepientID (the return
     * waits for the buyer); a refund only is paid at once.
     */
    Object agreeRefund(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        Refund r = refund(c, "refundOrderID", false);
        if (r == null || r.status != REFUND_APPLIED) {
            return BackendServer.fail(1, "售后单不是待处理状态");
        }
        if (returnsGoods(r)) {
            JSONObject address = null;
            for (JSONObject a : store().recepientsOf(c.uid())) {
                if (a.optLong("recepientID") == c.getLong("recepientID", 0)) {
                    address = a;
                }
            }
            if (address == null) {
                return BackendServer.fail(1, "请选择退货地址");
            }
            r.returnAddress = new JSONObject(address.toString());
            r.status = REFUND_WAIT_RETURN;
            history(r, ROLE_SELLER, "卖家同意了申请", "退货地址：" + address.optString("name") + " "
                    + address.optString("mobile") + " " + address.optString("detailAdd"), null);
        } else {
            history(r, ROLE_SELLER, "卖家同意了申请", "", null);
            complete(r);
        }
        return BackendServer.ok(true);
    }

    Object refuseRefund(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        Refund r = refund(c, "refundOrderID", false);
        if (r == null || r.status != REFUND_APPLIED) {
            return BackendServer.fail(1, "售后单不是待处理状态");
        }
        String reason = c.get("reason", "").trim();
        if (reason.isEmpty()) {
            return BackendServer.fail(1, "请填写拒绝原因");
        }
        r.status = REFUND_REFUSED;
        r.refuseReason = reason;
        history(r, ROLE_SELLER, "卖家拒绝了申请", reason, null);
        return BackendServer.ok(true);
    }

    /** The buyer sent the goods back: by express (logisticType 0: company and its phone) or by courier (1: name and phone). */
    Object returnShipped(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        Refund r = refund(c, "refundOrderID", true);
        if (r == null || r.status != REFUND_WAIT_RETURN) {
            return BackendServer.fail(1, "售后单不是待退货状态");
        }
        int type = c.getInt("logisticType", 0);
        String name = type == 0 ? c.get("logisticName", "").trim() : c.get("courierName", "").trim();
        String phone = type == 0 ? c.get("logistictPhone", "").trim() : c.get("courierPhone", "").trim();
        if (name.isEmpty() || phone.isEmpty()) {
            return BackendServer.fail(1, "请填写物流信息");
        }
        JSONArray pics = new JSONArray(c.get("voucherPics", "[]"));
        r.returnLogistics = new JSONObject().put("logisticType", type).put("name", name).put("phone", phone)
                .put("logisticCode", c.get("logisticCode", "").trim()).put("voucherPics", pics);
        r.status = REFUND_RETURNED;
        history(r, ROLE_BUYER, "买家已退货", name + " " + phone + " " + c.get("logisticCode", "").trim(), pics);
        return BackendServer.ok(true);
    }

    Object returnReceived(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        Refund r = refund(c, "refundOrderID", false);
        if (r == null || r.status != REFUND_RETURNED) {
            return BackendServer.fail(1, "售后单不是待收货状态");
        }
        history(r, ROLE_SELLER, "卖家确认收到退货", "", null);
        complete(r);
        return BackendServer.ok(true);
    }

    /** The seller refuses the returned goods, with a reason and pictures of them. */
    Object returnRefused(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        Refund r = refund(c, "refundId", false);
        if (r == null || r.status != REFUND_RETURNED || c.getLong("userId", 0) != c.uid()) {
            return BackendServer.fail(1, "售后单不是待收货状态");
        }
        String reason = c.get("refuseReason", "").trim();
        JSONArray pics = new JSONArray(c.get("pics", "[]"));
        if (reason.isEmpty() || pics.length() == 0) {
            return BackendServer.fail(1, "请填写拒绝原因并上传图片");
        }
        r.status = REFUND_RETURN_REFUSED;
        r.refuseReason = reason;
        r.refusePics = pics;
        history(r, ROLE_SELLER, "卖家拒绝了退款", reason, pics);
        return BackendServer.ok(true);
    }

    /** The negotiation of an application, newest first, for either side. */
    Object refundHistory(BackendServer.Call c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        Refund r = refund(c, "refundOrderID", true);
        if (r == null) {
            r = refund(c, "refundOrderID", false);
        }
        if (r == null) {
            return BackendServer.fail(1, "售后单不存在");
        }
        List<JSONObject> list;
        synchronized (r.history) {
            list = new ArrayList<>(r.history);
        }
        Collections.reverse(list);
        return BackendServer.ok(BackendServer.array(list));
    }
}
