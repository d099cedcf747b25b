// Stand-in for the backend's demand-posting endpoints (/purchaseBid/deploy*, update*), the car and part catalogue (/carModel/*), the parts catalogue search (/product/getProduct, getProductByKeyword, getCarModelsByProductId), non-standard part demands (/product/saveProduct.do), click counts (/common/countActives) and the place-suggestion service.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posted demands are kept in {@link #groups} by group number, in the order they were posted, for
 * the purchase hall to list and quote. A group is what one posting made: its buyer ("userID"), car
 * ("carModelCode", "carModelName", "seriesCode"), "purchaseDesc", "vinCode", "areaID", picture keys
 * ("pics"), "multiPart" (true for a fast demand of several parts), "purchaseType" (of a single part:
 * 1 fast, 2 normal), "status" (0 open), "createDT"/"refreshDT", and
 * its parts in "productCategoryList" (each with its own "userPurchaseId", "categoryCode",
 * "categoryName", "categoryType", "productTitle", "brandId", "modelVersion", "purchaseCount",
 * "arrivalType", "purchaseDesc"). The car catalogue and the part categories are the reference
 * data's "cars" and "categories" (the rows of the bundled category database); products are the
 * shops' products (ShopRoutes); the place suggestions are "purchase"."places".
 */
public class PurchaseRoutes {

    private static final Map<BackendServer, PurchaseRoutes> INSTANCES = new WeakHashMap<>();

    /** Posted demands by group number, oldest first. */
    public final Map<String, JSONObject> groups = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Non-standard part demands by id, oldest first. */
    public final Map<Long, JSONObject> nonStandardDemands = Collections.synchronizedMap(new LinkedHashMap<Long, JSONObject>());
    /** Clicks reported by /common/countActives, by "type:resourceID:bannerID". */
    public final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<>();
    /** How often a category was picked under a search keyword, by "keyword:categoryCode". */
    public final Map<String, AtomicInteger> keywordCounts = new ConcurrentHashMap<>();

    private final BackendServer s;

