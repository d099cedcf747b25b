// Stand-in for the backend's upload endpoints (upload token, resource keys, the upload host itself) and the small web pages that the app opens.
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads: /common/getUpToken issues an upload token to a signed-in user, /common/getResKey names
 * the key of the next file of a type, POST /upload?token=&key= keeps the raw body under the key
 * (401 for a token this server didn't issue) and GET /upload/<key> serves it back. Keys carry the
 * marker that QiniuUploader.extractObjectKey looks for ("buy_", "store_show", "user_avatar",
 * "ohter"), so a key read back from its URL is the same key.
 * Web pages: plain HTML built from the request and the stored state.
 */
public class UploadRoutes {

    private static final Map<BackendServer, UploadRoutes> INSTANCES = new WeakHashMap<>();

    /** Upload tokens issued, to the user ids they were issued for. */
    public final Map<String, Long> upTokens = new ConcurrentHashMap<>();
    /** Uploaded files by key. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Content type of each uploaded file, by key. */
    private final Map<String, String> types = new ConcurrentHashMap<>();

    private final BackendServer s;

    private UploadRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized UploadRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        UploadRoutes r = new UploadRoutes(s);
        synchronized (UploadRoutes.class) {
            INSTANCES.put(s, r);
        }
        s.route("/common/getUpToken", r::upToken);
        s.route("/common/getResKey", r::resKey);
        s.route("/upload", r::upload);
        s.routePrefix("/upload/", r::download);
        s.route("/h5/privacypolicy.jsp", r::privacyPolicy);
        s.route("/h5/tradingContract.jsp", r::tradingContract);
        s.route("/h5/product.do", r::productPage);
        s.route("/h5/activity.do", r::activityPage);
        s.route("/user/inviteCode", r::inviteCode);
        s.routePrefix("/common/discountGroup/", r::discountGroup);
    }

    Object upToken(BackendServer.Call c) {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        String token = "up" + UUID.randomUUID().toString().replace("-", "");
        upTokens.put(token, c.uid());
        return BackendServer.ok(token);
    }

    /** The key of the next file of this type: a marker by type, the user and a new id. */
    Object resKey(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        int type = c.getInt("type", 0);
        String marker;
        switch (type) {
            case 3:
                marker = "store_show_";
                break;
            case 6:
                marker = "user_avatar_";
                break;
            case 7:
                marker = "buy_";
                break;
            default:
                marker = "ohter_" + type + "_";
                break;
        }
        return BackendServer.ok(new JSONObject().put("resKey", marker + c.uid() + "_" + s.nextId() + ".jpg"));
    }

    Object upload(BackendServer.Call c) throws Exception {
        if (!"POST".equals(c.method)) {
            return null;
        }
        String token = c.get("token");
        if (token == null || !upTokens.containsKey(token)) {
            return new BackendServer.Raw(401, "application/json",
                    new JSONObject().put("error", "bad token").toString().getBytes(StandardCharsets.UTF_8));
        }
        String key = c.get("key", "");
        if (key.isEmpty() || key.contains("/")) {
            return new BackendServer.Raw(400, "application/json",
                    new JSONObject().put("error", "bad key").toString().getBytes(StandardCharsets.UTF_8));
        }
        files.put(key, c.body);
        String type = c.headers.get("content-type");
        types.put(key, type == null || type.startsWith("application/octet-stream") ? "image/jpeg" : type);
        return new JSONObject().put("key", key);
    }

    Object download(BackendServer.Call c) {
        String key = c.path.substring("/upload/".length());
        byte[] bytes = files.get(key);
        return bytes == null ? null : new BackendServer.Raw(200, types.getOrDefault(key, "image/jpeg"), bytes);
    }

    Object privacyPolicy(BackendServer.Call c) {
        return page("隐私政策", "<p>我们只在提供服务时使用您的手机号、位置和上传的图片，不向第三方出售。</p>");
    }

    Object tradingContract(BackendServer.Call c) {
        return page("交易合同", "<p>买卖双方按订单约定的商品、价格和配送方式交易，货款经平台结算。</p>");
    }

    /** detailProduct: the product kept by the shop routes; detailPurchase and the rest: the ids asked for. */
    Object productPage(BackendServer.Call c) {
        String method = c.get("method", "");
        if ("detailProduct".equals(method)) {
            JSONObject p = product(c.getLong("productId", 0));
            if (p == null) {
                return page("商品详情", "<p>商品不存在</p>");
            }
            return page(p.optString("productName"), "<p>价格 " + p.optDouble("price") + " 元</p><p>库存 "
                    + p.optInt("stock") + "</p><p><a href=\"store:" + p.optLong("storeID") + "\">进入店铺</a></p>");
        }
        if ("detailPurchase".equals(method)) {
            return page("采购详情", "<p>采购单 " + escape(c.get("bidId", "")) + "</p>");
        }
        // a recommendation's list (the link of a chat message): the products named by productIds
        StringBuilder list = new StringBuilder("<ul>");
        for (String id : c.get("productIds", "").split(",")) {
            JSONObject p = id.trim().matches("\\d+") ? product(Long.parseLong(id.trim())) : null;
            if (p != null) {
                list.append(item(p));
            }
        }
        return page("推荐商品", list.append("</ul>").toString());
    }

    Object activityPage(BackendServer.Call c) {
        if ("detail".equals(c.get("method"))) {
            return page("活动详情", "<p>活动 " + escape(c.get("activityId", "")) + "</p>");
        }
        return page("活动列表", "<p>栏目 " + escape(c.get("groupId", "")) + "</p>");
    }

    /** The signed-in user's invite code, made from the user id. */
    Object inviteCode(BackendServer.Call c) {
        if (c.user == null) {
            return page("邀请码", "<p>请先登录</p>");
        }
        return page("邀请码", "<p>" + escape(c.user.optString("name")) + " 的邀请码</p><h2 id=\"code\">"
                + Long.toString(c.uid(), 36).toUpperCase() + "</h2>");
    }

    /** 2: the group deals, every product on sale; 3: the daily specials, the same by lowest price. */
    Object discountGroup(BackendServer.Call c) {
        String mode = c.path.substring("/common/discountGroup/".length());
        if (!"2".equals(mode) && !"3".equals(mode)) {
            return null;
        }
        List<JSONObject> onSale = new ArrayList<>();
        ShopRoutes shop = ShopRoutes.of(s);
        if (shop != null) {
            synchronized (shop.products) {
                for (JSONObject p : shop.products.values()) {
                    if (p.optInt("stock") > 0) {
                        onSale.add(p);
                    }
                }
            }
        }
        if ("3".equals(mode)) {
            onSale.sort(Comparator.comparingDouble(p -> p.optDouble("price")));
        }
        StringBuilder list = new StringBuilder("<ul>");
        for (JSONObject p : onSale) {
            list.append(item(p));
        }
        list.append("</ul>");
        return page("2".equals(mode) ? "团购" : "天天特价", onSale.isEmpty() ? "<p>暂无商品</p>" : list.toString());
    }

    /** A product's line: its name linked as "product:<id>" (the app opens its detail), and its price. */
    private static String item(JSONObject p) {
        return "<li><a href=\"product:" + p.optLong("productID") + "\">" + escape(p.optString("productName")) + "</a> "
                + p.optDouble("price") + " 元</li>";
    }

    private JSONObject product(long id) {
        ShopRoutes shop = ShopRoutes.of(s);
        return shop == null ? null : shop.products.get(id);
    }

    private static BackendServer.Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        return new BackendServer.Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
