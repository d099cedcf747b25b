// Stand-in for the backend's account endpoints: registration, login, codes, third-party binding, profile save.
package backend;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Users are the server's {@code users} records as BackendServer.newUser makes them, with "password"
 * empty for an account made by binding a phone to an open id. The codes this server
 * issued (no SMS is sent) are kept per phone, where tests read them.
 */
public class AccountRoutes {

    private static final Map<BackendServer, AccountRoutes> INSTANCES = new WeakHashMap<>();

    /** Image captcha issued per phone by /user/validateCodeJson. */
    public final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    /** SMS code issued per phone by /user/checkCodeJson once the captcha is right. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Open ids ("type:otherID") to the user ids they are bound to. */
    public final Map<String, Long> openIds = new ConcurrentHashMap<>();

    private final BackendServer s;
    private final Random random = new Random();

    private AccountRoutes(BackendServer s) {
        this.s = s;
    }

    public static synchronized AccountRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    static void register(BackendServer s) {
        AccountRoutes a = new AccountRoutes(s);
        synchronized (AccountRoutes.class) {
            INSTANCES.put(s, a);
        }
        s.route("/user/validateCodeJson", a::validateCode);
        s.route("/user/checkCodeJson", a::checkCode);
        s.route("/user/register", a::register);
        s.route("/user/newLogin", a::login);
        s.route("/user/forgetPassword", a::forgetPassword);
        s.route("/user/otherLogin", a::otherLogin);
        s.route("/user/bindUserAccount", a::bindUserAccount);
        s.route("/user/saveUserDevice", a::saveUserDevice);
        s.route("/user/saveProfileAndStore", a::saveProfileAndStore);
        s.route("/store/updateStoreCategory", a::updateStoreCategory);
    }

    /** The user registered with this phone, or null. */
    public JSONObject userByPhone(String phone) {
        for (JSONObject u : s.users.values()) {
            if (phone != null && phone.equals(u.optString("userAccount"))) {
                return u;
            }
        }
        return null;
    }

