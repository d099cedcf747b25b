// Stand-in for the backend's purchase hall and quoting endpoints (/purchaseBidGroup/* lists, details and bids, /purchaseBid/deployBid, getUserBidDetail, saveOrder, /common/getBidTypeList) over the purchases that PurchaseRoutes keeps.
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

/**
 * The purchase hall lists the open purchases (status 0) of other users from PurchaseRoutes.groups,
 * newest first; sellers quote their parts, and the quotes are kept in {@link #bids} by id: "userBidId",
 * "userPurchaseId" (the part), "groupNo", "userID" (the seller), "price", "supplyType" (0 in stock, 1
 * reserved), "bidType"/"bidTypeName" (the quality, reference data "hall"."bidTypes"), "bidDesc",
 * "productID" (a product of the seller's store, when the quote offers one), "createDT". The buyer
 * sees them in the detail of the purchase, by supplier. A pre-order of products (/purchaseBid/saveOrder)
 * becomes orders of OrderRoutes, waiting for payment.
 */
public class HallRoutes {

    private static final Map<BackendServer, HallRoutes> INSTANCES = new WeakHashMap<>();

    /** Quotes by id, oldest first. */
    public final Map<Long, JSONObject> bids = Collections.synchronizedMap(new LinkedHashMap<Long, JSONObject>());

    private final BackendServer s;