    private PurchaseRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized PurchaseRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        PurchaseRoutes r = new PurchaseRoutes(s);
        synchronized (PurchaseRoutes.class) {
            INSTANCES.put(s, r);
        }
        s.route("/purchaseBid/deployPurchase", r::deployPurchase);
        s.route("/purchaseBid/updatePurchase", r::updatePurchase);
        s.route("/purchaseBid/deployPurchaseList", r::deployPurchaseList);
        s.route("/purchaseBid/updateCategoryPurchaseList", r::updateCategoryPurchaseList);
        s.route("/purchaseBidGroup/updatePurchaseGroupStatus", r::updateGroupStatus);
        s.route("/carModel/searchCarModelsBySeries", r::modelsBySeries);
        s.route("/carModel/searchCarModelsByKeyword", r::modelsByKeyword);
        s.route("/carModel/getAllProductCategory", r::topCategories);
        s.route("/carModel/getProductCategoryByCategoryCode", r::subCategories);
        s.route("/carModel/searchCategoryByKeyword", r::categoriesByKeyword);
        s.route("/carModel/countCategoryKeyword", r::countCategoryKeyword);
        s.route("/product/getProduct", r::catalogue);
        s.route("/product/getProductByKeyword", r::catalogueByKeyword);
        s.route("/product/getCarModelsByProductId", r::productCarModels);
        s.route("/product/saveProduct.do", r::saveNonStandardDemand);
        s.route("/common/countActives", r::countActives);
        s.route("/ws/place/v1/suggestion", r::placeSuggestion);
    }

    /** The groups of this buyer, oldest first. */
    public List<JSONObject> groupsOf(long userId) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (groups) {
            for (JSONObject g : groups.values()) {
                if (g.optLong("userID") == userId) {
                    list.add(g);
                }
            }
        }
        return list;
    }

    /** The group holding the part with this id, or null. */
    public JSONObject groupOfPart(long userPurchaseId) {
        synchronized (groups) {
            for (JSONObject g : groups.values()) {
                if (partOf(g, userPurchaseId) != null) {
                    return g;
                }
            }
        }
        return null;
    }

    private static JSONObject partOf(JSONObject group, long userPurchaseId) {
        JSONArray parts = group.optJSONArray("productCategoryList");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            if (parts.optJSONObject(i).optLong("userPurchaseId") == userPurchaseId) {
                return parts.optJSONObject(i);
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- demands

    /** A single-part demand: a new group of one part. The answer's data is the group number. */
    Object deployPurchase(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        String error = checkPart(c);
        if (error != null) {
            return BackendServer.fail(100002, error);
        }
        JSONObject group = newGroup(c, false).put("purchaseType", c.getInt("purchaseType", 2))
                .put("carModelCode", c.get("carModelCode", "")).put("seriesCode", c.get("seriesCode", ""))
                .put("carModelName", carModelName(c.get("carModelCode", ""), c.get("seriesCode", "")))
                .put("purchaseDesc", c.get("purchaseDesc", ""));
        JSONObject part = fillPart(new JSONObject().put("userPurchaseId", s.nextId()), c);
        group.getJSONArray("productCategoryList").put(part);
        groups.put(group.getString("groupNo"), group);
        return BackendServer.ok(group.getString("groupNo"));
    }

    /** Changes a single part of the buyer's; the answer's data is its group number, as for a new one. */
    Object updatePurchase(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        long id = c.getLong("userPurchaseId", 0);
        JSONObject group = groupOfPart(id);
        if (group == null || group.optLong("userID") != c.uid()) {
            return BackendServer.fail(300001, "求购不存在");
        }
        String error = checkPart(c);
        if (error != null) {
            return BackendServer.fail(100002, error);
        }
        fillPart(partOf(group, id), c);
        group.put("carModelCode", c.get("carModelCode", "")).put("seriesCode", c.get("seriesCode", ""))
                .put("carModelName", carModelName(c.get("carModelCode", ""), c.get("seriesCode", "")))
                .put("areaID", c.getInt("areaID", 0)).put("pics", new JSONArray(c.get("pics", "[]")))
                .put("refreshDT", now());
        return BackendServer.ok(group.getString("groupNo"));
    }

    private static String checkPart(BackendServer.Call c) {
        if (c.get("categoryTitle", "").trim().isEmpty()) {
            return "请选择配件";
        }
        if (c.getInt("purchaseCount", 0) <= 0) {
            return "请填写数量";
        }
        return null;
    }

    private JSONObject fillPart(JSONObject part, BackendServer.Call c) throws Exception {
        String code = c.get("categoryCode", "");
        return part.put("categoryCode", code).put("categoryName", categoryName(code))
                .put("categoryType", c.getInt("categoryType", 0)).put("productTitle", c.get("categoryTitle", ""))
                .put("brandId", c.getInt("brandId", 0)).put("modelVersion", c.get("modelVersion", ""))
                .put("purchaseCount", c.getInt("purchaseCount", 0)).put("arrivalType", c.getInt("arrivalType", 0))
                .put("purchaseDesc", c.get("purchaseDesc", "")).put("status", 0);
    }

    private JSONObject newGroup(BackendServer.Call c, boolean multiPart) throws Exception {
        String groupNo = String.valueOf(s.nextId()); // numeric: the app parses it as a number
        return new JSONObject().put("groupNo", groupNo).put("userID", c.uid())
                .put("userAccount", c.user.optString("userAccount")).put("areaID", c.getInt("areaID", 0))
                .put("pics", new JSONArray(c.get("pics", "[]"))).put("multiPart", multiPart)
                .put("status", 0).put("createDT", now()).put("refreshDT", now())
                .put("productCategoryList", new JSONArray());
    }

    /** A fast demand: a new group with a part per category sent. The answer's data is the group number. */
    Object deployPurchaseList(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONArray categories = new JSONArray(c.get("categorys", "[]"));
        if (categories.length() == 0) {
            return BackendServer.fail(100002, "请选择至少一个配件");
        }
        JSONObject group = newGroup(c, true);
        fillList(group, c, categories);
        groups.put(group.getString("groupNo"), group);
        return BackendServer.ok(group.getString("groupNo"));
    }

    /**
     * Changes a fast demand: the parts sent with their "userPurchaseID" stay (renamed if need be),
     * those sent without one are added, and those not sent are removed.
     */
    Object updateCategoryPurchaseList(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject group = groups.get(c.get("groupNo", ""));
        if (group == null || group.optLong("userID") != c.uid()) {
            return BackendServer.fail(300001, "求购不存在");
        }
        JSONArray categories = new JSONArray(c.get("categorys", "[]"));
        if (categories.length() == 0) {
            return BackendServer.fail(100002, "请选择至少一个配件");
        }
        // The app closes a purchase before its owner edits it; the edited purchase is open again.
        group.put("areaID", c.getInt("areaID", 0)).put("pics", new JSONArray(c.get("pics", "[]"))).put("refreshDT", now())
                .put("status", 0);
        fillList(group, c, categories);
        return BackendServer.ok(group.getString("groupNo"));
    }

    private void fillList(JSONObject group, BackendServer.Call c, JSONArray categories) throws Exception {
        JSONArray parts = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject sent = categories.getJSONObject(i);
            JSONObject part = partOf(group, sent.optLong("userPurchaseID"));
            if (part == null) {
                part = new JSONObject().put("userPurchaseId", s.nextId()).put("purchaseCount", 1).put("status", 0);
            }
            String code = sent.optString("categoryCode");
            part.put("categoryCode", code).put("categoryName", sent.optString("categoryName"))
                    .put("parentCode", parentCode(code)).put("productTitle", sent.optString("categoryName"));
            parts.put(part);
        }
        group.put("productCategoryList", parts).put("carModelCode", c.get("carModelCode", ""))
                .put("carModelName", c.get("carModelName", "")).put("purchaseDesc", c.get("purchaseDesc", ""))
                .put("vinCode", c.get("vinCode", ""));
    }

    /** Sets the group's status (0 open) and marks it refreshed, so it lists as new again. */
    Object updateGroupStatus(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject group = groups.get(c.get("groupNo", ""));
        if (group == null || group.optLong("userID") != c.uid()) {
            return BackendServer.fail(300001, "求购不存在");
        }
        group.put("status", c.getInt("status", 0)).put("refreshDT", now());
        return BackendServer.ok(group.getString("groupNo"));
    }

    /** A non-standard part demand; the answer's data is its id. */
    Object saveNonStandardDemand(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        long id = s.nextId();
        // The app sends "carIds " and "brandId " with a trailing space in the name.
        JSONObject demand = new JSONObject().put("id", id).put("userID", c.uid())
                .put("categoryId", c.getLong("categoryId", 0)).put("carIds", new JSONArray(c.get("carIds ", "[]")))
                .put("seriesId", c.get("seriesId", "")).put("brandId", c.get("brandId ", ""))
                .put("productModel", c.get("productModel", "")).put("pics", new JSONArray(c.get("pics", "[]")))
                .put("selectCarTypeFlag", c.getInt("selectCarTypeFlag", 0)).put("createDT", now());
        nonStandardDemands.put(id, demand);
        return BackendServer.ok(id);
    }

    // ---------------------------------------------------------------- car catalogue

    private JSONArray cars(String list) {
        JSONObject cars = s.data.optJSONObject("cars");
        JSONArray a = cars == null ? null : cars.optJSONArray(list);
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** A model as SearchLocalActivity reads it: carModelNameIndex is "brand>series>model". */
    private JSONObject modelJson(JSONObject m) throws Exception {
        JSONObject series = find(cars("series"), "seriesCode", m.optString("seriesCode"));
        JSONObject brand = find(cars("brands"), "logoCode", series.optString("logoCode"));
        return new JSONObject().put("carModelId", m.optString("carModelId")).put("carModelName", m.optString("carModelName"))
                .put("seriesCode", m.optString("seriesCode"))
                .put("carModelNameIndex", brand.optString("logoName") + ">" + series.optString("seriesName") + ">" + m.optString("carModelName"))
                .put("carModelNameHead", series.optString("seriesName") + " " + m.optString("carModelName"));
    }

    /** The name of the car a demand names: the model's, else the series'. */
    private String carModelName(String carModelId, String seriesCode) {
        JSONObject model = find(cars("models"), "carModelId", carModelId);
        if (model.has("carModelName")) {
            return model.optString("carModelName");
        }
        JSONObject series = find(cars("series"), "seriesCode", seriesCode);
        return series.has("carModelId") && series.optString("carModelId").equals(carModelId)
                ? series.optString("carModelName") : series.optString("seriesName");
    }

    Object modelsBySeries(BackendServer.Call c) throws Exception {
        String seriesCode = c.get("seriesCode", "");
        List<JSONObject> found = new ArrayList<>();
        JSONArray models = cars("models");
        for (int i = 0; i < models.length(); i++) {
            if (models.getJSONObject(i).optString("seriesCode").equals(seriesCode)) {
                found.add(modelJson(models.getJSONObject(i)));
            }
        }
        return BackendServer.ok(BackendServer.array(page(found, c)));
    }

    /** Models whose brand, series or model name holds the keyword. */
    Object modelsByKeyword(BackendServer.Call c) throws Exception {
        String keyword = c.get("keyword", "").trim();
        List<JSONObject> found = new ArrayList<>();
        JSONArray models = cars("models");
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = modelJson(models.getJSONObject(i));
            if (!keyword.isEmpty() && m.optString("carModelNameIndex").toLowerCase().contains(keyword.toLowerCase())) {
                found.add(m);
            }
        }
        return BackendServer.ok(BackendServer.array(page(found, c)));
    }

    /** The page the call asks for ("page" from 1, "pageSize"). */
    private static <T> List<T> page(List<T> all, BackendServer.Call c) {
        int size = Math.max(1, c.getInt("pageSize", 20));
        int from = Math.max(0, (c.getInt("page", 1) - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------- part categories

    /** The top-level part categories of the fast demand: maintenance parts, then whole-car parts. */
    private List<JSONObject> topLevels() {
        List<JSONObject> list = new ArrayList<>();
        JSONObject categories = s.data.optJSONObject("categories");
        for (String kind : new String[] {"maintain", "all"}) {
            JSONArray a = categories == null ? null : categories.optJSONArray(kind);
            for (int i = 0; a != null && i < a.length(); i++) {
                list.add(a.optJSONObject(i));
            }
        }
        return list;
    }

    /** A second-level category as CategoryMaintainTwoBean_11 reads it. */
    private static JSONObject childJson(JSONObject parent, JSONObject child) throws Exception {
        return new JSONObject().put("categoryCode", child.optString("categoryCode"))
                .put("categoryName", child.optString("categoryName")).put("categoryLogo", child.optString("categoryLogo"))
                .put("categoryType", parent.optString("categoryType")).put("parentCode", parent.optString("categoryCode"))
                .put("categoryNameHead", parent.optString("categoryName") + ">")
                .put("categoryNameIndex", parent.optString("categoryName") + ">" + child.optString("categoryName"));
    }

    private String categoryName(String code) {
        for (JSONObject top : topLevels()) {
            if (top.optString("categoryCode").equals(code)) {
                return top.optString("categoryName");
            }
            JSONArray children = top.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                if (children.optJSONObject(i).optString("categoryCode").equals(code)) {
                    return children.optJSONObject(i).optString("categoryName");
                }
            }
        }
        return "";
    }

    private String parentCode(String code) {
        for (JSONObject top : topLevels()) {
            JSONArray children = top.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                if (children.optJSONObject(i).optString("categoryCode").equals(code)) {
                    return top.optString("categoryCode");
                }
            }
        }
        return "-1000";
    }

    Object topCategories(BackendServer.Call c) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject top : topLevels()) {
            out.put(new JSONObject().put("categoryCode", top.optString("categoryCode"))
                    .put("categoryName", top.optString("categoryName")).put("categoryLogo", top.optString("categoryLogo"))
                    .put("categoryType", top.optString("categoryType")));
        }
        return BackendServer.ok(out);
    }

    /** The children of the category sent under "categoryCode". */
    Object subCategories(BackendServer.Call c) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject top : topLevels()) {
            if (top.optString("categoryCode").equals(c.get("categoryCode", ""))) {
                JSONArray children = top.optJSONArray("children");
                for (int i = 0; children != null && i < children.length(); i++) {
                    found.add(childJson(top, children.getJSONObject(i)));
                }
            }
        }
        return BackendServer.ok(BackendServer.array(page(found, c)));
    }

    /** Second-level categories whose name holds the keyword. */
    Object categoriesByKeyword(BackendServer.Call c) throws Exception {
        String keyword = c.get("keyword", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject top : topLevels()) {
            JSONArray children = top.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                if (!keyword.isEmpty() && children.getJSONObject(i).optString("categoryName").contains(keyword)) {
                    found.add(childJson(top, children.getJSONObject(i)));
                }
            }
        }
        return BackendServer.ok(BackendServer.array(page(found, c)));
    }

    /** Counts the categories picked under a keyword ([{categoryCode, categoryName, keyword}]). */
    Object countCategoryKeyword(BackendServer.Call c) throws Exception {
        JSONArray picked = new JSONArray(c.get("categorys", "[]"));
        for (int i = 0; i < picked.length(); i++) {
            JSONObject p = picked.getJSONObject(i);
            keywordCounts.computeIfAbsent(p.optString("keyword") + ":" + p.optString("categoryCode"), k -> new AtomicInteger())
                    .incrementAndGet();
        }
        return BackendServer.ok(picked.length());
    }

    // ---------------------------------------------------------------- parts catalogue

    private List<JSONObject> products() {
        ShopRoutes shop = ShopRoutes.of(s);
        List<JSONObject> list = new ArrayList<>();
        if (shop != null) {
            synchronized (shop.products) {
                list.addAll(shop.products.values());
            }
        }
        return list;
    }

    private String brandName(int brandId) {
        JSONObject categories = s.data.optJSONObject("categories");
        JSONArray brands = categories == null ? new JSONArray() : categories.optJSONArray("brands");
        return find(brands == null ? new JSONArray() : brands, "brandId", String.valueOf(brandId)).optString("brandName");
    }

    /** A product as the catalogue rows (ProductAdapterBean) read it. */
    private JSONObject catalogueItem(JSONObject p) throws Exception {
        JSONArray carModels = new JSONArray();
        List<String> names = new ArrayList<>();
        JSONArray ids = p.optJSONArray("carModels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject m = find(cars("models"), "carModelId", ids.optString(i));
            carModels.put(new JSONObject().put("carName", m.optString("carModelName")));
            names.add(m.optString("carModelName"));
        }
        JSONArray pics = p.optJSONArray("pics");
        String pic = pics != null && pics.length() > 0 ? s.url() + "/upload/" + pics.optString(0) : "";
        return new JSONObject().put("productID", p.getLong("productID")).put("productTitle", p.optString("productName"))
                .put("productBrand", brandName(p.optInt("brandID"))).put("brandName", brandName(p.optInt("brandID")))
                .put("productModel", p.optString("productModel")).put("categoryName", categoryName(p.optString("categoryCode")))
                .put("categoryType", p.optInt("categoryType")).put("modelLogoName", String.join(",", names))
                .put("pic", pic).put("carModelsCount", names.size()).put("carModels", carModels);
    }

    private boolean fitsSeries(JSONObject p, String seriesCode) {
        JSONArray ids = p.optJSONArray("carModels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (find(cars("models"), "carModelId", ids.optString(i)).optString("seriesCode").equals(seriesCode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JSONObject p, String keyword) {
        String text = p.optString("productName") + " " + p.optString("productModel") + " " + p.optString("productDesc");
        return keyword.isEmpty() || text.contains(keyword);
    }

    /** The catalogue by category, brand, series and keyword (each left out when not sent). */
    Object catalogue(BackendServer.Call c) throws Exception {
        String category = c.get("categoryCode", "");
        long brandId = c.getLong("brandId", -1);
        String series = c.get("seriesCode", "");
        String keyword = c.get("keyword", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products()) {
            if ((category.isEmpty() || category.equals(p.optString("categoryCode")))
                    && (brandId < 0 || brandId == p.optLong("brandID"))
                    && (series.isEmpty() || fitsSeries(p, series)) && matches(p, keyword)) {
                found.add(catalogueItem(p));
            }
        }
        return BackendServer.ok(BackendServer.array(page(found, c)));
    }

    /** The catalogue by keyword (sent as "keyword ", with a trailing space in the name). */
    Object catalogueByKeyword(BackendServer.Call c) throws Exception {
        String keyword = c.get("keyword ", c.get("keyword", "")).trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products()) {
            String text = p.optString("productName") + " " + p.optString("productModel") + " "
                    + brandName(p.optInt("brandID")) + " " + categoryName(p.optString("categoryCode"));
            if (!keyword.isEmpty() && text.contains(keyword)) {
                found.add(catalogueItem(p));
            }
        }
        return BackendServer.ok(BackendServer.array(page(found, c)));
    }

    /** The series that the product fits, one row each ({seriesCode}). */
    Object productCarModels(BackendServer.Call c) throws Exception {
        JSONObject p = null;
        for (JSONObject each : products()) {
            if (each.optLong("productID") == c.getLong("productID", 0)) {
                p = each;
            }
        }
        if (p == null) {
            return BackendServer.fail(300003, "商品不存在");
        }
        List<String> seen = new ArrayList<>();
        JSONArray out = new JSONArray();
        JSONArray ids = p.optJSONArray("carModels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String series = find(cars("models"), "carModelId", ids.optString(i)).optString("seriesCode");
            if (!series.isEmpty() && !seen.contains(series)) {
                seen.add(series);
                out.put(new JSONObject().put("seriesCode", series));
            }
        }
        return BackendServer.ok(out);
    }

    // ---------------------------------------------------------------- clicks and places

    Object countActives(BackendServer.Call c) {
        String key = c.getInt("type", 0) + ":" + c.getInt("resourceID", 0) + ":" + c.getInt("bannerID", 0);
        return BackendServer.ok(clicks.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet());
    }

    /**
     * The place-suggestion service's shape: {"status":0,"message":"query ok","count":n,"data":[{title,
     * address, province, city, district}]}, the places of the region whose title or address holds
     * the keyword.
     */
    Object placeSuggestion(BackendServer.Call c) throws Exception {
        // Unlike the public place-suggestion service, which searches its own live place data and
        // needs a developer key, this answers only from the bundled "purchase"."places" list and
        // reads no key. It returns every match in one answer, and it limits by region only through
        // a prefix test on each place's city.
        String keyword = c.get("keyword", "").trim();
        String region = c.get("region", "").trim();
        JSONObject purchase = s.data.optJSONObject("purchase");
        JSONArray places = purchase == null ? null : purchase.optJSONArray("places");
        JSONArray out = new JSONArray();
        for (int i = 0; places != null && i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            boolean inRegion = region.isEmpty() || p.optString("city").startsWith(region) || region.startsWith(p.optString("city"));
            if (!keyword.isEmpty() && inRegion
                    && (p.optString("title").contains(keyword) || p.optString("address").contains(keyword))) {
                out.put(p);
            }
        }
        if (keyword.isEmpty()) {
            return new JSONObject().put("status", 347).put("message", "keyword is empty").put("count", 0).put("data", out);
        }
        return new JSONObject().put("status", 0).put("message", "query ok").put("count", out.length()).put("data", out);
    }
}