    /** Takes the SMS code issued to the phone when it matches; a code is used once. */
    private boolean takeSmsCode(String phone, String code) {
        String issued = phone == null ? null : smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    Object validateCode(BackendServer.Call c) throws Exception {
        String phone = c.get("telephone", "");
        if (phone.isEmpty()) {
            return BackendServer.fail(100002, "请输入手机号");
        }
        String code = digits(4);
        imageCodes.put(phone, code);
        return BackendServer.ok(new JSONObject().put("imageCode", captcha(code)));
    }

    Object checkCode(BackendServer.Call c) {
        String phone = c.get("telephone", "");
        String issued = imageCodes.get(phone);
        if (issued == null || !issued.equalsIgnoreCase(c.get("code", ""))) {
            return BackendServer.fail(100003, "图形验证码错误");
        }
        imageCodes.remove(phone);
        smsCodes.put(phone, digits(6));
        return BackendServer.ok(true);
    }

    Object register(BackendServer.Call c) throws Exception {
        String phone = c.get("userAccount", "");
        if (userByPhone(phone) != null) {
            return BackendServer.fail(100006, "该手机号已注册");
        }
        if (!takeSmsCode(phone, c.get("activeCode"))) {
            return BackendServer.fail(100005, "验证码错误");
        }
        JSONObject u = s.newUser(phone, c.get("password", ""), "", -1);
        u.put("deviceID", c.get("deviceID", ""));
        return BackendServer.ok(s.login(u.getLong("userID")));
    }

    Object login(BackendServer.Call c) throws Exception {
        JSONObject u = userByPhone(c.get("userAccount", ""));
        if (u == null) {
            return BackendServer.fail(100007, "该手机号未注册，是否立即注册？");
        }
        if (u.optString("password").isEmpty() || !u.optString("password").equals(c.get("password"))) {
            return BackendServer.fail(100001, "密码错误");
        }
        u.put("deviceID", c.get("deviceID", ""));
        return BackendServer.ok(s.login(u.getLong("userID")));
    }

    Object forgetPassword(BackendServer.Call c) throws Exception {
        String phone = c.get("userAccount", "");
        JSONObject u = userByPhone(phone);
        if (u == null) {
            return BackendServer.fail(100007, "该手机号未注册");
        }
        if (!takeSmsCode(phone, c.get("activeCode"))) {
            return BackendServer.fail(100005, "验证码错误");
        }
        u.put("password", c.get("newPassword", ""));
        return BackendServer.ok(s.login(u.getLong("userID")));
    }

    Object otherLogin(BackendServer.Call c) throws Exception {
        Long uid = openIds.get(c.get("type", "") + ":" + c.get("otherID", ""));
        if (uid == null || !s.users.containsKey(uid)) {
            return BackendServer.fail(200001, "请绑定手机号");
        }
        s.users.get(uid).put("deviceID", c.get("deviceID", ""));
        return BackendServer.ok(s.login(uid));
    }

    Object bindUserAccount(BackendServer.Call c) throws Exception {
        String phone = c.get("userAccount", "");
        String otherId = c.get("otherID", "");
        if (otherId.isEmpty()) {
            return BackendServer.fail(100002, "缺少第三方账号");
        }
        if (!takeSmsCode(phone, c.get("activeCode"))) {
            return BackendServer.fail(100005, "验证码错误");
        }
        JSONObject u = userByPhone(phone);
        if (u == null) {
            u = s.newUser(phone, "", "", -1);
        }
        openIds.put(c.get("type", "") + ":" + otherId, u.getLong("userID"));
        u.put("deviceID", c.get("deviceID", ""));
        return BackendServer.ok(s.login(u.getLong("userID")));
    }

    Object saveUserDevice(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        c.user.put("deviceID", c.get("deviceID", "")).put("channelID", c.get("channelID", ""))
                .put("deviceType", c.get("deviceType", ""));
        if (c.get("longitude") != null) {
            c.user.put("longitude", c.getDouble("longitude", 0)).put("latitude", c.getDouble("latitude", 0));
        }
        return BackendServer.ok(null);
    }

    Object saveProfileAndStore(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        JSONObject u = c.user;
        for (String key : new String[]{"name", "avatar", "wechat", "qq", "email"}) {
            u.put(key, c.get(key, ""));
        }
        u.put("identity", c.getInt("identity", u.optInt("identity", -1)));
        if (c.get("longitude") != null) {
            u.put("longitude", c.getDouble("longitude", 0));
        }
        if (c.get("latitude") != null) {
            u.put("latitude", c.getDouble("latitude", 0));
        }
        JSONObject store = u.getJSONObject("store");
        store.put("storeTitle", c.get("storeTitle", "")).put("address", c.get("address", ""))
                .put("areaID", c.getInt("areaID", 0));
        String categorys = c.get("categorys", "[]");
        if (!"[]".equals(categorys.trim())) {
            store.put("storeCategorys", categorys);
        }
        return BackendServer.ok(null);
    }

    Object updateStoreCategory(BackendServer.Call c) throws Exception {
        if (c.user == null) {
            return BackendServer.fail(100000, "请先登录");
        }
        String categorys = c.get("categorys", "[]");
        new org.json.JSONArray(categorys);
        c.user.getJSONObject("store").put("storeCategorys", categorys);
        return BackendServer.ok(null);
    }

    /** 3x5 dot patterns of the digits, a row a string. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** The code drawn as a PNG (dark digits on a light ground), Base64-encoded. */
    static String captcha(String code) throws Exception {
        int scale = 6;
        int width = (code.length() * 4 + 1) * scale;
        int height = 7 * scale;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, 0xEEEEEE);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String dots = DIGITS[code.charAt(i) - '0'];
            for (int d = 0; d < 15; d++) {
                if (dots.charAt(d) == '1') {
                    int x0 = (1 + i * 4 + d % 3) * scale;
                    int y0 = (1 + d / 3) * scale;
                    for (int x = x0; x < x0 + scale; x++) {
                        for (int y = y0; y < y0 + scale; y++) {
                            img.setRGB(x, y, 0x223366);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
