// Stand-in for the backend's store and product endpoints (/store/*, /product/*): stores and their products kept per user.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user's store is the "store" object of the user's record (storeID, storeTitle, address, areaID,
 * storeCategorys), with the photo keys this class adds ("pictures"). Products are kept here by id,
 * each naming its store and user. A product is on sale (status 1) while it has stock and sold out
 * (status 2) without. Lists and details are built from these records; areas come from the
 * reference data's "areas" tree, car model names from its car catalogue ("cars"),
 * attribute names of a category from "shop"."productAttributes" (or its "default" list).
 */
public class ShopRoutes {

    private static final Map<BackendServer, ShopRoutes> INSTANCES = new WeakHashMap<>();

    /** Products by id, in the order they were published. */
    public final Map<Long, JSONObject> products = Collections.synchronizedMap(new LinkedHashMap<Long, JSONObject>());

    private final BackendServer s;
    final Map<Integer, JSONObject> areas = new ConcurrentHashMap<>();

    private ShopRoutes(BackendServer s) {
        this.s = s;
        addAreas(s.data.optJSONArray("areas"));
    }

    /** Keeps the areas of the reference data's tree (each with its "child" areas) by id. */
    private void addAreas(JSONArray list) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.optJSONObject(i);
            if (a != null) {
                areas.put(a.optInt("areaID"), a);
                addAreas(a.optJSONArray("child"));
            }
        }
    }

    public static synchronized ShopRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        ShopRoutes r = new ShopRoutes(s);
        synchronized (ShopRoutes.class) {
            INSTANCES.put(s, r);
        }
        s.route("/store/saveORUpdateStoreInfo", r::saveStore);
        s.route("/store/getStoreDetail", r::storeDetail);
        s.route("/store/getStoreList", r::storeList);
        s.route("/store/getStoreAndProductList", r::storeAndProductList);
        s.route("/store/getStoreAllCity", r::storeCities);
        s.route("/store/getExistCategory", r::existCategory);
        s.route("/product/getProductAttribute", r::productAttributes);
        s.route("/product/saveProductInfo", r::saveProduct);
        s.route("/product/updateProductInfo", r::updateProduct);
        s.route("/product/deleteProduct", r::deleteProduct);
        s.route("/product/getProductList", r::productList);
        s.route("/product/getProductDetail", r::productDetail);
        s.route("/product/getProductDetailById", r::productDetail);
        s.route("/product/getProductListByKeyword", r::productsByKeyword);
    }

    // ---------------------------------------------------------------- stores

    /** The user's store, made when the user has none yet. */
    public JSONObject storeOf(JSONObject user) throws Exception {
        JSONObject store = user.optJSONObject("store");
        if (store == null) {
            store = new JSONObject().put("storeID", s.nextId()).put("storeTitle", "").put("address", "")
                    .put("areaID", 0).put("storeCategorys", "");
            user.put("store", store);
        }
        return store;
    }

    /** The user whose store has this id, or null. */
    public JSONObject ownerOf(long storeId) {
        for (JSONObject u : s.users.values()) {
            JSONObject store = u.optJSONObject("store");
            if (store != null && store.optLong("storeID") == storeId) {
                return u;
            }
        }
        return null;
    }

    /** The users whose store has a name, in the order of their ids. */
    private List<JSONObject> namedStoreOwners() {
        List<JSONObject> owners = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            JSONObject store = u.optJSONObject("store");
            if (store != null && !store.optString("storeTitle").isEmpty()) {
                owners.add(u);
            }
        }
        owners.sort((a, b) -> Long.compare(a.optLong("userID"), b.optLong("userID")));
        return owners;
    }

    Object saveStore(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        String title = c.get("storeTitle", "").trim();
        if (title.isEmpty()) {
            return BackendServer.fail(100002, "请输入店铺名称");
        }
        JSONObject store = storeOf(c.user);
        JSONArray pics = sentPictures(c);
        store.put("storeTitle", title).put("areaID", c.getInt("areaID", 0)).put("address", c.get("address", ""))
                .put("pictures", pics);
        return BackendServer.ok(null);
    }

    /** The store as the store screens read it (StallsAdapterBean, ShopDetailBean). */
    private JSONObject storeJson(JSONObject owner) throws Exception {
        JSONObject store = storeOf(owner);
        long storeId = store.optLong("storeID");
        JSONArray pictures = pictureUrls(store.optJSONArray("pictures"));
        String logo = owner.optString("avatar");
        if (logo.isEmpty() && pictures.length() > 0) {
            logo = pictures.getJSONObject(0).getString("url");
        }
        int count = productsOf(storeId).size();
        JSONArray contacts = new JSONArray();
        if (!owner.optString("userAccount").isEmpty()) {
            contacts.put(owner.optString("userAccount"));
        }
        return new JSONObject().put("storeID", storeId).put("userID", owner.optLong("userID"))
                .put("storeTitle", store.optString("storeTitle")).put("address", store.optString("address"))
                .put("areaID", store.optInt("areaID")).put("logo", fileUrl(logo)).put("pictures", pictures)
                .put("storeProductCount", count).put("storeCategorys", categories(store))
                .put("storeContacts", contacts).put("longitude", owner.optDouble("longitude", 0))
                .put("latitude", owner.optDouble("latitude", 0));
    }

    /** The store's categories (saved by the app as a JSON array text), one object each. */
    JSONArray categories(JSONObject store) {
        JSONArray out = new JSONArray();
        JSONArray saved;
        try {
            saved = new JSONArray(store.optString("storeCategorys").trim());
        } catch (Exception e) {
            return out; // none saved yet
        }
        for (int i = 0; i < saved.length(); i++) {
            JSONObject c = saved.optJSONObject(i);
            if (c == null) {
                continue;
            }
            try {
                out.put(new JSONObject().put("categoryTitle", c.optString("categoryTitle"))
                        .put("byjCode", c.optString("byjCode")).put("qcjCode", c.optString("qcjCode"))
                        .put("logoCode", c.optString("logoCode")).put("seriesCode", c.optString("seriesCode"))
                        .put("brandId", toInt(c.optString("brandId"))).put("categoryIndex", String.valueOf(i))
                        .put("storeID", store.optLong("storeID")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** Whether one of the store's categories has this value under the key (an empty value, or "0", always matches). */
    private boolean hasCategory(JSONObject store, String key, String value) {
        if (value == null || value.isEmpty() || "0".equals(value)) {
            return true;
        }
        JSONArray cats = categories(store);
        for (int i = 0; i < cats.length(); i++) {
            if (value.equals(cats.optJSONObject(i).optString(key))) {
                return true;
            }
        }
        return false;
    }

    Object storeDetail(BackendServer.Call c) throws Exception {
        JSONObject owner = ownerOf(c.getLong("storeID", 0));
        if (owner == null) {
            return BackendServer.fail(300001, "店铺不存在");
        }
        return BackendServer.ok(storeJson(owner));
    }

    Object storeList(BackendServer.Call c) throws Exception {
        int areaId = c.getInt("areaID", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject owner : namedStoreOwners()) {
            JSONObject store = storeOf(owner);
            if (inArea(store.optInt("areaID"), areaId) && hasCategory(store, "qcjCode", c.get("qcjCode"))
                    && hasCategory(store, "byjCode", c.get("byjCode"))) {
                found.add(owner);
            }
        }
        if (c.get("longitude") != null && c.get("latitude") != null) {
            // Nearby: the stores whose owners gave a position, nearest first.
            double lon = c.getDouble("longitude", 0), lat = c.getDouble("latitude", 0);
            found.removeIf(u -> !u.has("longitude"));
            found.sort((a, b) -> Double.compare(distance(a, lon, lat), distance(b, lon, lat)));
        }
        JSONArray out = new JSONArray();
        for (JSONObject owner : page(found, c, 20)) {
            out.put(storeJson(owner));
        }
        return BackendServer.ok(out);
    }

    Object storeAndProductList(BackendServer.Call c) throws Exception {
        int areaId = c.getInt("areaID", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject owner : namedStoreOwners()) {
            JSONObject store = storeOf(owner);
            if (inArea(store.optInt("areaID"), areaId) && hasCategory(store, "byjCode", c.get("byjCode"))
                    && hasCategory(store, "logoCode", c.get("logoCode")) && !onSale(store.optLong("storeID")).isEmpty()) {
                found.add(owner);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject owner : page(found, c, 10)) {
            JSONObject json = storeJson(owner);
            JSONArray items = new JSONArray();
            for (JSONObject p : onSale(json.getLong("storeID"))) {
                if (items.length() < 3) {
                    items.put(listItem(p));
                }
            }
            out.put(json.put("products", items));
        }
        return BackendServer.ok(out);
    }

    Object storeCities(BackendServer.Call c) throws Exception {
        Map<Integer, String> cities = new LinkedHashMap<>();
        for (JSONObject owner : namedStoreOwners()) {
            JSONObject city = cityOf(storeOf(owner).optInt("areaID"));
            if (city != null) {
                cities.put(city.optInt("areaID"), city.optString("areaName"));
            }
        }
        JSONArray out = new JSONArray();
        int index = 0;
        for (Map.Entry<Integer, String> e : cities.entrySet()) {
            out.put(new JSONObject().put("cityId", e.getKey()).put("cityName", e.getValue()).put("orderIndex", index++));
        }
        return BackendServer.ok(out);
    }

    Object existCategory(BackendServer.Call c) throws Exception {
        Map<String, String> parts = new LinkedHashMap<>();
        Map<String, String> logos = new LinkedHashMap<>();
        for (JSONObject owner : namedStoreOwners()) {
            JSONArray cats = categories(storeOf(owner));
            for (int i = 0; i < cats.length(); i++) {
                JSONObject cat = cats.getJSONObject(i);
                // "0" is the app's placeholder for the code that an entry doesn't have
                if (!cat.optString("byjCode").matches("0?")) {
                    parts.put(cat.optString("byjCode"), cat.optString("categoryTitle"));
                }
                if (!cat.optString("logoCode").matches("0?")) {
                    logos.put(cat.optString("logoCode"), cat.optString("categoryTitle"));
                }
            }
        }
        JSONArray categorys = new JSONArray();
        for (Map.Entry<String, String> e : parts.entrySet()) {
            categorys.put(new JSONObject().put("categoryCode", e.getKey()).put("categoryName", e.getValue()));
        }
        JSONArray carLogos = new JSONArray();
        for (Map.Entry<String, String> e : logos.entrySet()) {
            carLogos.put(new JSONObject().put("logoCode", e.getKey()).put("logoName", e.getValue()));
        }
        return BackendServer.ok(new JSONObject().put("categorys", categorys).put("carLogos", carLogos));
    }

    // ---------------------------------------------------------------- products

    /** The attributes a product of the category has (reference data), each with its id, name, unit and hint. */
    private JSONArray attributesOf(String categoryCode) {
        JSONObject shop = s.data.optJSONObject("shop");
        JSONObject all = shop == null ? null : shop.optJSONObject("productAttributes");
        if (all == null) {
            return new JSONArray();
        }
        JSONArray list = all.optJSONArray(categoryCode == null ? "" : categoryCode);
        return list != null ? list : all.optJSONArray("default") != null ? all.optJSONArray("default") : new JSONArray();
    }

    Object productAttributes(BackendServer.Call c) {
        return BackendServer.ok(attributesOf(c.get("categoryCode")));
    }

    /** The products of the store, newest first, with their status worked out from the stock. */
    private List<JSONObject> productsOf(long storeId) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (products) {
            for (JSONObject p : products.values()) {
                if (p.optLong("storeID") == storeId) {
                    list.add(0, p);
                }
            }
        }
        return list;
    }

    List<JSONObject> onSale(long storeId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : productsOf(storeId)) {
            if (status(p) == 1) {
                list.add(p);
            }
        }
        return list;
    }

    /** 1 on sale, 2 sold out. */
    static int status(JSONObject p) {
        return p.optInt("stock") > 0 ? 1 : 2;
    }

    /** Reads the product fields the app sends on save and update into the record. */
    private String fill(JSONObject p, BackendServer.Call c) throws Exception {
        String name = c.get("productName", "").trim();
        if (name.isEmpty()) {
            return "请输入商品名称";
        }
        if (c.getDouble("price", 0) <= 0) {
            return "请输入正确的价格";
        }
        if (c.getInt("stock", 0) <= 0) {
            return "请输入库存";
        }
        JSONArray pics = sentPictures(c);
        p.put("productName", name).put("categoryType", c.getInt("categoryType", 0))
                .put("categoryCode", c.get("categoryCode", "")).put("brandID", c.getInt("brandID", 0))
                .put("productModel", c.get("productModel", "")).put("price", c.getDouble("price", 0))
                .put("stock", c.getInt("stock", 0)).put("productDesc", c.get("productDesc", ""))
                .put("areaID", c.getInt("areaID", 0)).put("pics", pics)
                .put("attributes", new JSONArray(c.get("attributesArray", "[]")))
                .put("carModels", idList(c.get("carModelsArray", "[]")))
                .put("lastUpdateDT", now());
        return null;
    }

    Object saveProduct(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject store = storeOf(c.user);
        if (c.getLong("storeID", -1) != store.optLong("storeID")) {
            return BackendServer.fail(300002, "不是您的店铺");
        }
        JSONObject p = new JSONObject().put("productID", s.nextId()).put("storeID", store.optLong("storeID"))
                .put("userID", c.user.optLong("userID")).put("createDT", now()).put("viewCount", 0);
        String error = fill(p, c);
        if (error != null) {
            return BackendServer.fail(100002, error);
        }
        products.put(p.getLong("productID"), p);
        return BackendServer.ok(p.getLong("productID"));
    }

    Object updateProduct(BackendServer.Call c) throws Exception {
        JSONObject p = products.get(c.getLong("productID", 0));
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        if (p == null || p.optLong("userID") != c.user.optLong("userID")) {
            return BackendServer.fail(300003, "商品不存在");
        }
        String error = fill(p, c);
        return error != null ? BackendServer.fail(100002, error) : BackendServer.ok(p.getLong("productID"));
    }

    Object deleteProduct(BackendServer.Call c) throws Exception {
        JSONObject p = products.get(c.getLong("productID", 0));
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        if (p == null || p.optLong("userID") != c.user.optLong("userID")) {
            return BackendServer.fail(300003, "商品不存在");
        }
        products.remove(p.getLong("productID"));
        return BackendServer.ok(null);
    }

    /** A product as the list rows read it (ProductListBeans and the shop list's products). */
    JSONObject listItem(JSONObject p) throws Exception {
        JSONObject owner = ownerOf(p.optLong("storeID"));
        JSONObject store = owner == null || owner.optJSONObject("store") == null ? new JSONObject() : owner.getJSONObject("store");
        return new JSONObject().put("productID", p.getLong("productID")).put("storeID", p.optLong("storeID"))
                .put("storeAreaID", store.optInt("areaID")).put("productName", p.optString("productName"))
                .put("categoryType", p.optInt("categoryType")).put("brandID", p.optInt("brandID"))
                .put("productModel", p.optString("productModel")).put("picture", firstPicture(p))
                .put("productDesc", p.optString("productDesc")).put("reviewResult", "")
                .put("price", p.optDouble("price")).put("stock", p.optInt("stock"))
                .put("areaID", p.optInt("areaID")).put("viewCount", p.optInt("viewCount"))
                .put("status", status(p));
    }

    /** A page of the products as list rows. */
    private Object listPage(List<JSONObject> found, BackendServer.Call c) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : page(found, c, 20)) {
            out.put(listItem(p));
        }
        return BackendServer.ok(out);
    }

    private String firstPicture(JSONObject p) {
        JSONArray pics = p.optJSONArray("pics");
        return pics != null && pics.length() > 0 ? fileUrl(pics.optString(0)) : "";
    }

    Object productList(BackendServer.Call c) throws Exception {
        int statusType = c.getInt("statusType", 1);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : productsOf(c.getLong("storeID", 0))) {
            if ((status(p) == 1) == (statusType == 1)) {
                found.add(p);
            }
        }
        return listPage(found, c);
    }

    Object productsByKeyword(BackendServer.Call c) throws Exception {
        String keyword = c.get("keyword", "").trim();
        int areaId = c.getInt("areaID", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject owner : namedStoreOwners()) {
            JSONObject store = storeOf(owner);
            if (!hasCategory(store, "logoCode", c.get("logoCode"))) {
                continue;
            }
            for (JSONObject p : onSale(store.optLong("storeID"))) {
                String text = p.optString("productName") + " " + p.optString("productModel") + " " + p.optString("productDesc");
                String byj = c.get("byjCode", "");
                if (text.contains(keyword) && inArea(p.optInt("areaID"), areaId)
                        && (byj.isEmpty() || byj.equals(p.optString("categoryCode")) || hasCategory(store, "byjCode", byj))) {
                    found.add(p);
                }
            }
        }
        return listPage(found, c);
    }

    Object productDetail(BackendServer.Call c) throws Exception {
        JSONObject p = products.get(c.getLong("productID", 0));
        JSONObject owner = p == null ? null : ownerOf(p.optLong("storeID"));
        if (owner == null) {
            return BackendServer.fail(300003, "商品不存在");
        }
        p.put("viewCount", p.optInt("viewCount") + 1);
        JSONObject store = storeJson(owner);
        int cashOnDelivery = OrderRoutes.of(s).cashOnDelivery(owner);
        JSONArray pictures = pictureUrls(p.optJSONArray("pics"));
        // The attributes as sent ({attributeID, value}) with their names and units from the reference data.
        JSONArray attributes = new JSONArray();
        JSONArray known = attributesOf(p.optString("categoryCode"));
        JSONArray sent = p.optJSONArray("attributes");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            JSONObject ref = new JSONObject();
            for (int j = 0; j < known.length(); j++) {
                if (known.getJSONObject(j).optString("productAttributeID").equals(a.optString("attributeID"))) {
                    ref = known.getJSONObject(j);
                }
            }
            attributes.put(new JSONObject().put("productAttributeID", toInt(a.optString("attributeID")))
                    .put("productID", p.getLong("productID")).put("productAttributeValueID", i + 1)
                    .put("attributeName", ref.optString("attributeName")).put("value", a.optString("value"))
                    .put("attributeUnit", ref.optString("attributeUnit")));
        }
        JSONArray carModels = new JSONArray();
        JSONArray ids = p.optJSONArray("carModels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            carModels.put(carModel(ids.optString(i)));
        }
        JSONObject d = listItem(p).put("userID", p.optLong("userID")).put("sku", "")
                .put("categoryCode", p.optString("categoryCode")).put("unit", "件")
                .put("price", String.valueOf(p.optDouble("price"))).put("pictures", pictures)
                .put("attributes", attributes).put("carModels", carModels)
                .put("createDT", p.optString("createDT")).put("lastUpdateDT", p.optString("lastUpdateDT"))
                .put("onSaleDT", p.optString("createDT")).put("storeTitle", store.optString("storeTitle"))
                .put("storeLogo", store.optString("logo")).put("storeAreaID", store.optInt("areaID"))
                .put("userAccount", owner.optString("userAccount"))
                .put("shadowTag", cashOnDelivery).put("isCashTag", cashOnDelivery);
        return BackendServer.ok(d);
    }

    /** The car model of the catalogue with this id, with its series and brand names. */
    private JSONObject carModel(String id) throws Exception {
        JSONObject cars = s.data.optJSONObject("cars");
        JSONObject model = find(cars, "models", "carModelId", id);
        JSONObject series = find(cars, "series", "seriesCode", model.optString("seriesCode"));
        JSONObject brand = find(cars, "brands", "logoCode", series.optString("logoCode"));
        return new JSONObject().put("carModelId", id).put("carModelName", model.optString("carModelName"))
                .put("seriesName", series.optString("seriesName")).put("logoName", brand.optString("logoName"));
    }

    /** The first entry of the list whose key has the value, or an empty object. */
    private static JSONObject find(JSONObject parent, String list, String key, String value) {
        JSONArray a = parent == null ? null : parent.optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (value.equals(a.optJSONObject(i).optString(key))) {
                return a.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- helpers

    /** Where the app reads back a file it uploaded under the key (the upload route keeps it there). */
    private String fileUrl(String key) {
        return key == null || key.isEmpty() || key.startsWith("http") ? key : s.url() + "/upload/" + key;
    }

    /** The key of a picture the app sends back as the URL it was shown. */
    private String toKey(String pic) {
        String prefix = s.url() + "/upload/";
        // A picture the app shows again is sent back as its URL, or as the URL's path.
        return pic.startsWith(prefix) ? pic.substring(prefix.length())
                : pic.startsWith("/upload/") ? pic.substring("/upload/".length()) : pic;
    }

    /** The keys of the pictures that the call sends ("pics", a JSON array of what the app shows). */
    private JSONArray sentPictures(BackendServer.Call c) throws Exception {
        JSONArray pics = new JSONArray();
        JSONArray sent = new JSONArray(c.get("pics", "[]"));
        for (int i = 0; i < sent.length(); i++) {
            pics.put(toKey(sent.getString(i)));
        }
        return pics;
    }

    /** The pictures of these keys, each {url}, as the detail screens read them. */
    private JSONArray pictureUrls(JSONArray keys) throws Exception {
        JSONArray pictures = new JSONArray();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            pictures.put(new JSONObject().put("url", fileUrl(keys.getString(i))));
        }
        return pictures;
    }

    /** Whether the area is the wanted one or lies inside it; 0 or less wants any area. */
    boolean inArea(int areaId, int wanted) {
        if (wanted <= 0) {
            return true;
        }
        for (int id = areaId, depth = 0; id > 0 && depth < 5; depth++) {
            if (id == wanted) {
                return true;
            }
            JSONObject a = areas.get(id);
            id = a == null ? 0 : a.optInt("parentID");
        }
        return false;
    }

    /** The city (second level) that the area belongs to, or null when the area is unknown. */
    JSONObject cityOf(int areaId) {
        List<JSONObject> chain = new ArrayList<>();
        for (JSONObject a = areas.get(areaId); a != null && chain.size() < 5; a = areas.get(a.optInt("parentID"))) {
            chain.add(0, a);
        }
        return chain.size() >= 2 ? chain.get(1) : null;
    }

    private static double distance(JSONObject user, double lon, double lat) {
        double dx = user.optDouble("longitude", 0) - lon, dy = user.optDouble("latitude", 0) - lat;
        return dx * dx + dy * dy;
    }

    private static <T> List<T> page(List<T> all, BackendServer.Call c, int defaultSize) {
        int page = Math.max(1, c.getInt("page", 1));
        int size = Math.max(1, c.getInt("pageSize", defaultSize));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** The ids of a list the app writes as "[id1,id2]" (ids not quoted). */
    private static JSONArray idList(String text) {
        JSONArray ids = new JSONArray();
        for (String id : text.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.put(id.trim().replace("\"", ""));
            }
        }
        return ids;
    }

    private static int toInt(String v) {
        return (int) toLong(v);
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }
}