    private HallRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized HallRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        HallRoutes h = new HallRoutes(s);
        synchronized (HallRoutes.class) {
            INSTANCES.put(s, h);
        }
        s.route("/purchaseBidGroup/getSellPartsCityListV2", h::cityList);
        s.route("/purchaseBidGroup/getNewPurchaseGroupList", h::hallList);
        s.route("/purchaseBidGroup/getPurchaseGroupDetail", h::sellerDetail);
        s.route("/purchaseBidGroup/getBidInfoDetail", h::partsToQuote);
        s.route("/purchaseBidGroup/deployGroupBid", h::deployGroupBid);
        s.route("/purchaseBid/deployBid", h::deployBid);
        s.route("/common/getBidTypeList", h::bidTypes);
        s.route("/purchaseBidGroup/getMyBidList", h::myBidList);
        s.route("/purchaseBidGroup/getUserBidTypeListByGroupNo", h::myBidsOnGroup);
        s.route("/purchaseBid/getUserBidDetail", h::bidDetail);
        s.route("/purchaseBidGroup/getMyPurchaseGroupList", h::myPurchases);
        s.route("/purchaseBidGroup/getMyPurchaseGroupDetailBySupplier", h::buyerDetail);
        s.route("/purchaseBid/saveOrder", h::saveOrder);
    }

    private static JSONObject notLoggedIn() {
        return BackendServer.fail(100000, "请先登录");
    }

    private static JSONObject noSuchPurchase() {
        return BackendServer.fail(300001, "求购不存在");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // ---------------------------------------------------------------- the purchases

    private List<JSONObject> allGroups() {
        PurchaseRoutes purchases = PurchaseRoutes.of(s);
        List<JSONObject> list = new ArrayList<>();
        if (purchases != null) {
            synchronized (purchases.groups) {
                list.addAll(purchases.groups.values());
            }
        }
        return list;
    }

    private JSONObject group(String groupNo) {
        PurchaseRoutes purchases = PurchaseRoutes.of(s);
        return purchases == null || groupNo == null ? null : purchases.groups.get(groupNo);
    }

    private static JSONArray parts(JSONObject group) {
        JSONArray parts = group.optJSONArray("productCategoryList");
        return parts == null ? new JSONArray() : parts;
    }

    private static JSONObject part(JSONObject group, long userPurchaseId) {
        JSONArray parts = parts(group);
        for (int i = 0; i < parts.length(); i++) {
            if (parts.optJSONObject(i).optLong("userPurchaseId") == userPurchaseId) {
                return parts.optJSONObject(i);
            }
        }
        return null;
    }

    /** Newest first: the latest refreshed, then the latest posted. */
    private static void newestFirst(List<JSONObject> groups) {
        groups.sort((a, b) -> {
            int byTime = b.optString("refreshDT").compareTo(a.optString("refreshDT"));
            return byTime != 0 ? byTime : Long.compare(b.optLong("groupNo"), a.optLong("groupNo"));
        });
    }

    /** The page the call asks for ("page" from 1, "pageSize"). */
    private static <T> List<T> page(List<T> all, BackendServer.Call c) {
        int size = Math.max(1, c.getInt("pageSize", 20));
        int from = Math.max(0, (c.getInt("page", 1) - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private List<JSONObject> bidsWhere(java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (bids) {
            for (JSONObject b : bids.values()) {
                if (test.test(b)) {
                    list.add(b);
                }
            }
        }
        return list;
    }

    /** The sellers who quoted the purchase, in the order of their first quote. */
    private List<Long> suppliers(String groupNo) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject b : bidsWhere(b -> b.optString("groupNo").equals(groupNo))) {
            if (!ids.contains(b.optLong("userID"))) {
                ids.add(b.optLong("userID"));
            }
        }
        return ids;
    }

    private String picUrl(String key) {
        return key == null || key.isEmpty() || key.startsWith("http") ? key : s.url() + "/upload/" + key;
    }

    /** A user as the app reads a "profile": account, name, avatar, whether the store takes cash on delivery, the store. */
    private JSONObject profile(long uid) throws Exception {
        JSONObject u = s.users.get(uid);
        if (u == null) {
            return new JSONObject().put("userID", uid);
        }
        JSONObject store = u.optJSONObject("store") == null ? new JSONObject() : u.getJSONObject("store");
        return new JSONObject().put("userID", uid).put("userAccount", u.optString("userAccount"))
                .put("name", u.optString("name")).put("avatar", u.optString("avatar"))
                .put("isCashTag", OrderRoutes.of(s).cashOnDelivery(u))
                .put("store", new JSONObject().put("storeID", store.optLong("storeID")).put("storeTitle", store.optString("storeTitle"))
                        .put("address", store.optString("address")).put("areaID", store.optInt("areaID"))
                        .put("logo", store.optString("logo")));
    }

    /**
     * A purchase as the lists and details read it (NewPurchaseAdapterBean): the group's own fields,
     * its first part (the single part of a one-part purchase), the part names, pictures, the quote
     * counts and the buyer's profile.
     */
    private JSONObject purchaseJson(JSONObject g) throws Exception {
        JSONObject out = new JSONObject(g.toString());
        out.remove("pics");
        JSONArray parts = parts(g);
        JSONObject first = parts.length() > 0 ? parts.getJSONObject(0) : new JSONObject();
        JSONArray names = new JSONArray();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length(); i++) {
            String name = parts.getJSONObject(i).optString("categoryName");
            names.put(name);
            joined.append(i == 0 ? "" : "、").append(name);
        }
        JSONArray pictures = new JSONArray();
        JSONArray pics = g.optJSONArray("pics");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            pictures.put(new JSONObject().put("url", picUrl(pics.optString(i))));
        }
        String groupNo = g.optString("groupNo");
        return out.put("userPurchaseId", first.optLong("userPurchaseId")).put("categoryTitle", first.optString("productTitle"))
                .put("categoryCode", first.optString("categoryCode")).put("categoryName", first.optString("categoryName"))
                .put("categoryType", first.optInt("categoryType")).put("brandId", first.optInt("brandId"))
                .put("modelVersion", first.optString("modelVersion")).put("purchaseCount", first.optInt("purchaseCount"))
                .put("arrivalType", first.optInt("arrivalType")).put("unit", "件")
                .put("categoryNameList", names).put("categoryNames", joined.toString()).put("pictures", pictures)
                .put("updateDT", g.optString("refreshDT"))
                .put("supplierBidSums", suppliers(groupNo).size())
                .put("bidSums", bidsWhere(b -> b.optString("groupNo").equals(groupNo)).size())
                .put("profile", profile(g.optLong("userID")));
    }

    private JSONArray purchasesJson(List<JSONObject> groups) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject g : groups) {
            out.put(purchaseJson(g));
        }
        return out;
    }

    // ---------------------------------------------------------------- areas

    /** The province and the city of an area (a province, city or district of the reference areas), or null. */
    private JSONObject[] provinceAndCity(int areaId) {
        JSONArray provinces = s.data.optJSONArray("areas");
        for (int i = 0; provinces != null && i < provinces.length(); i++) {
            JSONObject province = provinces.optJSONObject(i);
            JSONArray cities = province.optJSONArray("child");
            for (int j = 0; cities != null && j < cities.length(); j++) {
                JSONObject city = cities.optJSONObject(j);
                boolean inCity = city.optInt("areaID") == areaId;
                JSONArray districts = city.optJSONArray("child");
                for (int k = 0; !inCity && districts != null && k < districts.length(); k++) {
                    inCity = districts.optJSONObject(k).optInt("areaID") == areaId;
                }
                if (inCity) {
                    return new JSONObject[] {province, city};
                }
            }
        }
        return null;
    }

    private int cityOf(int areaId) {
        JSONObject[] found = provinceAndCity(areaId);
        return found == null ? 0 : found[1].optInt("areaID");
    }

    /** The open purchases other users may quote (everyone's, for a visitor). */
    private List<JSONObject> openPurchasesFor(long viewer) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : allGroups()) {
            if (g.optInt("status") == 0 && g.optLong("userID") != viewer) {
                list.add(g);
            }
        }
        return list;
    }

    /** The provinces and cities where the hall has purchases: [{provinceId, provinceName, cityList: [{cityId, cityName}]}]. */
    Object cityList(BackendServer.Call c) throws Exception {
        Map<Integer, JSONObject> provinces = new LinkedHashMap<>();
        for (JSONObject g : openPurchasesFor(c.uid())) {
            JSONObject[] found = provinceAndCity(g.optInt("areaID"));
            if (found == null) {
                continue;
            }
            JSONObject province = provinces.get(found[0].optInt("areaID"));
            if (province == null) {
                province = new JSONObject().put("provinceId", found[0].optInt("areaID"))
                        .put("provinceName", found[0].optString("areaName")).put("cityList", new JSONArray());
                provinces.put(found[0].optInt("areaID"), province);
            }
            JSONArray cities = province.getJSONArray("cityList");
            boolean listed = false;
            for (int i = 0; i < cities.length(); i++) {
                listed |= cities.getJSONObject(i).optInt("cityId") == found[1].optInt("areaID");
            }
            if (!listed) {
                cities.put(new JSONObject().put("cityId", found[1].optInt("areaID")).put("cityName", found[1].optString("areaName")));
            }
        }
        return BackendServer.ok(BackendServer.array(provinces.values()));
    }

    // ---------------------------------------------------------------- the hall

    /** The brand (logoCode) of the purchase's car, from the car catalogue. */
    private String brandOf(JSONObject g) {
        JSONObject cars = s.data.optJSONObject("cars");
        String series = g.optString("seriesCode");
        JSONArray models = cars == null ? null : cars.optJSONArray("models");
        for (int i = 0; series.isEmpty() && models != null && i < models.length(); i++) {
            if (models.optJSONObject(i).optString("carModelId").equals(g.optString("carModelCode"))) {
                series = models.optJSONObject(i).optString("seriesCode");
            }
        }
        JSONArray allSeries = cars == null ? null : cars.optJSONArray("series");
        for (int i = 0; allSeries != null && i < allSeries.length(); i++) {
            JSONObject one = allSeries.optJSONObject(i);
            if (one.optString("seriesCode").equals(series) || one.optString("carModelId").equals(g.optString("carModelCode"))) {
                return one.optString("logoCode");
            }
        }
        return "";
    }

    /**
     * Whether the purchase is one for the seller's business: a part of a category the store deals in
     * (byjCode, the part's or its parent's code), or a car of a brand it deals in (logoCode).
     */
    private boolean forStore(JSONObject g, JSONObject user) {
        JSONObject store = user == null ? null : user.optJSONObject("store");
        JSONArray categories;
        try {
            categories = new JSONArray(store == null ? "[]" : store.optString("storeCategorys", "[]").trim());
        } catch (Exception e) {
            return false; // none saved
        }
        String brand = brandOf(g);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            String byj = category == null ? "" : category.optString("byjCode");
            String logo = category == null ? "" : category.optString("logoCode");
            if (!logo.isEmpty() && !"0".equals(logo) && logo.equals(brand)) {
                return true;
            }
            JSONArray parts = parts(g);
            for (int j = 0; !byj.isEmpty() && !"0".equals(byj) && j < parts.length(); j++) {
                JSONObject part = parts.optJSONObject(j);
                if (byj.equals(part.optString("categoryCode")) || byj.equals(part.optString("parentCode"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean mentions(JSONObject g, String keyword) {
        StringBuilder text = new StringBuilder(g.optString("carModelName")).append(' ').append(g.optString("purchaseDesc"))
                .append(' ').append(g.optString("vinCode"));
        JSONArray parts = parts(g);
        for (int i = 0; i < parts.length(); i++) {
            text.append(' ').append(parts.optJSONObject(i).optString("categoryName"))
                    .append(' ').append(parts.optJSONObject(i).optString("productTitle"));
        }
        return text.toString().contains(keyword);
    }

    /**
     * The hall, a page of it: type 1 all open purchases of others, type 2 those for the seller's
     * business (signed in), type 0 those that mention "keyword"; "cityId" (a city) narrows it.
     */
    Object hallList(BackendServer.Call c) throws Exception {
        int type = c.getInt("type", 1);
        int cityId = c.getInt("cityId", 0);
        String keyword = c.get("keyword", "").trim();
        if (type == 2 && c.user == null) {
            return notLoggedIn();
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject g : openPurchasesFor(c.uid())) {
            if ((cityId <= 0 || cityOf(g.optInt("areaID")) == cityId)
                    && (type != 2 || forStore(g, c.user))
                    && (type != 0 || (!keyword.isEmpty() && mentions(g, keyword)))) {
                found.add(g);
            }
        }
        newestFirst(found);
        return BackendServer.ok(purchasesJson(page(found, c)));
    }

    // ---------------------------------------------------------------- quotes

    private JSONObject bidType(int type) {
        JSONObject hall = s.data.optJSONObject("hall");
        JSONArray types = hall == null ? null : hall.optJSONArray("bidTypes");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optJSONObject(i).optInt("bidType") == type) {
                return types.optJSONObject(i);
            }
        }
        return null;
    }

    Object bidTypes(BackendServer.Call c) {
        JSONObject hall = s.data.optJSONObject("hall");
        JSONArray types = hall == null ? null : hall.optJSONArray("bidTypes");
        return BackendServer.ok(types == null ? new JSONArray() : types);
    }

    /** The purchase a seller may quote, or the failure to answer. */
    private Object quotable(BackendServer.Call c, JSONObject g) {
        if (c.user == null) {
            return notLoggedIn();
        }
        if (g == null) {
            return noSuchPurchase();
        }
        if (g.optLong("userID") == c.uid()) {
            return BackendServer.fail(300002, "不能给自己的采购报价");
        }
        if (g.optInt("status") != 0) {
            return BackendServer.fail(300003, "该采购已关闭");
        }
        return g;
    }

    private JSONObject newBid(JSONObject g, long userPurchaseId, long sellerId, double price) throws Exception {
        long id = s.nextId();
        JSONObject bid = new JSONObject().put("userBidId", id).put("userPurchaseId", userPurchaseId)
                .put("groupNo", g.optString("groupNo")).put("userID", sellerId).put("price", price)
                .put("supplyType", 0).put("bidType", 0).put("bidTypeName", "").put("bidDesc", "")
                .put("productID", 0).put("status", 0).put("createDT", now());
        bids.put(id, bid);
        return bid;
    }

    /** The parts of a purchase to quote: {groupNo, ..., userPurchaseTypeList: [{userPurchaseId, categoryName}]}. */
    Object partsToQuote(BackendServer.Call c) throws Exception {
        JSONObject group = group(c.get("groupNo"));
        Object g = quotable(c, group);
        if (g != group) {
            return g;
        }
        JSONObject out = purchaseJson(group);
        JSONArray types = new JSONArray();
        JSONArray parts = parts(group);
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            types.put(new JSONObject().put("userPurchaseId", part.optLong("userPurchaseId"))
                    .put("categoryName", part.optString("categoryName")).put("categoryTitle", part.optString("productTitle"))
                    .put("purchaseCount", part.optInt("purchaseCount")));
        }
        return BackendServer.ok(out.put("userPurchaseTypeList", types));
    }

    /** Quotes on parts of a purchase ("userBidStr": [{userPurchaseId, price, bidType, supplyType, bidDesc}]); data is how many. */
    Object deployGroupBid(BackendServer.Call c) throws Exception {
        JSONObject group = group(c.get("groupNo"));
        Object g = quotable(c, group);
        if (g != group) {
            return g;
        }
        JSONArray sent = new JSONArray(c.get("userBidStr", "[]"));
        if (sent.length() == 0) {
            return BackendServer.fail(100002, "你还没有报价");
        }
        for (int i = 0; i < sent.length(); i++) {
            JSONObject one = sent.getJSONObject(i);
            if (part(group, one.optLong("userPurchaseId")) == null) {
                return BackendServer.fail(100002, "配件不存在");
            }
            if (one.optDouble("price", 0) <= 0) {
                return BackendServer.fail(100002, "请输入价格");
            }
            if (bidType(one.optInt("bidType")) == null) {
                return BackendServer.fail(100002, "请选择配件类型");
            }
        }
        for (int i = 0; i < sent.length(); i++) {
            JSONObject one = sent.getJSONObject(i);
            newBid(group, one.optLong("userPurchaseId"), c.uid(), one.optDouble("price"))
                    .put("bidType", one.optInt("bidType")).put("bidTypeName", bidType(one.optInt("bidType")).optString("bidTypeName"))
                    .put("supplyType", one.optInt("supplyType")).put("bidDesc", one.optString("bidDesc", ""));
        }
        return BackendServer.ok(sent.length());
    }

    /** A quote on one part, with a product of the seller's store when "productID" is sent; data is its id. */
    Object deployBid(BackendServer.Call c) throws Exception {
        long userPurchaseId = c.getLong("userPurchaseId", 0);
        PurchaseRoutes purchases = PurchaseRoutes.of(s);
        JSONObject group = purchases == null ? null : purchases.groupOfPart(userPurchaseId);
        Object g = quotable(c, group);
        if (g != group) {
            return g;
        }
        if (c.getDouble("price", 0) <= 0) {
            return BackendServer.fail(100002, "请输入价格");
        }
        long productId = c.getLong("productID", 0);
        if (productId > 0) {
            ShopRoutes shop = ShopRoutes.of(s);
            JSONObject product = shop == null ? null : shop.products.get(productId);
            JSONObject store = c.user.optJSONObject("store");
            if (product == null || store == null || product.optLong("storeID") != store.optLong("storeID")) {
                return BackendServer.fail(300004, "商品不存在");
            }
        }
        JSONObject bid = newBid(group, userPurchaseId, c.uid(), c.getDouble("price", 0))
                .put("supplyType", c.getInt("supplyType", 0)).put("bidDesc", c.get("bidDesc", "")).put("productID", productId);
        return BackendServer.ok(bid.getLong("userBidId"));
    }

    /** A quote as the app reads it (NewBidUserAdapterBean): the quote, its part, the seller's profile and the product offered. */
    private JSONObject bidJson(JSONObject b) throws Exception {
        JSONObject group = group(b.optString("groupNo"));
        JSONObject part = group == null ? null : part(group, b.optLong("userPurchaseId"));
        JSONObject out = new JSONObject(b.toString())
                .put("categoryName", part == null ? "" : part.optString("categoryName"))
                .put("categoryTitle", part == null ? "" : part.optString("productTitle"))
                .put("unit", "件").put("profile", profile(b.optLong("userID")));
        ShopRoutes shop = ShopRoutes.of(s);
        JSONObject product = b.optLong("productID") > 0 && shop != null ? shop.products.get(b.optLong("productID")) : null;
        if (product != null) {
            JSONArray pics = product.optJSONArray("pics");
            JSONArray pictures = new JSONArray();
            for (int i = 0; pics != null && i < pics.length(); i++) {
                pictures.put(new JSONObject().put("url", picUrl(pics.optString(i))));
            }
            String pic = pictures.length() > 0 ? pictures.getJSONObject(0).getString("url") : "";
            JSONObject store = profile(b.optLong("userID")).getJSONObject("store");
            out.put("pic", pic).put("pictures", pictures).put("productModel", product.optString("productModel"))
                    .put("product", new JSONObject().put("productID", product.optLong("productID"))
                            .put("productName", product.optString("productName")).put("price", product.optDouble("price"))
                            .put("picture", pic).put("stock", product.optInt("stock")).put("status", ShopRoutes.status(product))
                            .put("storeID", product.optLong("storeID")).put("storeTitle", store.optString("storeTitle")));
        }
        return out;
    }

    // ---------------------------------------------------------------- a seller's view

    /** A purchase to a seller: the purchase and a row for each supplier who quoted (their first quote). */
    Object sellerDetail(BackendServer.Call c) throws Exception {
        JSONObject g = group(c.get("groupNo"));
        if (g == null) {
            return noSuchPurchase();
        }
        JSONArray rows = new JSONArray();
        for (long supplier : suppliers(g.optString("groupNo"))) {
            rows.put(bidJson(bidsWhere(b -> b.optString("groupNo").equals(g.optString("groupNo"))
                    && b.optLong("userID") == supplier).get(0)));
        }
        return BackendServer.ok(purchaseJson(g).put("userBidList", rows));
    }

    /** The purchases the seller quoted, the latest quoted first, each with the id of the seller's latest quote on it. */
    Object myBidList(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        List<JSONObject> mine = bidsWhere(b -> b.optLong("userID") == c.uid());
        Collections.reverse(mine);
        List<String> groupNos = new ArrayList<>();
        List<JSONObject> latest = new ArrayList<>();
        for (JSONObject b : mine) {
            if (!groupNos.contains(b.optString("groupNo")) && group(b.optString("groupNo")) != null) {
                groupNos.add(b.optString("groupNo"));
                latest.add(b);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject b : page(latest, c)) {
            out.put(purchaseJson(group(b.optString("groupNo"))).put("userBidId", b.optLong("userBidId")));
        }
        return BackendServer.ok(out);
    }

    /** A purchase the seller quoted: each part with the seller's quotes on it (myBidTypeList). */
    Object myBidsOnGroup(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONObject g = group(c.get("groupNo"));
        if (g == null) {
            return noSuchPurchase();
        }
        JSONArray types = new JSONArray();
        JSONArray parts = parts(g);
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            JSONArray mine = new JSONArray();
            for (JSONObject b : bidsWhere(b -> b.optLong("userPurchaseId") == part.optLong("userPurchaseId") && b.optLong("userID") == c.uid())) {
                mine.put(bidJson(b));
            }
            types.put(new JSONObject().put("userPurchaseId", part.optLong("userPurchaseId"))
                    .put("categoryName", part.optString("categoryName")).put("myBidTypeList", mine));
        }
        return BackendServer.ok(purchaseJson(g).put("userPurchaseTypeList", types));
    }

    /** One quote, to its seller or to the buyer it was made to. */
    Object bidDetail(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONObject b = bids.get(c.getLong("userBidId", 0));
        JSONObject g = b == null ? null : group(b.optString("groupNo"));
        if (g == null || (b.optLong("userID") != c.uid() && g.optLong("userID") != c.uid())) {
            return BackendServer.fail(300005, "报价不存在");
        }
        return BackendServer.ok(bidJson(b));
    }

    // ---------------------------------------------------------------- a buyer's view

    /** The buyer's purchases, newest first, whatever their status. */
    Object myPurchases(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject g : allGroups()) {
            if (g.optLong("userID") == c.uid()) {
                mine.add(g);
            }
        }
        newestFirst(mine);
        return BackendServer.ok(purchasesJson(page(mine, c)));
    }

    /**
     * The buyer's purchase with the quotes it got, by supplier (userBidSupplierList: the supplier's
     * profile and its quotes under "userBidPurchaseType").
     */
    Object buyerDetail(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        JSONObject g = group(c.get("groupNo"));
        if (g == null || g.optLong("userID") != c.uid()) {
            return noSuchPurchase();
        }
        JSONArray suppliers = new JSONArray();
        for (long supplier : suppliers(g.optString("groupNo"))) {
            JSONArray quotes = new JSONArray();
            for (JSONObject b : bidsWhere(b -> b.optString("groupNo").equals(g.optString("groupNo")) && b.optLong("userID") == supplier)) {
                quotes.put(bidJson(b));
            }
            suppliers.put(new JSONObject().put("userID", supplier).put("profile", profile(supplier))
                    .put("isCoreSupplierTag", 0).put("userBidPurchaseType", quotes));
        }
        return BackendServer.ok(purchaseJson(g).put("userBidSupplierList", suppliers));
    }

    // ---------------------------------------------------------------- pre-order

    /**
     * Orders products ("orderProducts": [{productID, quantity, storeID, unitPrice}]) for a receipt
     * address of the buyer; one order per store, waiting for payment. "amount" must be their total.
     * The answer is the first order: {orderCode, createDT, orderDetails: [{name, areaID, storeTitle,
     * userAccount, logo}]}, a detail per order.
     */
    Object saveOrder(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return notLoggedIn();
        }
        OrderRoutes orders = OrderRoutes.of(s);
        ShopRoutes shop = ShopRoutes.of(s);
        JSONObject address = null;
        for (JSONObject r : orders.recepientsOf(c.uid())) {
            if (r.optLong("recepientID") == c.getLong("recepientID", 0)) {
                address = r;
            }
        }
        if (address == null) {
            return BackendServer.fail(1, "请填写收货信息");
        }
        JSONArray items = new JSONArray(c.get("orderProducts", "[]"));
        Map<Long, OrderRoutes.Order> byStore = new LinkedHashMap<>();
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = shop.products.get(item.optLong("productID"));
            if (product == null || ShopRoutes.status(product) != 1) {
                return BackendServer.fail(300004, "商品已下架");
            }
            if (item.optInt("quantity") <= 0 || item.optInt("quantity") > product.optInt("stock")) {
                return BackendServer.fail(300004, "库存不足");
            }
            OrderRoutes.Order o = byStore.get(product.optLong("storeID"));
            if (o == null) {
                o = new OrderRoutes.Order();
                o.storeID = product.optLong("storeID");
                byStore.put(o.storeID, o);
            }
            o.items.add(new JSONObject().put("productID", product.optLong("productID")).put("qPrice", product.optDouble("price"))
                    .put("quantity", item.optInt("quantity")).put("productTitle", product.optString("productName"))
                    .put("productDesc", product.optString("productDesc")).put("remark", ""));
            o.productAmount += product.optDouble("price") * item.optInt("quantity");
            total += product.optDouble("price") * item.optInt("quantity");
        }
        if (byStore.isEmpty()) {
            return BackendServer.fail(100002, "请选择商品");
        }
        if (Math.abs(total - c.getDouble("amount", -1)) > 0.01) {
            return BackendServer.fail(300004, "商品价格已更新");
        }
        String now = now();
        JSONArray details = new JSONArray();
        OrderRoutes.Order first = null;
        for (OrderRoutes.Order o : byStore.values()) {
            o.orderID = s.nextId();
            o.orderCode = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + o.orderID;
            o.orderDT = now;
            o.buyerID = c.uid();
            JSONObject seller = ShopRoutes.of(s).ownerOf(o.storeID);
            o.sellerID = seller == null ? 0 : seller.optLong("userID");
            o.recepient = new JSONObject(address.toString());
            o.actualPayment = o.productAmount;
            o.status = OrderRoutes.STATUS_WAIT_PAY;
            orders.orders.put(o.orderID, o);
            first = first == null ? o : first;
            JSONObject store = seller == null ? new JSONObject() : profile(o.sellerID).getJSONObject("store");
            details.put(new JSONObject().put("name", address.optString("name")).put("areaID", address.optInt("areaID"))
                    .put("storeTitle", store.optString("storeTitle")).put("userAccount", seller == null ? "" : seller.optString("userAccount"))
                    .put("logo", store.optString("logo")));
        }
        // The time as the database gives it, with its fraction of a second (the result screen drops it).
        return BackendServer.ok(new JSONObject().put("orderCode", first.orderCode).put("createDT", now + ".0")
                .put("orderDetails", details));
    }
}
