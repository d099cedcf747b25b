/*
 * Builds and sends the app's remote API calls. Most public methods fill a string map with their
 * fields and then call addCommonParams, which adds the session token when one is held, the app
 * version and the device type. They then pass the map and a path under BASE_URL to requestNewData,
 * which posts it through loadJson with LAUNCH_NEW_DATA and wraps each JSON result in an
 * ImApiResponse for the caller's callback. Every request made through loadJson goes through one
 * error check: a 403 while the session holds a token clears and saves the session, closes the push
 * socket and exits the process instead of reporting the error. A few calls wrap the caller's
 * callback so that fetched profiles and group details go into local caches, or so that the
 * refreshed current user is saved. The constructor copies a bundled database file once per version
 * marker, sets up the cache and tables, loads the user session and registers itself as the shared
 * instance.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.app.address.model.AddressModel;
import com.teldefen.db.UserInfoCache;
import com.teldefen.entity.DeviceId;
import com.teldefen.message.MessageCenter;
import com.bellatro.android.http.HttpError;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.db.DatabaseHelper;
import com.bellatro.client.android.db.Variable;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.db.TempInviteMyFriendsToImGroupStore;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import main.com.bellatro.order_lib.type.DeliveryType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.com.bellatro.order_lib.activity.order.ChooseRefundOrderListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API接口服务层实现 <br>
 */
public class ApiServiceImpl extends CachedRequestService implements ChatService{

    /**
     * The shared service. Both the constructor and getInstance assign it, so constructing another
     * ApiServiceImpl replaces the object that later getInstance and peekInstance calls return.
     */
    private static ApiServiceImpl instance;

    /**
     * Prefix of every endpoint below except the filter-word and place-suggestion calls, and
     * getPushKey uses it too. It is public and not final, so assigning a new value redirects every
     * request built after the change.
     */
    public static String BASE_URL = "https://www.partsapi.example";

    /** Host of the filter-word service that loadFilterWords calls; a setting like BASE_URL. */
    public static String CONFIG_URL = "https://api.config-service.example";

    /** The host of the place-suggestion service that initData(region, keyword) calls. */
    public static String MAP_URL = "http://apis.map.qq.com";

    private Context appContext;
    /**
     * The current user's session. The constructor loads it from storage. getCurrentUser returns
     * it, addCommonParams and checkVersion read from it, and the 403 handler in loadJson clears
     * and saves it.
     */
    private UserImpl userSession;

    /**
     * Returns a fixed true. Nothing at runtime changes the answer.
     */
    public static final boolean configureKeepAlive() {
        return true;
    }

    /**
     * Returns a fixed false, so callers that branch on it always take the non-test path.
     */
    public static final boolean isTestBuild() {
       return false;
    }

    /**
     * 建构函数
     *
     * @param context
     */
    public ApiServiceImpl(Context context) {
        // The base class is set up first because the steps below read the inherited context field
        // through this.context.
        super(context);
        this.appContext = context;
        // Publishing this object before setup finishes means a getInstance call made during the
        // rest of construction returns this object instead of building a second one.
        instance = this;
        // Runs before the copy below, which asks DatabaseHelper.resolvePath for the target file
        // location.
        DatabaseHelper.initialize(context);
        // The "v" entry in the "version" preferences records which bundled database was last
        // copied. Any stored value other than "1.9.0", including a missing entry, triggers the
        // copy.
        SharedPreferences sharedPreferences = context.getSharedPreferences("version", 0);
        String  v = sharedPreferences.getString("v", "");
        if(!v.equals("1.9.0")){
            // The marker is written only after the copy completes. If the copy throws, the failure
            // is logged and the copy is tried again on the next start.

            FileOutputStream fos = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(R.raw.teldefen);
                // This value is stored before any bytes are copied, so it stays saved even if the
                // copy that follows throws.
                context.getSharedPreferences("update_car", 0).edit().putLong("version", 1154).apply();
                //创建输出流
                fos = new FileOutputStream(DatabaseHelper.resolvePath("teldefen_category.db"));
                //创建缓存数组
                byte[] buffer = new byte[400000];
                int read;
                // read returns -1 at end of stream and, with a 400000-byte buffer, never returns
                // 0. The loop therefore stops only when all data has been read, and writes exactly
                // the count returned each time.
                while ((read = is.read(buffer)) > 0) {
                    //写出文件
                    fos.write(buffer, 0, read);
                }
                // Both streams are closed here so the file is complete before the marker is
                // written. The finally block closes them a second time, which has no effect on a
                // stream that is already closed.
                fos.close();
                is.close();
                // This string must match the version sent by addCommonParams, checkVersion and
                // uploadDeviceId.
                sharedPreferences.edit().putString("v", "1.9.0").apply();
            } catch (Exception e) {
                // Any failure is only logged, for example a missing resource or a write error.
                // Construction then goes on with the cache, tables and session setup below.
                LogUtils.printStackTrace(e);
            } finally {
                // Also runs after a successful copy. Each close has its own try, so a failure
                // closing the input still lets the output be closed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null ){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        initCacheDir(this.context, "/appdata/teldefen/cache");
        // Table setup runs after the bundled copy and before the session loads, on every
        // construction.
        this.initDatabases(this.context);
        // The session is created, then loaded from storage, then given a fresh MessageCenter. The
        // 403 handler later reaches the push client through that MessageCenter.
        userSession = new UserImpl(context);
        userSession.load();
        userSession.mMessageCentre=new MessageCenter();
        // When a saved token survived the load, ChatUtils.clearUserData runs during startup.
        if (getCurrentUser().hasToken()) {
            ChatUtils.clearUserData();
        }
    }
    /**
     * 初始化数据库
     * @param context
     */
    private void initDatabases(Context context) {
        // Initializes DatabaseHelper a second time, then creates the invite store table and resets
        // the Variable table. The reset happens on every construction, not once per install.
        DatabaseHelper.initialize(context);
        TempInviteMyFriendsToImGroupStore.createTable();

        Variable.resetTable();
    }
    /**
     * 获取API服务层实现
     *
     * @param paramContext
     * @return
     */
    public static ApiServiceImpl getInstance(Context paramContext) {
        // Creates the service lazily with the given context. Once an instance exists, later calls
        // ignore their context argument and return the existing object.
        ApiServiceImpl localSearchApiService;
        if (instance == null) {
            localSearchApiService = new ApiServiceImpl(paramContext);
            instance = localSearchApiService;
        } else {
            localSearchApiService = instance;
        }
        return localSearchApiService;
    }

    /**
     * Returns the shared instance without creating one, so it returns null until a constructor has
     * run.
     */
    public static ApiServiceImpl peekInstance() {
        return instance;
    }

    @Override
    public User getCurrentUser() {
        return userSession;
    }

    /**
     * 序列化为JSON数组字符串
     *
     * @param paramList
     * @return
     */
    public static final String toJsonArrayString(List<String> paramList) {
        // Builds a JSON array from the strings and then removes every space from the result,
        // including spaces inside values. For example, ["a b","c"] becomes ["ab","c"]. A null list
        // produces "[]".
        JSONArray array = new JSONArray();
        if (paramList != null) {
            for (String item : paramList)
                array.put(item);
        }
        String result = array.toString().replaceAll(" ", "").trim();
        return result;
    }

    @Override
    public void loadJson(String url, LaunchMode mode, HttpMethod method, Map<String, String> data,
                         RequestCallback<JSONObject> callback) {
        // Every request from requestNewData, and the filter-word call, goes through this override.
        // getPushKey builds its request directly and does not. The caller's callback is wrapped so
        // that errors reach it only after the 403 check.
        super.loadJson(url, mode, method, data, new ProxyCallback<JSONObject>() {

            /**
             * 校验是否需要上传Error
             * @param e Http Exception
             * @return true 需要,false 不需要
             */
            boolean shouldPropagateError(Exception e) {
                // 已经登录了,查看403
                boolean b = true;
                // Only an HttpError with code 403 while a token is held counts as a forced
                // sign-out. Any other exception, or a 403 with no token, returns true and reaches
                // the caller's onError.
                if (getCurrentUser().hasToken() && e != null && e instanceof HttpError
                        && ((HttpError) e).getErrorCode() == HttpURLConnection.HTTP_FORBIDDEN ) { // 403
                    // 让用户退出
                    b = false;
                    // The cleared session is saved straight away, so the stored copy matches the
                    // cleared one before the process ends.
                    getCurrentUser().clear();
                    getCurrentUser().save();
                    // Closes the push connection held by the session's message centre before the
                    // exit is scheduled.
                    if(getCurrentUser().mMessageCentre != null){
                        getCurrentUser().mMessageCentre.getPushClient().closeSocket();
                    }
                    // The exit is posted to the main thread instead of running here, so it happens
                    // after the current callback returns. In this case the caller's onError is not
                    // invoked, because b stays false.
                    ApiServiceImpl.this.postOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    });

                }
                return b;
            }

            @Override
            public void onError(Exception e) {
                // Forwards the error to the wrapped callback only when the 403 check allows it.
                boolean b = shouldPropagateError(e);
                if (b) {
                    super.onError(e);
                }

            }
        }.setCallback(callback));
    }

    /**
     * 请求后台，并获取最新数据的方法重载方法
     */
    public void requestNewData(String url, HttpMethod method, Map<String, String> data,
                               RequestCallback<ImApiResponse> callback) {
        // Turns loadJson's raw JSONObject results into ImApiResponse objects for the caller,
        // always with LAUNCH_NEW_DATA. The callback may be null, in which case only the proxy's
        // own handling runs.
        this.loadJson(url, LaunchMode.LAUNCH_NEW_DATA, method, data, new ProxyCallback() {

            // Computed once when the proxy is created. Every event handler below tests this flag
            // before it touches the caller's callback.
            boolean hasCallback = callback != null;

            @Override
            public void onCache(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException,
                    JSONException {
                // loadJson delivers a JSONObject here, which is why the cast holds. Wrapping
                // happens in notifyCache.
                notifyCache((JSONObject) obj, rd);
            }

            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException,
                    JSONException {
                // Like onCache, this receives the raw JSONObject and delegates to notifyFinish to
                // wrap it.
                notifyFinish((JSONObject) obj, rd);
            }

            @Override
            public void onStart() {
                // The caller is told before the proxy's own handling in this handler and in each
                // of the other handlers below.
                if(hasCallback) {
                    callback.onStart();
                }
                super.onStart();
            }

            public void notifyCache(JSONObject json, RequestCallback.ResponseData rd) throws UnsupportedEncodingException,
                    JSONException {
                // Each event builds a new ImApiResponse from the same JSON. A cached result and a
                // final result therefore reach the caller as separate wrapper objects, while super
                // receives the raw JSONObject.
                if (hasCallback) {
                    callback.onCache(new ImApiResponse(json), rd);
                }
                super.onCache(json, rd);
            }

            public void notifyFinish(JSONObject json, RequestCallback.ResponseData rd) throws UnsupportedEncodingException,
                    JSONException {
                // The caller gets the wrapped response first. super.onFinish then runs with the
                // unwrapped JSON.
                if (hasCallback) {
                    callback.onFinish(new ImApiResponse(json), rd);
                }
                super.onFinish(json, rd);
            }

            @Override
            public void onProgress(int progress, int total) {
                // Progress counts pass through unchanged to the caller and then to the proxy.
                if(hasCallback) {
                    callback.onProgress(progress, total);
                }
                super.onProgress(progress, total);
            }

            @Override
            public void onError(Exception e) {
                // Reached only after the 403 check in loadJson lets the error through.
                if(hasCallback) {
                    callback.onError(e);
                }
                super.onError(e);
            }

            @Override
            public void onComplete() {
                // Completion goes to the caller first and then to the proxy.
                if(hasCallback) {
                    callback.onComplete();
                }
                super.onComplete();
            }
        });
    }

    /**
     * 添加公共参数
     */
    public final void addCommonParams(Map<String, String> data) {
        // A token is added only when it is not empty, so requests made while signed out carry no
        // token key. The version and device type are written every time and overwrite any entry
        // with the same key that the caller added earlier, because callers run this step last.
        if (StringUtils.isNotEmpty(getCurrentUser()._TOKEN)) {
            data.put("token", getCurrentUser()._TOKEN);
        }
        data.put("lastAppVersion", "1.9.0");
        data.put("deviceType", "2");
    }

    public String getPushKey() {
        // Unlike every other call here, this one calls run on the HttpThread directly, so the
        // request happens on the calling thread before the method returns. It skips loadJson, so a
        // 403 here does not trigger the forced sign-out. The body bytes are decoded with the
        // platform default charset.
        String url = BASE_URL + "/common/getPushKey";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        HttpThread localHttpThread = this.buildRequestWithoutFiles(url, HttpMethod.POST, data, null);
        localHttpThread.run();
        return new String(localHttpThread.getResponseBody());
    }

    /**
     * <pre>
     *  /common/getAllArea
     * </pre>
     *
     * @param lastModifyTime 最后修改时间
     * @param callback       回调
     */
    @Override
    public void fetchData(long lastModifyTime, RequestCallback<ImApiResponse> callback) {
        // The timestamp is sent as its decimal text, for example 0 becomes "0".
        String url = BASE_URL + "/common/getAllArea";
        Map<String, String> data = new HashMap<String, String>();
        data.put("lastModifyTime", String.valueOf(lastModifyTime));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /user/getProfileAndStore
     * </pre>
     * 成功时更新当前用户并保存
     */
    @Override
    public void fetchData(RequestCallback<ImApiResponse> callback) {
        // The session is saved only when the response succeeds and parseFrom accepts rawJson.
        // super.onFinish runs after the save, so a callback forwarded from it sees the saved user.
        String url = BASE_URL + "/user/getProfileAndStore";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, new ProxyCallback() {
            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException, JSONException {
                ImApiResponse resp = (ImApiResponse) obj;
                if (resp.isSuccess() && getCurrentUser().parseFrom(resp.rawJson)) {
                    getCurrentUser().save();
                }
                super.onFinish(resp, rd);
            }
        }.setCallback(callback));
    }

    /**
     * Posts to the same profile path as the saving fetch above but passes the callback straight
     * through, so this result never updates the stored session.
     */
    @Override
    public void editData(RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/user/getProfileAndStore";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void saveData(int page, int pageSize, RequestCallback<ImApiResponse> callback) {
        // Page and page size are sent as decimal text. No range is checked here, so zero or
        // negative values reach the server unchanged.
        String url = BASE_URL + "/purchaseBidGroup/getMyPurchaseGroupList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /user/saveProfileAndStore
     * </pre>
     * 经纬度小于0时不传
     */
    @Override
    public void requestData(String name, String avatar, String storeTitle, String address, int areaId,
                                    int identity, String wechat, String qq, String email, double longitude,
                                    double latitude, RequestCallback<ImApiResponse> callback) {
        // Each coordinate is checked on its own. For example, longitude -1.0 with latitude 30.5
        // sends only latitude, and 0.0 counts as present. categorys is always the literal "[]".
        String url = BASE_URL + "/user/saveProfileAndStore";
        Map<String, String> data = new HashMap<String, String>();
        data.put("name", name);
        data.put("avatar", avatar);
        data.put("categorys", "[]");
        data.put("storeTitle", storeTitle);
        data.put("address", address);
        data.put("areaID", String.valueOf(areaId));
        data.put("identity", String.valueOf(identity));
        data.put("wechat", wechat);
        data.put("qq", qq);
        data.put("email", email);
        if (longitude >= 0.0) {
            data.put("longitude", String.valueOf(longitude));
        }
        if (latitude >= 0.0) {
            data.put("latitude", String.valueOf(latitude));
        }
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /user/newLogin
     * </pre>
     *
     * @param userAccount 手机号
     * @param password    密码
     * @param deviceId    设备ID
     * @param callback 回调
     */
    @Override
    public void requestData(String userAccount, String password,
                                  String deviceId,RequestCallback<ImApiResponse> callback) {
        // The account, password and device id, plus the common fields, make up the whole body. A
        // token is included only if the session already holds one.
        String url = BASE_URL + "/user/newLogin";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userAccount", userAccount);
        data.put("password", password);
        data.put("deviceID", deviceId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /user/register
     * </pre>
     *
     * @param userAccount 手机号
     * @param activeCode  验证码
     * @param password    密码
     * @param deviceID    设备ID
     * @param callback 回调
     */
    @Override
    public void requestData(String userAccount, String activeCode,
                                  String password, String deviceID,RequestCallback<ImApiResponse> callback) {
        // Same shape as the account call above, with activeCode added.
        String url = BASE_URL + "/user/register";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userAccount", userAccount);
        data.put("activeCode", activeCode);
        data.put("password", password);
        data.put("deviceID", deviceID);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /user/forgetPassword
     * </pre>
     *
     * @param userAccount 登陆手机号
     * @param activeCode  验证码
     * @param password    新密码
     * @param callback 回调
     */
    @Override
    public void loadData(String userAccount, String activeCode,
                               String password, RequestCallback<ImApiResponse> callback) {
        // The new password goes under the key newPassword, not password as in the register and
        // sign-in bodies.
        Map<String, String> data = new HashMap<String, String>();
        String url = BASE_URL + "/user/forgetPassword";
        data.put("userAccount", userAccount);
        data.put("activeCode", activeCode);
        data.put("newPassword", password);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /user/otherLogin
     * </pre>
     *
     * @param otherID  第三方ID
     * @param type     第三方类型
     * @param deviceID 设备ID
     * @param callback 回调
     */
    @Override
    public void saveData(String otherID, String type, String deviceID, RequestCallback<ImApiResponse> callback) {

        // Sends the third-party id and type with the device id. The result reaches the callback
        // through the same requestNewData path as the account sign-in.
        final String url = BASE_URL + "/user/otherLogin";
        final Map<String, String> data = new HashMap<String, String>();
        data.put("otherID", otherID);
        data.put("type", type);
        data.put("deviceID", deviceID);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(String userAccount, String activeCode, String otherID, String type, String deviceID, RequestCallback<ImApiResponse> callback) {
        // One body that combines the verification-code fields of the register call with the
        // third-party fields of otherLogin.
        String url = BASE_URL + "/user/bindUserAccount";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userAccount", userAccount);
        data.put("activeCode", activeCode);
        data.put("otherID", otherID);
        data.put("type", type);
        data.put("deviceID", deviceID);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 上传文件用上传凭证接口
     * <pre>
     *  /common/getUpToken
     * </pre>
     * @param callback 回调
     */
    public void getUpToken(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields. Nothing in the result is cached here.
        final String url = BASE_URL + "/common/getUpToken";
        final HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /common/getResKey
     * </pre>
     * @param callback             回调
     */
    public void getResKey(int type,RequestCallback<ImApiResponse> callback) {
        // The type is sent as its decimal text together with the common fields.
        String url = BASE_URL + "/common/getResKey";
        Map<String, String> data = new HashMap<String, String>();
        data.put("type",String.valueOf(type));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 发布采购与编辑
     *
     * <pre>
     * /purchaseBid/deployPurchase
     * /purchaseBid/updatePurchase
     * </pre>
     *
     * @param purchaseId     大于0表示更新，否则新增
     * @param modelVersion   车型版本
     * @param brandId        品牌编号
     * @param carModelCode   车型编号
     * @param seriesCode     车系编号
     * @param categoryCode   种类CODE
     * @param categoryType   种类编号
     * @param categoryTitle  种类名称
     * @param arrivalType    配送方式
     * @param purchaseCount  采购数量
     * @param purchaseDesc   采购描述
     * @param purchaseType   采购类型
     * @param areaId         区域编号
     * @param pics           图片地址
     * @param callback       回调
     */
    @Override
    public void requestData(int purchaseId, String modelVersion, int brandId, String carModelCode, String seriesCode,
                                  String categoryCode, int categoryType, String categoryTitle,
                                  int arrivalType, int purchaseCount,
                                  String purchaseDesc, int purchaseType, int areaId, ArrayList<String> pics, RequestCallback<ImApiResponse> callback) {
        // purchaseId chooses the endpoint. For example, 0 or -5 deploys a new purchase with no id
        // field, while 42 updates one and sends userPurchaseId "42".
        String url = null;
        Map<String, String> data = new HashMap<String, String>();
        if (purchaseId <= 0) { // 新增
            url = BASE_URL + "/purchaseBid/deployPurchase";
        } else { // 更新
            url = BASE_URL + "/purchaseBid/updatePurchase";
            data.put("userPurchaseId", String.valueOf(purchaseId));
        }
        data.put("modelVersion", modelVersion);
        data.put("brandId", String.valueOf(brandId));
        data.put("carModelCode", carModelCode);
        data.put("seriesCode", seriesCode);
        data.put("categoryCode", categoryCode);
        data.put("categoryType", String.valueOf(categoryType));
        data.put("categoryTitle", categoryTitle);
        data.put("arrivalType", String.valueOf(arrivalType));
        data.put("purchaseCount", String.valueOf(purchaseCount));
        data.put("purchaseDesc", purchaseDesc);
        data.put("purchaseType", String.valueOf(purchaseType));
        data.put("areaID", String.valueOf(areaId));
        // Image addresses are serialized as a JSON array with spaces removed. A null list sends
        // "[]".
        data.put("pics", toJsonArrayString(pics));
        // Every deploy and update from this method carries type "1".
        data.put("type", "1");
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /user/isExistPassword
     * </pre>
     *
     * @param callback 回调接口
     */
    @Override
    public void initData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/user/isExistPassword";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 修改密码
     * <pre>
     *  /user/checkORUpdatePassword
     * </pre>
     *
     * @param password    原密码
     * @param newPassword 新密码
     * @param callback    回调
     */
    @Override
    public void requestData(String password, String newPassword,
                                  RequestCallback<ImApiResponse> callback) {
        // The current and new passwords are both sent as given. Neither is checked here.
        String url = BASE_URL + "/user/checkORUpdatePassword";
        Map<String, String> data = new HashMap<String, String>();
        data.put("password", password);
        data.put("newPassword", newPassword);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 获取配件属性
     *
     * <pre>
     * /product/getProductAttribute
     * </pre>
     *
     * @param partCategoryID 配件种类编号
     * @param callback       回调接口
     */
    @Override
    public void loadData(String partCategoryID, RequestCallback<ImApiResponse> callback) {
        // String.valueOf on a String argument passes it through unchanged, so a null id is sent as
        // the four-character text "null".
        String url = BASE_URL + "/product/getProductAttribute";
        Map<String, String> data = new HashMap<String, String>();
        data.put("categoryCode", String.valueOf(partCategoryID));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 删除配件
     *
     * <pre>
     *  /product/deleteProduct
     * </pre>
     *
     * @param productID 配件编号
     * @param callback  回调接口
     */
    @Override
    public void saveData(String productID, RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/product/deleteProduct";
        Map<String, String> data = new HashMap<String, String>();
        // As with the attribute call, a null productID becomes the text "null".
        data.put("productID", String.valueOf(productID));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void deleteData(int page, int pageSize, RequestCallback<ImApiResponse> callback) {
        // Posts page and pageSize as decimal text to the bid list path.
        String url = BASE_URL + "/purchaseBidGroup/getMyBidList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void initData(String groupNo, RequestCallback<ImApiResponse> callback) {
        // Sends groupNo exactly as given, with no check for null or empty.
        String url = BASE_URL + "/purchaseBidGroup/getUserBidTypeListByGroupNo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupNo", groupNo);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(String page, String pageSize, String byjCode, String logoCode, int areaId,
                                       RequestCallback<ImApiResponse> callback) {
        // byjCode and logoCode are sent only when not empty, and areaID only when positive. For
        // example, byjCode "", logoCode "X" and areaId 0 send only logoCode besides the paging
        // fields.
        String url = BASE_URL + "/store/getStoreAndProductList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", page);
        data.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(byjCode)) {
            data.put("byjCode", byjCode);
        }
        if (!TextUtils.isEmpty(logoCode)) {
            data.put("logoCode", logoCode);
        }
        if (areaId > 0) {
            data.put("areaID", String.valueOf(areaId));
        }
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 获取采购组详情
     *
     * <pre>
     * /purchaseBidGroup/getPurchaseGroupDetail
     * </pre>
     *
     * @param groupNo     采购单编号
     * @param userBidId 价格信息ID
     * @param flag 为1时传递userBidId
     * @param callback  回调接口
     */
    @Override
    public void requestData(String groupNo, long userBidId,int flag, RequestCallback<ImApiResponse> callback) {
        // userBidId is included only when flag is exactly 1. For example, flag 0 or flag 2 drops
        // it even when the id is not zero.
        Map<String, String> data = new HashMap<String, String>();
        String url = BASE_URL + "/purchaseBidGroup/getPurchaseGroupDetail";
        data.put("groupNo", groupNo);
        if(flag == 1){
            data.put("userBidId", String.valueOf(userBidId));
        }
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 获取余额
     *
     * <pre>
     * /userAccount/getBalance
     * </pre>
     *
     * @param callback 回调接口
     */
    @Override
    public void notifyData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/userAccount/getBalance";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /purchaseBidGroup/getMyPurchaseGroupDetailBySupplier
     * </pre>
     *
     * @param userPurchaseId 采购组编号
     * @param callback       回调接口
     */
    @Override
    public void getData(long userPurchaseId, RequestCallback<ImApiResponse> callback) {
        // The long argument is sent under the key groupNo as its decimal text.
        Map<String, String> data = new HashMap<String, String>();
        String url = BASE_URL + "/purchaseBidGroup/getMyPurchaseGroupDetailBySupplier";
        data.put("groupNo", String.valueOf(userPurchaseId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 获取店铺详情
     *
     * <pre>
     * /store/getStoreDetail
     * </pre>
     *
     * @param storeId  商铺编号
     * @param callback 回调
     */
    @Override
    public void requestData(String storeId,
                                  RequestCallback<ImApiResponse> callback) {
        // Takes the store id as text. initData(long) further down posts to the same path with a
        // numeric id.
        Map<String, String> data = new HashMap<String, String>();
        String url = BASE_URL + "/store/getStoreDetail";
        data.put("storeID", storeId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     * /product/getProductList
     * </pre>
     *
     * @param page     页码
     * @param pageSize 每页显示数量
     * @param callback 回调
     */
    @Override
    public void loadData(String statusType, String storeId, String page, String pageSize,
                               RequestCallback<ImApiResponse> callback) {
        // All four fields are strings sent as given. The int overload of loadData further down
        // posts to the same path after converting its numbers.
        Map<String, String> data = new HashMap<String, String>();
        String url = BASE_URL + "/product/getProductList";
        data.put("statusType", statusType);
        data.put("storeID", storeId);
        data.put("page", page);
        data.put("pageSize", pageSize);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void submitData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/common/getQiNiuPrefix";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 是否发布过认证信息
     * <pre>
     * /identifyApply/isIdentifyUser
     * </pre>
     *
     * @param callback 回调
     */
    @Override
    public void publishData(long pag,
                                  RequestCallback<ImApiResponse> callback) {
        // pag is sent as its decimal text under the key pag.
        Map<String, String> data = new HashMap<String, String>();
        String url = BASE_URL + "/identifyApply/isIdentifyUser";
        data.put("pag", String.valueOf(pag));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 提交认证信息
     * <pre>
     * /identifyApply/saveIdentifyApply
     * </pre>
     *
     * @param name             姓名
     * @param areaId           区域编号
     * @param storeTitle       店铺名称
     * @param address          地址
     * @param storePic         店铺图片
     * @param identityHandPic  本人身份证手持
     * @param identityFacePic  本人身份证正面
     * @param licencePic       营业执照
     * @param callback         回调
     */
    @Override
    public void requestData(String name, int areaId, String storeTitle,
                                  String address, String storePic, String identityHandPic,
                                  String identityFacePic, String licencePic, RequestCallback<ImApiResponse> callback) {
        // All eight fields are put into the map even when null or empty. Unlike the profile save,
        // nothing here is filtered.
        String url = BASE_URL + "/identifyApply/saveIdentifyApply";
        Map<String, String> data = new HashMap<String, String>();
        data.put("name", name);
        data.put("areaID", String.valueOf(areaId));
        data.put("storeTitle", storeTitle);
        data.put("address", address);
        data.put("storePic", storePic);
        data.put("identityHandPic", identityHandPic);
        data.put("identityFacePic", identityFacePic);
        data.put("licencePic", licencePic);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 备货提交报价
     *
     * <pre>
     *  /purchaseBid/deployBid
     * </pre>
     *
     * @param userPurchaseId 求购ID
     * @param price          报价价格
     * @param supplyType     供货类型，为0时不传
     * @param supplyName     未使用
     * @param bidDesc        报价描述
     * @param productId      备货商品ID，为0时不传
     * @param callback       回调
     */
    @Override
    public void requestData(long userPurchaseId, String price, int supplyType,
                                  String supplyName, String bidDesc, long productId, RequestCallback<ImApiResponse> callback) {
        // supplyType and productID are dropped when zero. For example, supplyType 0 with productId
        // 77 sends productID "77" and no supplyType.
        String url = BASE_URL + "/purchaseBid/deployBid";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userPurchaseId", String.valueOf(userPurchaseId));
        data.put("price", price);
        data.put("bidDesc", bidDesc);
        if (supplyType != 0) {
            data.put("supplyType", String.valueOf(supplyType));
        }
        if (productId != 0)
            data.put("productID", productId + "");
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(String seriesCode, int page, int pageSize, RequestCallback<ImApiResponse> callback) {
        // Sends seriesCode as given, with page and pageSize as decimal text.
        String url = BASE_URL + "/carModel/searchCarModelsBySeries";
        Map<String, String> data = new HashMap<String, String>();
        data.put("seriesCode", seriesCode);
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 版本检测
     *
     * <pre>
     * /common/versionCheck
     * </pre>
     *
     * @param callback 回调
     */
    public void checkVersion(RequestCallback<ImApiResponse> callback) {
        // MZ is sent only for a positive user id. Its value is the Base64 of the id's decimal
        // digits, trimmed of the line terminator that Base64.DEFAULT appends. For example, userID
        // 12 encodes the bytes of "12" as "MTI=".
        String url = BASE_URL + "/common/versionCheck";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userCurVersion", "1.9.0");
        data.put("iosAndroid", "android");
        data.put("checkOnly", "false");
        if(getCurrentUser().userID>0) {
            data.put("MZ", Base64.encodeToString(String.valueOf(getCurrentUser().userID).getBytes(), Base64.DEFAULT).trim());
        }
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 意见反馈
     *
     * <pre>
     * /feed/feedback
     * </pre>
     *
     * @param content  内容
     * @param callback 回调
     */
    @Override
    public void editData(String content,
                               RequestCallback<ImApiResponse> callback) {
        // yieldData further down posts the same single field to the same path.
        String url = BASE_URL + "/feed/feedback";
        Map<String, String> data = new HashMap<String, String>();
        data.put("content", content);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /store/getStoreInfo
     * </pre>
     *
     * @param callback 回调
     */
    @Override
    public void getData(RequestCallback<ImApiResponse> callback) {
        // The wrapped onFinish passes the response on to the caller as it arrived, through
        // super.onFinish.
        final String url = BASE_URL + "/store/getStoreInfo";
        final HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, new ProxyCallback() {
            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException, JSONException {
                ImApiResponse resp = (ImApiResponse) obj;
                if (resp.isSuccess()) {
                }
                super.onFinish(resp, rd);
            }
        }.setCallback(callback));
    }

    @Override
    public void requestData(int page, String qcjCode, String byjCode, int areaId, String longitude, String latitude, RequestCallback<ImApiResponse> callback) {
        // pageSize is fixed at 20. The coordinates are sent only as a pair: longitude "120.1" with
        // an empty latitude sends neither. areaID is sent only when positive.
        String url = BASE_URL + "/store/getStoreList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(20));
        if (StringUtils.isNotEmpty(qcjCode)) {
            data.put("qcjCode", qcjCode);
        }
        if (StringUtils.isNotEmpty(byjCode)) {
            data.put("byjCode", byjCode);
        }
        if (areaId > 0) {
            data.put("areaID", String.valueOf(areaId));
        }
        if (StringUtils.isNotEmpty(longitude) && StringUtils.isNotEmpty(latitude)) {
            data.put("longitude", longitude);
            data.put("latitude", latitude);
        }
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 保存商品数据
     *
     * <pre>
     * /product/saveProductInfo
     * </pre>
     * @param storeId         店铺编号
     * @param productName     商品名称
     * @param categoryType    种类编号
     * @param categoryCode    种类CODE
     * @param brandId         品牌编号
     * @param productModel    商品型号
     * @param price           商品价格
     * @param productStock    库存
     * @param productDesc     商品描述
     * @param areaId          区域编号
     * @param pics            图片地址
     * @param attributesArray 配件属性
     * @param carModelsArray  配件匹配车型
     * @param callback        回调
     */
    @Override
    public void requestData(String storeId, String productName, String categoryType,
                                  String categoryCode, String brandId, String productModel,
                                  String price,String productStock, String productDesc, String areaId,
                                  ArrayList<String> pics, String attributesArray,
                                  String carModelsArray,
                                  RequestCallback<ImApiResponse> callback) {
        // productStock is sent under the key stock and brandId under brandID. Image addresses are
        // serialized with spaces removed.
        String url = BASE_URL + "/product/saveProductInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("storeID", storeId);
        data.put("productName", productName);
        data.put("categoryType", categoryType);
        data.put("categoryCode", categoryCode);
        data.put("brandID", brandId);
        data.put("productModel", productModel);
        data.put("price", price);
        data.put("stock", productStock);
        data.put("productDesc", productDesc);
        data.put("areaID", areaId);
        data.put("pics", toJsonArrayString(pics));
        data.put("attributesArray", attributesArray);
        data.put("carModelsArray", carModelsArray);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }
    /**
     * 编辑商品数据
     *
     * <pre>
     * /product/updateProductInfo
     * </pre>
     * @param productId       商品编号
     * @param storeId         店铺编号
     * @param productName     商品名称
     * @param categoryType    种类编号
     * @param categoryCode    种类CODE
     * @param brandId         品牌编号
     * @param productModel    商品型号
     * @param price           商品价格
     * @param productStock    库存
     * @param productDesc     商品描述
     * @param areaId          区域编号
     * @param pics            图片地址
     * @param attributesArray 配件属性
     * @param carModelsArray  配件匹配车型
     * @param callback        回调
     */
    @Override
    public void requestData(String productId, String storeId, String productName, String categoryType, String categoryCode,
                            String brandId, String productModel, String price, String productStock, String productDesc, String areaId,
                            ArrayList<String> pics, String attributesArray, String carModelsArray,
                            RequestCallback<ImApiResponse> callback) {
        // Same fields and keys as the save call above, with productID added to name the product
        // being changed.
        String url = BASE_URL + "/product/updateProductInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("productID", productId);
        data.put("storeID", storeId);
        data.put("productName", productName);
        data.put("categoryType", categoryType);
        data.put("categoryCode", categoryCode);
        data.put("brandID", brandId);
        data.put("productModel", productModel);
        data.put("price", price);
        data.put("stock",productStock);
        data.put("productDesc", productDesc);
        data.put("areaID", areaId);
        data.put("pics", toJsonArrayString(pics));
        data.put("attributesArray", attributesArray);
        data.put("carModelsArray", carModelsArray);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * The body carries only the common fields.
     */
    @Override
    public void hasData(RequestCallback<ImApiResponse> callback) {
        /*获得热点城市*/
        String url = BASE_URL + "/store/getHotCity";
        final HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 查询通讯录
     *
     * <pre>
     *  /userContractsRelation/getUserContracts
     * </pre>
     *
     * @param page          页码
     * @param pageSize      页面大小
     * @param identity      身份
     * @param cityID         城市编号
     * @param longitude     经度
     * @param latitude      纬度
     * @param categoryIndexs 分类
     * @param callback      回调
     */
    @Override
    public void requestData(int page, int pageSize, int identity,int cityID,
                                  String longitude, String latitude, String categoryIndexs, RequestCallback<ImApiResponse> callback) {
        // cityID is always sent, even when 0. The coordinates and categoryIndexs are put into the
        // map even when null.
        String url = BASE_URL + "/userContractsRelation/getUserContracts";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        data.put("identity", String.valueOf(identity));
        data.put("cityID", String.valueOf(cityID));
        data.put("longitude", longitude);
        data.put("latitude", latitude);
        data.put("categoryIndexs",categoryIndexs);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void initData(long storeId, RequestCallback<ImApiResponse> callback) {
        // The same store detail path as requestData(String), with the numeric id converted to
        // decimal text.
        String url = BASE_URL + "/store/getStoreDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("storeID", String.valueOf(storeId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /share/shareLink
     * </pre>
     * resourceId不大于0时不传
     */
    @Override
    public void requestData(long resourceId, String channel, int clientType, int shareType,
                             RequestCallback<ImApiResponse> callback) {
        // Any value that is not positive leaves the field out, for example 0 or -1. channel,
        // clientType and shareType are always sent.
        String url = BASE_URL + "/share/shareLink";
        Map<String, String> data = new HashMap<String, String>();
        if (resourceId > 0) {
            data.put("resourceID", String.valueOf(resourceId));
        }
        data.put("channel", channel);
        data.put("clientType", String.valueOf(clientType));
        data.put("shareType", String.valueOf(shareType));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void deleteData(String longitude, String latitude, String deviceId,
                               RequestCallback<ImApiResponse> callback) {
        // deviceType and lastAppVersion are put here and then overwritten by addCommonParams with
        // the same values. The coordinates are sent only when both are present.
        String url = BASE_URL + "/user/saveUserDevice";
        Map<String, String> data = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(longitude) && StringUtils.isNotEmpty(latitude)) {
            data.put("longitude", longitude);
            data.put("latitude", latitude);
        }
        data.put("deviceType", "2");
        data.put("deviceID", deviceId);
        // channelID comes from the shared DeviceId object and is read each time this method runs.
        data.put("channelID", String.valueOf(DeviceId.getInstance(context).channelID));
        data.put("lastAppVersion", "1.9.0");
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void joinGroup(String categorys, RequestCallback<ImApiResponse> callback) {
        // type is fixed at "1". categorys is sent as the caller formatted it.
        String url = BASE_URL + "/store/updateStoreCategory";
        Map<String, String> data = new HashMap<String, String>();
        data.put("categorys", categorys);
        data.put("type", "1");
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void openData(String sqlVersion, RequestCallback<ImApiResponse> callback) {
        // Sends sqlVersion as given.
        String url = BASE_URL + "/common/updateDatabase";
        Map<String, String> data = new HashMap<String, String>();
        data.put("sqlVersion", sqlVersion);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void refreshData(RequestCallback<ImApiResponse> callback) {
        // This path is under /common, separate from the /share/shareLink call above that carries
        // resource and channel fields.
        String url = BASE_URL + "/common/shareLink";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(String storeTitle, int areaId, String address, ArrayList<String> pics,
                                      RequestCallback<ImApiResponse> callback) {
        // Image addresses are serialized as a JSON array with spaces removed. areaID is sent as
        // decimal text.
        String url = BASE_URL + "/store/saveORUpdateStoreInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("storeTitle", storeTitle);
        data.put("areaID", String.valueOf(areaId));
        data.put("address", address);
        data.put("pics", toJsonArrayString(pics));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void joinGroup(long productId, RequestCallback<ImApiResponse> callback) {
        // productID is sent as decimal text.
        String url = BASE_URL + "/product/getProductDetailById";
        Map<String, String> data = new HashMap<String, String>();
        data.put("productID", String.valueOf(productId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(long categoryId, List<String> carIds, String productModel, List<String> pics,
                            int selectCarTypeFlag, String seriesId, String brandId,
                            RequestCallback<ImApiResponse> callback) {
        // carIds is sent only for a non-empty list. seriesId, productModel and brandId are sent
        // only when not empty. pics is always sent, and a null list becomes "[]".
        Map<String, String> data = new HashMap<String, String>();
        String url = BASE_URL + "/product/saveProduct.do";
        data.put("categoryId", String.valueOf(categoryId));
        if (carIds != null && carIds.size() > 0) {
            data.put("carIds ", toJsonArrayString(carIds));
        }
        if (seriesId != null && !"".equals(seriesId)) {
            data.put("seriesId", seriesId);
        }
        if (StringUtils.isNotEmpty(productModel)) {
            data.put("productModel", productModel);
        }
        data.put("pics", toJsonArrayString(pics));
        data.put("selectCarTypeFlag", String.valueOf(selectCarTypeFlag));
        if (StringUtils.isNotEmpty(brandId)) {
            data.put("brandId ", brandId);
        }
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /product/getProduct
     * </pre>
     * brandId为-1时不传，isGeneral仅为1时传递
     */
    @Override
    public void requestData(String categoryCode, long brandId, String seriesCode, int page, int pageSize,
                           String keyword, int isGeneral, RequestCallback<ImApiResponse> callback) {
        // categoryCode and seriesCode are skipped only when null, so an empty string is still
        // sent, unlike keyword. brandId is skipped only for exactly -1, so -2 is sent. isGeneral
        // is sent only when it is 1.
        String url = BASE_URL + "/product/getProduct";
        Map<String, String> data = new HashMap<String, String>();
        if (categoryCode != null) {
            data.put("categoryCode", categoryCode);
        }
        if (brandId != -1) {
            data.put("brandId", String.valueOf(brandId));
        }
        if (seriesCode != null) {
            data.put("seriesCode", seriesCode);
        }
        if (StringUtils.isNotEmpty(keyword)) {
            data.put("keyword", keyword);
        }
        if (isGeneral == 1) {
            data.put("isGeneral", String.valueOf(isGeneral));
        }
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void removeItem(long userBidId, RequestCallback<ImApiResponse> callback) {
        // userBidId is sent as decimal text.
        String url = BASE_URL + "/purchaseBid/getUserBidDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userBidId", String.valueOf(userBidId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(String keyword, int page, int pageSize, RequestCallback<ImApiResponse> callback) {
        // keyword is put into the map even when null or empty, unlike the filtered product
        // searches.
        String url = BASE_URL + "/product/getProductByKeyword";
        Map<String, String> data = new HashMap<String, String>();
        data.put("keyword ", keyword);
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(String groupNo, int status, RequestCallback<ImApiResponse> callback) {
        // The status number is sent as decimal text together with groupNo.
        String url = BASE_URL + "/purchaseBidGroup/updatePurchaseGroupStatus";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupNo", groupNo);
        data.put("status", String.valueOf(status));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadList(long productId, RequestCallback<ImApiResponse> callback) {
        // productID is sent as decimal text.
        String url = BASE_URL + "/product/getCarModelsByProductId";
        Map<String, String> data = new HashMap<String, String>();
        data.put("productID", String.valueOf(productId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void yieldData(String content, RequestCallback<ImApiResponse> callback) {
        // Same path and single field as editData(String).
        String url = BASE_URL + "/feed/feedback";
        Map<String, String> data = new HashMap<String, String>();
        data.put("content", content);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(int cityID, int type, int page, int pageSize, String keyword, RequestCallback<ImApiResponse> callback) {
        // The city goes under the key cityId. The contacts query uses cityID for its city.
        String url = BASE_URL + "/purchaseBidGroup/getNewPurchaseGroupList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("cityId", String.valueOf(cityID));
        data.put("type", String.valueOf(type));
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        // The search list's keyword; the other lists have none.
        if (StringUtils.isNotEmpty(keyword)) {
            data.put("keyword", keyword);
        }
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    public void cancelOrderPay(String orderArr, RequestCallback<ImApiResponse> callback){
        // orderArr is passed exactly as the caller formatted it. Nothing is serialized here.
        String url = BASE_URL + "/newOrders/cancelOrderPay";
        Map<String, String> data = new HashMap<String,String>();
        data.put("orderIDArr",orderArr);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void hasData(long productId, RequestCallback<ImApiResponse> callback) {
        // String concatenation turns the long into decimal text, for example 15 becomes "15".
        String url = BASE_URL + "/product/getProductDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("productID", "" + productId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(int statusType, int storeId, int page, int pageSize,
                               RequestCallback<ImApiResponse> callback) {
        // Converts the numbers to text and posts to the same path as the String overload of
        // loadData.
        String url = BASE_URL + "/product/getProductList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("statusType", "" + statusType);
        data.put("storeID", "" + storeId);
        data.put("page", "" + page);
        data.put("pageSize", "" + pageSize);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void publishData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/user/getRecepients";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(AddressModel model, RequestCallback<ImApiResponse> callback) {
        // model must not be null, because each getter is called on it directly.
        String url = BASE_URL + "/user/saveRecepient";
        Map<String, String> data = new HashMap<String, String>();
        data.put("name", model.getName());
        data.put("mobile", "" + model.getMobile());
        data.put("areaID", "" + model.getAreaID());
        data.put("detailAdd", model.getDetailAdd());
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(AddressModel model, RequestCallback<ImApiResponse> callback) {
        // Same fields as the save call above, with recepientID added to name the entry being
        // changed.
        String url = BASE_URL + "/user/updateRecepient";
        Map<String, String> data = new HashMap<String, String>();
        data.put("recepientID", "" + model.getRecepientID());
        data.put("name", model.getName());
        data.put("mobile", "" + model.getMobile());
        data.put("areaID", "" + model.getAreaID());
        data.put("detailAdd", model.getDetailAdd());
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(int recepientId, float amount, String orderProducts, RequestCallback<ImApiResponse> callback) {
        // The float is concatenated with Float.toString rules. For example, 12.5f sends "12.5",
        // while 10000000f sends "1.0E7".
        String url = BASE_URL + "/purchaseBid/saveOrder";
        Map<String, String> data = new HashMap<String, String>();
        data.put("recepientID", "" + recepientId);
        data.put("amount", "" + amount);
        data.put("orderProducts", orderProducts);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void saveData(int type, int resourceId, int bannerId, RequestCallback<ImApiResponse> callback) {
        // All three ids are sent as decimal text, including zero values.
        String url = BASE_URL + "/common/countActives";
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", "" + type);
        data.put("resourceID", "" + resourceId);
        data.put("bannerID", "" + bannerId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(String page, String pageSize, RequestCallback<ImApiResponse> callback) {
        // Page and page size are strings sent as given.
        String url = BASE_URL + "/evaluate/evaluateList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", page);
        data.put("pageSize", pageSize);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void modifyData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/userAccount/getUserAlipayAccountInfo";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void joinGroup(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/evaluate/getEvaluateFlagMap";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * isUpdate为true时更新支付宝账户信息，否则保存
     */
    @Override
    public void requestData(String account, String name, boolean isUpdate,
                                          RequestCallback<ImApiResponse> callback) {
        // Both paths send the same two fields. Only isUpdate chooses which one is called.
        String url = isUpdate ? BASE_URL + "/userAccount/updateUserAlipayAccountInfo"
                : BASE_URL + "/userAccount/saveUserAlipayAccountInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("account", account);
        data.put("name", name);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(String userBidId, String evaluateFlag, String otherEvaluate, String degree,
                               String evaluateType, RequestCallback<ImApiResponse> callback) {
        // All five evaluation fields are strings sent as given, with no checks.
        String url = BASE_URL + "/evaluate/submitEvaluate";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userBidId", userBidId);
        data.put("evaluateFlag", evaluateFlag);
        data.put("otherEvaluate", otherEvaluate);
        data.put("degree", degree);
        data.put("evaluateType", evaluateType);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    public void getExistCategory(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/store/getExistCategory";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 根据多个UID获取好友资料，并缓存用户信息
     *
     * <pre>
     *  /friends/getProfileByUserIDs
     * </pre>
     *
     * @param userIDs  多个UID
     * @param callback 回调
     */
    @Override
    public void requestData(JSONArray userIDs,
                            RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/friends/getProfileByUserIDs";
        Map<String, String> data = new HashMap<String, String>();

        // A null array sends an empty string rather than "[]". The member-removal call does the
        // reverse.
        data.put("userIDs", userIDs != null ? userIDs.toString() : "");
        addCommonParams(data);
        // The cache is filled before the caller's onFinish runs, so the caller can read the fresh
        // entries from UserInfoCache.
        requestNewData(url, HttpMethod.POST, data, new ProxyCallback() {
            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException, JSONException {
                ImApiResponse resp = (ImApiResponse) obj;
                if(resp.isSuccess() && JSONUtils.isNotEmpty(resp.dataArray)) {
                    UserBean userBean = null;
                    JSONObject dataObject = null;
                    int n = resp.dataArray.length();
                    for (int i = 0; i < n; i++) {
                        dataObject = resp.dataArray.optJSONObject(i);
                        userBean = new UserBean(dataObject);
                        // Entries whose uid is 0 or -1 are skipped. All others are saved one by
                        // one, in array order.
                        if(userBean!=null&&userBean.getUid() != 0&&userBean.getUid() != -1){
                            UserInfoCache.saveUser(userBean);
                        }
                    }
                }
                super.onFinish(resp, rd);
            }
        }.setCallback(callback));
    }

    /**
     * 请求通讯录详情
     * <pre>
     *  /userContracts/getUserContractsDetail
     * </pre>
     *
     * @param userId 用户ID
     * @param callback 回调
     */
    @Override
    public void modifyData(long userId,
                           RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/userContracts/getUserContractsDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userID", String.valueOf(userId));
        addCommonParams(data);
        // Here the caller's onFinish runs first and the profile is cached afterwards, the reverse
        // of the order used by the multi-id fetch above.
        requestNewData(url, HttpMethod.POST, data, new ProxyCallback() {
            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException, JSONException {
                ImApiResponse resp = (ImApiResponse) obj;
                super.onFinish(resp, rd);
                if (resp.isSuccess()) {
                     if( JSONUtils.isNotEmpty(resp.dataObject)) {
                         UserBean usBean=new UserBean(resp.dataObject);
                         if (usBean != null) {
                             UserInfoCache.saveUser(usBean);
                         }
                     }
                }
            }
        }.setCallback(callback));
    }

    /**
     * 请求通讯录详情（新版）
     * <pre>
     *  /userContractsRelation/getMyNewUserContractsDetail
     * </pre>
     *
     * @param friendUid 用户ID
     * @param callback 回调
     */
    @Override
    public void notifyData(long friendUid,
                              RequestCallback<ImApiResponse> callback) {
        // The friend uid is sent under the key userID.
        String url = BASE_URL + "/userContractsRelation/getMyNewUserContractsDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userID", String.valueOf(friendUid));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 请求通讯录详情
     *
     * <pre>
     * /userContractsRelation/getUserContractsDetail
     * </pre>
     *
     * @param friendUid     好友ID
     * @param callback       回调
     */
    @Override
    public void loadData(long friendUid, int type,
                              RequestCallback<ImApiResponse> callback) {
        // type is sent as decimal text next to userID.
        String url = BASE_URL + "/userContractsRelation/getUserContractsDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userID", String.valueOf(friendUid));
        data.put("type",String.valueOf(type));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     * /newOrders/getBuyerOrders
     * /newOrders/getSellerOrders
     * </pre>
     *
     * @param isSupply 为0时取买家订单，否则取卖家订单
     * @param status   订单状态
     * @param page     页码
     * @param pageSize 页码大小
     * @param callback 回调
     */
    @Override
    public void saveData(int isSupply, int status, int page, int pageSize,
                               RequestCallback<ImApiResponse> callback) {
        // Only 0 selects the buyer list. Any other value, for example 1 or -1, selects the seller
        // list.
        String url = null;
        if (isSupply == 0)
            url = BASE_URL + "/newOrders/getBuyerOrders";
        else
            url = BASE_URL + "/newOrders/getSellerOrders";
        Map<String, String> data = new HashMap<String, String>();
        data.put("status", String.valueOf(status));
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 获取订单详情
     *
     * <pre>
     * /newOrders/getOrderDetail
     * </pre>
     *
     * @param flag      标识
     * @param userBidId 订单编号
     * @param callback  回调接口
     */
    @Override
    public void editData(String flag, String userBidId, RequestCallback<ImApiResponse> callback) {
        // The parameter named userBidId is sent under the key orderID.
        String url = BASE_URL + "/newOrders/getOrderDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID", userBidId);
        data.put("flag", flag);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 确认收货
     *
     * <pre>
     * /newOrders/confirmReceipt
     * </pre>
     *
     * @param userBidId 订单编号
     * @param callback  回调
     */
    @Override
    public void hasData(String userBidId,
                              RequestCallback<ImApiResponse> callback) {
        // The id is sent under the key orderID.
        String url = BASE_URL + "/newOrders/confirmReceipt";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID", userBidId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void deleteData(int targetAreaId, RequestCallback<ImApiResponse> callback) {
        // The area id is sent as decimal text under areaID.
        String url = BASE_URL + "/newOrders/getLastLogisticInfoByAreaID";
        Map<String, String> data = new HashMap<String, String>();
        data.put("areaID", String.valueOf(targetAreaId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 同意退货申请
     *
     * <pre>
     * /newOrders/agreeToRefund
     * </pre>
     *
     * @param refundOrderId 退款订单ID
     * @param recepientId   收货人ID
     * @param  callback 回调
     */
    @Override
    public void deleteData(String refundOrderId, String recepientId, RequestCallback<ImApiResponse> callback) {
        // Both ids are strings sent as given.
        String url = BASE_URL + "/newOrders/agreeToRefund";
        Map<String, String> data = new HashMap<String, String>();
        data.put("refundOrderID", refundOrderId);
        data.put("recepientID", recepientId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 拒绝退货申请
     *
     * <pre>
     * /newOrders/refuseToRefund
     * </pre>
     *
     * @param userBidId    退款订单ID
     * @param rejectReason    拒绝原因
     * @param  callback 回调
     */
    @Override
    public void getData(String userBidId, String rejectReason,RequestCallback<ImApiResponse> callback) {
        // The rejection text goes under the key reason, and the first argument under
        // refundOrderID.
        String url = BASE_URL + "/newOrders/refuseToRefund";
        Map<String, String> data = new HashMap<String, String>();
        data.put("refundOrderID", userBidId);
        data.put("reason", rejectReason);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(String orderID, String orderNumber, ArrayList<String> pics, RequestCallback<ImApiResponse> callback) {
        // orderNumber is sent as deliveryNo. The image list is serialized as voucherPics with
        // spaces removed.
        String url = BASE_URL + "/newOrders/confirmDeliverNew";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID", orderID);
        data.put("deliveryNo", orderNumber);
        data.put("voucherPics", toJsonArrayString(pics));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void removeItem(RequestCallback<ImApiResponse> callback) {
        // This path is under /orders, not /newOrders like the other order calls.
        String url = BASE_URL + "/orders/getCancelReason";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void deleteData(String orderId, RequestCallback<ImApiResponse> callback) {
        // The id is sent under the key orderID.
        String url = BASE_URL + "/newOrders/cancelOrder";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID", orderId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void saveData(String orderId, String cause, RequestCallback<ImApiResponse> callback) {
        // Sends orderID and cause as given.
        String url = BASE_URL + "/newOrders/feedBackCause";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID", orderId);
        data.put("cause", cause);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void fetchData(String orderId, RequestCallback<ImApiResponse> callback) {
        // The id is sent under the key orderID.
        String url = BASE_URL + "/newOrders/warnDelivery";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID", orderId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadList(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/common/getAdvertPic";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 申请退款，来自退款订单选择页时使用订单详情中的申请接口
     */
    @Override
    public void requestData(String refundType, String orderId, String qprice, String quantity, String userBidId,
                            String productId, String reason, String deliveryStatus, ArrayList<String> voucherPics,
                            String orderDetailId, String money, String refundId, String productDesc,
                            String productTitle, String sourceClassName, RequestCallback<ImApiResponse> callback) {
        // The comparison is with the fully qualified class name, and sourceClassName must not be
        // null. Any other name selects applyRefund. orderDetailType is fixed at "1".
        String url = sourceClassName.equals(ChooseRefundOrderListActivity.class.getName())
                ? BASE_URL + "/newOrders/applyRefundInOrderDetail" : BASE_URL + "/newOrders/applyRefund";
        Map<String, String> data = new HashMap<String, String>();
        data.put("refundType", refundType);
        data.put("orderID", orderId);
        data.put("qprice", qprice);
        data.put("quantity", quantity);
        data.put("userBidID", userBidId);
        data.put("productID", productId);
        data.put("reason", reason);
        data.put("deliveryStatus", deliveryStatus);
        data.put("voucherPics", toJsonArrayString(voucherPics));
        data.put("orderDetailID", orderDetailId);
        data.put("orderDetailType", String.valueOf(1));
        data.put("money", money);
        data.put("refundID", refundId);
        data.put("productDesc", productDesc);
        data.put("productTitle", productTitle);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(boolean isBuyer, String orderId, RequestCallback<ImApiResponse> callback) {
        // The boolean alone chooses the buyer or seller delete path. The body is the same for
        // both.
        String url = isBuyer ? BASE_URL + "/newOrders/deleteOrdersByBuyer" : BASE_URL + "/newOrders/deleteOrdersBySeller";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID", orderId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void exportData(RequestCallback<ImApiResponse> callback) {
        HashMap<String, String> data = new HashMap<String, String>();
        // The body carries only the common fields.
        String url = BASE_URL + "/userRecepient/recepients";
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 根据多个UID获取用户资料，并缓存用户信息
     *
     * <pre>
     *  /user/getProfileByUserIDs
     * </pre>
     */
    public void getProfileByUserIDs(JSONArray userIDs, RequestCallback<ImApiResponse> callback) {
        // Same handling as the friends variant above, but posted to the /user path. A null array
        // again sends an empty string.
        String url = BASE_URL + "/user/getProfileByUserIDs";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userIDs", userIDs != null ? userIDs.toString() : "");
        addCommonParams(data);
        // Entries with uid 0 or -1 are not cached. Caching finishes before super.onFinish runs.
        requestNewData(url, HttpMethod.POST, data, new ProxyCallback() {
            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException, JSONException {
                ImApiResponse resp = (ImApiResponse) obj;
                if(resp.isSuccess() && JSONUtils.isNotEmpty(resp.dataArray)) {
                    int n = resp.dataArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject dataObject = resp.dataArray.optJSONObject(i);
                        UserBean userBean = new UserBean(dataObject);
                        if(userBean!=null&&userBean.getUid() != 0&&userBean.getUid() != -1){
                            UserInfoCache.saveUser(userBean);
                        }
                    }
                }
                super.onFinish(resp, rd);
            }
        }.setCallback(callback));
    }

    /**
     * 获取用户信息
     *
     * <pre>
     * /user/getProfileDetailByUserID
     * </pre>
     *
     * @param uid      用户编号
     * @param callback 回调接口
     */
    @Override
    public void openData(long uid, RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/user/getProfileDetailByUserID";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userID",String.valueOf(uid));
        addCommonParams(data);
        // The caller's onFinish runs before the profile is cached, so the caller cannot rely on
        // UserInfoCache already holding this user.
        requestNewData(url, HttpMethod.POST, data, new ProxyCallback() {

            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException,
                    JSONException {
                ImApiResponse resp = (ImApiResponse) obj;
                super.onFinish(resp, rd);
                if (resp.isSuccess()) {
                    if( JSONUtils.isNotEmpty(resp.dataObject)) {
                        UserBean usBean=new UserBean(resp.dataObject);
                        if (usBean != null) {
                            UserInfoCache.saveUser(usBean);

                        }
                    }
                }
            }
        }.setCallback(callback));
    }

    @Override
    public void requestData(long targetUserId, String message, RequestCallback<JSONObject> requestCallback) {

    }

    @Override
    public void fetchGroupInfo(long targetUserId, RequestCallback<JSONObject> requestCallback) {

    }

    @Override
    public void loadData(RequestCallback<JSONObject> requestCallback) {

    }

    @Override
    public void fetchData(int type, int openOrClose, int value, RequestCallback<ImApiResponse> callback) {
        // The first argument is sent as page, the second as rowPerPage and the third as type.
        String url = BASE_URL + "/chat/hotGroups";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(type));
        data.put("rowPerPage", String.valueOf(openOrClose));
        data.put("type", String.valueOf(value));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(int first, int second, int third, RequestCallback<ImApiResponse> callback) {
        // The cast to long is what selects the group-member overload. Without it, the call would
        // resolve to this same method and recurse. first becomes groupId, second becomes page and
        // third becomes rowPerPage.
        loadData((long) first, second, third, callback);
    }

    @Override
    public void loadData(int first, int second, RequestCallback<ImApiResponse> callback) {
        // first is sent as page and second as rowPerPage.
        String url = BASE_URL + "/chat/myGroups";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(first));
        data.put("rowPerPage", String.valueOf(second));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(RequestCallback<ImApiResponse> callback) {

    }

    @Override
    public void requestData(int first, int second, RequestCallback<ImApiResponse> callback) {
        // first is sent as page and second as rowPerPage.
        String url = BASE_URL + "/chat/groupApplyList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(first));
        data.put("rowPerPage", String.valueOf(second));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 处理入群申请
     *
     * @param applyStatus 1 同意, 2 拒绝
     */
    public void requestData(int first, int second, String firstText, String secondText,
                            RequestCallback<ImApiResponse> callback) {
        // first goes to applyId and second to applyStatus. The two texts pass through
        // StringUtils.getString with "" as the fallback.
        String url = BASE_URL + "/chat/dealGroupApply";
        Map<String, String> data = new HashMap<String, String>();
        data.put("applyId", String.valueOf(first));
        data.put("applyStatus", String.valueOf(second));
        data.put("name", StringUtils.getString(firstText, ""));
        data.put("company", StringUtils.getString(secondText, ""));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void fetchGroupIntro(long groupId,
                                RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/chat/groupIntro";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(groupId));
        addCommonParams(data);
        // The caller's onFinish runs first. The group is then cached only when its id is neither 0
        // nor -1, and the icon is created using this service's context.
        requestNewData(url, HttpMethod.POST, data, new ProxyCallback() {

            @Override
            public void onFinish(Object obj, RequestCallback.ResponseData rd) throws UnsupportedEncodingException,
                    JSONException {
                ImApiResponse resp = (ImApiResponse) obj;
                super.onFinish(resp, rd);
                if (resp.isSuccess()) {
                    ImGroupBean bean = new ImGroupBean(resp.dataObject);
                    if (bean.mGroupId != 0 && bean.mGroupId != -1) {
                        ImGroupCache.saveGroup(bean);
                        bean.createGroupIcon(ApiServiceImpl.this.context);
                    }
                }
                // This check is separate from the success check, so it runs on that result code
                // whatever isSuccess reports. The conversation is cleaned up only if
                // JMessageClient still holds one for the id, and the PhotoController event is
                // posted only in that case.
                if (resp.resultCode == 90014) {
                    // 群已不存在时移除本地群及会话
                    ImGroupCache.removeGroup(groupId);
                    if (JMessageClient.getGroupConversation(groupId) != null) {
                        ImHelper.clearUnreadConversations(ApiServiceImpl.this.context, 0L, groupId, null);
                        JMessageClient.deleteGroupConversation(groupId);
                        EventBus.getDefault().post(new PhotoController());
                    }
                }
            }
        }.setCallback(callback));
    }

    @Override
    public void loadData(long firstId, long secondId, RequestCallback<ImApiResponse> callback) {
        // firstId is sent as inviteUserId and secondId as groupId.
        String url = BASE_URL + "/chat/applyJoinGroup";
        Map<String, String> data = new HashMap<String, String>();
        data.put("inviteUserId", String.valueOf(firstId));
        data.put("groupId", String.valueOf(secondId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void syncData(RequestCallback<ImApiResponse> callback) {

    }

    @Override
    public void syncData(long id, RequestCallback<ImApiResponse> callback) {
        // The id is sent as decimal text under groupId.
        String url = BASE_URL + "/chat/quitGroup";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(id));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(long id, int first, int second, RequestCallback<ImApiResponse> callback) {
        // id goes to groupId, first to page and second to rowPerPage. The int overload of loadData
        // above reaches this method through its cast.
        String url = BASE_URL + "/chat/groupMembers";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(id));
        data.put("page", String.valueOf(first));
        data.put("rowPerPage", String.valueOf(second));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(long id, String firstText, String secondText, RequestCallback<ImApiResponse> callback) {
        // Name and description pass through StringUtils.getString with "" as the fallback.
        String url = BASE_URL + "/chat/updateGroupInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(id));
        data.put("groupName", StringUtils.getString(firstText, ""));
        data.put("groupDesc", StringUtils.getString(secondText, ""));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(long id, JSONArray array, RequestCallback<ImApiResponse> callback) {
        // A null array sends "[]" here, whereas the profile fetches send an empty string for null.
        String url = BASE_URL + "/chat/removeGroupMembers";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(id));
        data.put("userIDs", array != null ? array.toString() : "[]");
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void refreshData(long id, RequestCallback<ImApiResponse> callback) {
        // The id is sent as decimal text under groupId.
        String url = BASE_URL + "/chat/groupQRCode";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(id));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void loadData(long groupId, String friendUids,
                                   RequestCallback<ImApiResponse> callback) {
        // The friendUids text is sent under the key mobile, with "" as the fallback in
        // StringUtils.getString.
        String url = BASE_URL + "/chat/inviteMobile";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(groupId));
        data.put("mobile", StringUtils.getString(friendUids, ""));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void syncData(long id, int value, RequestCallback<ImApiResponse> callback) {
        // id goes to userID and value to page. No page size is sent.
        String url = BASE_URL + "/chat/getUserFriends";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userID", String.valueOf(id));
        data.put("page", String.valueOf(value));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * The id is sent as decimal text under groupId.
     */
    public void updateData(long id, RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/chat/groupInviteUrl";
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupId", String.valueOf(id));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 经纬度为空时传"0"
     */
    @Override
    public void hasData(String longitude, String latitude, RequestCallback<ImApiResponse> callback) {
        // Unlike getStoreList, which drops missing coordinates, this call substitutes "0" for each
        // one on its own.
        String url = BASE_URL + "/chat/getMyGroupChatPurchaseGroupId";
        Map<String, String> data = new HashMap<String, String>();
        data.put("longitude", StringUtils.isEmpty(longitude) ? "0" : longitude);
        data.put("latitude", StringUtils.isEmpty(latitude) ? "0" : latitude);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * <pre>
     *  /purchaseBid/oneKeyDeployPurchaseList
     * </pre>
     *
     * @param carModelCode   车型编号
     * @param carModelName   车型名称
     * @param purchaseDesc   求购描述
     * @param areaId         区域编号
     * @param partsTypeCodes 配件类型数组
     * @param pics           图片
     * @param vinCode        vinCode码
     * @param callback       回调接口
    */
    @Override
    public void requestData(String carModelCode, String carModelName,
                                  String purchaseDesc, String areaId, String partsTypeCodes, String pics,String vinCode,String onekeyPurchaseId,long userId,
                                  RequestCallback<ImApiResponse> callback) {
        // pics is already a string and is sent unchanged, unlike the list-based purchase calls
        // that serialize it. userId is sent as operator.
        String url = BASE_URL + "/purchaseBid/oneKeyDeployPurchaseList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("carModelCode", carModelCode);
        data.put("carModelName", carModelName);
        data.put("purchaseDesc", purchaseDesc);
        data.put("areaID", areaId);
        data.put("categorys", partsTypeCodes);
        data.put("pics", pics);
        data.put("vinCode",vinCode);
        data.put("onekeyPurchaseId", onekeyPurchaseId);
        data.put("operator",String.valueOf(userId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    public void getOneKeyPurchaseDetail(String onekeyPurchaseId, RequestCallback<ImApiResponse> callback) {
        // The id string is sent as given.
        String url = BASE_URL + "/purchaseBid/oneKeyPurchaseDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("onekeyPurchaseId",onekeyPurchaseId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void saveData(String keyword, int page, int pageSize, RequestCallback<ImApiResponse> callback) {
        // keyword is sent as given, even when empty.
        String url = BASE_URL + "/carModel/searchCarModelsByKeyword";
        Map<String, String> data = new HashMap<String, String>();
        data.put("keyword", keyword);
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * /sys/config.do?method=getSysFilterWord
     *
     * @param lastTime 最后更新时间
     * @param callback 回调接口
     */
    @Override
    public void loadFilterWords(long lastTime, RequestCallback<JSONObject> callback) {
        // lastTime goes in the query string on CONFIG_URL, while the common fields go in the POST
        // body. The callback receives the raw JSONObject, not an ImApiResponse, and the 403 check
        // in loadJson still applies.
        String url = CONFIG_URL + "/sys/config.do?method=getSysFilterWord&lastTime=" + lastTime;
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        this.loadJson(url, LaunchMode.LAUNCH_NEW_DATA,HttpMethod.POST,data,callback);
    }

    @Override
    public void requestData(double priceSum,long recepientID,String orderArr,int seletedCrType,int logisticID,String logisticName,int  areaID,RequestCallback<ImApiResponse> callback) {
        // String.valueOf on a double uses Java's shortest round-trip form. For example, 99.9 sends
        // "99.9", but a total computed as 0.1 + 0.2 sends "0.30000000000000004".
        String url = BASE_URL + "/newOrders/submitAndPayOrder";
        Map<String,String> data = new HashMap<String, String>();
        data.put("amount",String.valueOf(priceSum));
        data.put("recepientID",String.valueOf(recepientID));
        data.put("orderArr",orderArr);
        // The address comes from getLocalIpAddress when the order is built.
        data.put("ip", getLocalIpAddress());
        data.put("logisticID", String.valueOf(logisticID));
        data.put("redPackageID", String.valueOf(seletedCrType));//红包
        data.put("logisticName", logisticName);
        data.put("areaID", String.valueOf(areaID));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(double priceSum, long recepientID, String orderArr, int seletedCrType, int logisticID, String logisticName, int areaID, int oneKeyOrderID, RequestCallback<ImApiResponse> callback) {
        // Same fields and conversions as submitAndPayOrder, with oneKeyOrderID added and the path
        // changed to the one-key confirm call.
        String url = BASE_URL + "/newOrders/confirmOneKeyOrder";
        Map<String,String> data = new HashMap<String, String>();
        data.put("amount",String.valueOf(priceSum));
        data.put("recepientID",String.valueOf(recepientID));
        data.put("orderArr",orderArr);
        data.put("ip", getLocalIpAddress());
        data.put("logisticID", String.valueOf(logisticID));
        data.put("logisticName", logisticName);
        data.put("areaID", String.valueOf(areaID));
        data.put("redPackageID", String.valueOf(seletedCrType));//红包
        data.put("oneKeyOrderID", String.valueOf(oneKeyOrderID));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * 获取第一个非回环的IPv4地址，没有时返回空串
     */
    public String getLocalIpAddress() {
        // Walks interfaces and their addresses in enumeration order and returns the first address
        // that is IPv4 and not loopback. IPv6 addresses are skipped. A SocketException ends the
        // search and falls through to the empty return.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return "";
    }

    /**
     *	/userAccount/getTradingRecord
     * @param page     页码
     * @param pageSize 每页数量
     * @param callback 回调接口
     */
    @Override
    public void fetchData(String page, String pageSize, RequestCallback<ImApiResponse> callback) {
        // String.valueOf on the String arguments keeps them as they are, and a null becomes the
        // text "null".
        String url = BASE_URL + "/userAccount/getTradingRecord";
        Map<String,String> data = new HashMap<String, String>();
        data.put("page",String.valueOf(page));
        data.put("pageSize",String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     *	/userBankcard/bankcardTypeList
     * @param callback 回调接口
     */
    @Override
    public void openData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/userBankcard/bankcardTypeList";
        HashMap<String,String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * user/setPayPassWord（设置密码）
     *
     * @param callback 回调接口
     */
    @Override
    public void removeItem(String paymentPassword, RequestCallback<ImApiResponse> callback) {
        // The password is sent under the key paymentPWD.
        String url = BASE_URL + "/user/setPayPassWord";
        Map<String,String> data = new HashMap<String, String>();
        data.put("paymentPWD",paymentPassword);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }
    /**
     * user/verifyPayPassWord （验证密码）
     *
     * @param callback 回调接口
     */
    @Override
    public void loadList(String paymentPassword, RequestCallback<ImApiResponse> callback) {
        // Uses the same paymentPWD key as the set call, on the verify path.
        String url = BASE_URL + "/user/verifyPayPassWord";
        Map<String,String> data = new HashMap<String, String>();
        data.put("paymentPWD",paymentPassword);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }
    /**
     *	/userAccount/doAliPayWithdrawCash （提现）
     *
     * @param callback 回调接口
     */
    @Override
    public void saveData(String amount, String account, String name, String paymentPWD, RequestCallback<ImApiResponse> callback) {
        // Amount, account, name and paymentPWD are all strings sent as given.
        String url = BASE_URL + "/userAccount/doAliPayWithdrawCash";
        Map<String,String> data = new HashMap<String, String>();
        data.put("amount",amount);
        data.put("account",account);
        data.put("name",name);
        data.put("paymentPWD",paymentPWD);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }
    /**
     * user/isExistPayPassWord
     * @param callback 回调接口
     */
    @Override
    public void queryData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/user/isExistPayPassWord";
        HashMap<String,String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    public void getAllUnReadMessages(RequestCallback<ImApiResponse> callback){
        // The body carries only the common fields.
        String url = BASE_URL+"/common/getAllUnReadMsg";
        HashMap<String,String>data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(int payType, long orderID, String orderDetailArr, RequestCallback<ImApiResponse> callback) {
        // payType and orderID are sent as decimal text, and the local address is added as ip.
        String url = BASE_URL+"/newOrders/doNoPayOrder";
        Map<String,String>data = new HashMap<String, String>();
        data.put("payType",String.valueOf(payType));
        data.put("orderID",String.valueOf(orderID));
        data.put("orderDetailArr",orderDetailArr);
        data.put("ip", getLocalIpAddress());
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(int buyOrSale, RequestCallback<ImApiResponse> callback) {
        // The argument is sent under the key flag.
        String url = BASE_URL+"/newOrders/orderStatusCount";
        Map<String,String>data = new HashMap<String, String>();
        data.put("flag",String.valueOf(buyOrSale));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void modifyData(String orderID, RequestCallback<ImApiResponse> callback) {
        // The id is sent under the key orderID.
        String url = BASE_URL + "/newOrders/warnReceipt";
        Map<String,String>data = new HashMap<String, String>();
        data.put("orderID",orderID);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);

    }

    @Override
    public void notifyData(String refundOrderID, RequestCallback<ImApiResponse> callback) {
        // Sends refundOrderID as given.
        String url = BASE_URL + "/newOrders/refundDetailList";
        Map<String,String>data = new HashMap<String, String>();
        data.put("refundOrderID",refundOrderID);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void publishData(String local, RequestCallback<ImApiResponse> callback) {
        // The argument is sent under the key local.
        String url = BASE_URL + "/chat/getCanSendMessagePurchaseSupporterUid";
        Map<String,String>data = new HashMap<String, String>();
        data.put("local",local);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }
    @Override
    public void loadData(int requestId, RequestCallback<ImApiResponse> callback) {
        // The id is appended to the path instead of the body. For example, 7 posts to
        // /common/recordAPIRequest/7 with only the common fields.
        String url = BASE_URL + "/common/recordAPIRequest/"+requestId;
        Map<String,String>data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(int groupBidId, int activityType, long userBidId, RequestCallback<ImApiResponse> callback) {
        // groupBidId is sent as targetMsg, activityType as clicked and userBidId as operator.
        String url = BASE_URL+"/purchaseBidGroup/sendMsgStatus";
        Map<String,String>data = new HashMap<String, String>();
        data.put("targetMsg",String.valueOf(groupBidId));
        data.put("clicked",String.valueOf(activityType));
        data.put("operator",String.valueOf(userBidId));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void initData(String region, String keyword,RequestCallback<ImApiResponse> callback) {
        String url = "";
        try {
            // region and keyword must not be null, because URLEncoder.encode throws
            // NullPointerException on null. Encoding turns spaces into "+", so "a b" becomes
            // "a+b".
            url = MAP_URL + "/ws/place/v1/suggestion?" +
                    "key=YOUR_QQ_MAP_KEY" +
                    "&region=" + URLEncoder.encode(region,"utf-8") +
                    "&keyword=" + URLEncoder.encode(keyword,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> data = new HashMap<String, String>();
        // A GET to MAP_URL with an empty map. addCommonParams is not called, so no token or app
        // fields go to this host. The result still passes through loadJson's 403 check.
        requestNewData(url, HttpMethod.GET, data, callback);
    }

    /**
     * 获取城市列表
     * /store/getStoreAllCity
     * @param callback
     */
    @Override
    public void toggleData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/store/getStoreAllCity";
        final HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void updateData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/purchaseBidGroup/getSellPartsCityListV2";
        final HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void validateData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/carModel/getAllProductCategory";
        HashMap<String,String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void deleteData(String keyword, int page, int pageSize,RequestCallback<ImApiResponse> callback) {
        // keyword is sent as given, with page and pageSize as decimal text.
        String url = BASE_URL + "/carModel/searchCategoryByKeyword";
        Map<String, String> data = new HashMap<String, String>();
        data.put("keyword", keyword);
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void exchangeData(String orderArr, RequestCallback<ImApiResponse> callback) {
        // orderArr is sent exactly as the caller formatted it.
        String url = BASE_URL + "/newOrders/vaildBidInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderArr", orderArr);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void requestData(String keyword, int page, int pageSize, int areaId, String logoCode, String byjCode, RequestCallback<ImApiResponse> callback) {
        // keyword is sent as given, with the paging fields as decimal text.
        String url = BASE_URL + "/product/getProductListByKeyword";
        Map<String, String> data = new HashMap<String, String>();
        data.put("keyword", keyword);
        data.put("page", String.valueOf(page));
        data.put("pageSize",String.valueOf(pageSize));
        // areaID, logoCode and byjCode are always sent here, even when 0 or empty, unlike
        // loadShops.
        data.put("areaID", String.valueOf(areaId));
        data.put("logoCode", logoCode);
        data.put("byjCode", byjCode);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * groupNoStr不为空时更新求购单，否则发布
     */
    @Override
    public void requestData(String groupNoStr, String carModelCode, String carModelName, String carModelDesc, int areaId, String categoryCode, String vinCode, ArrayList<String> pics, RequestCallback<ImApiResponse> callback) {
        // An empty or null groupNoStr deploys a new list. A value such as "G1" updates that list
        // and sends groupNo "G1". The other fields are the same in both cases.
        String url = null;
        Map<String,String> data = new HashMap<>();
        if(StringUtils.isNotEmpty(groupNoStr)) {
            url = BASE_URL + "/purchaseBid/updateCategoryPurchaseList";
            data.put("groupNo",groupNoStr);
        }
        else
            url = BASE_URL + "/purchaseBid/deployPurchaseList";
        data.put("carModelCode",carModelCode);
        data.put("carModelName",carModelName);
        data.put("purchaseDesc",carModelDesc);
        data.put("areaID",String.valueOf(areaId));
        data.put("categorys",categoryCode);
        data.put("vinCode",vinCode);
        // Image addresses are serialized with spaces removed, and a null list becomes "[]".
        data.put("pics",toJsonArrayString(pics));
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void queryData(String keyWords, RequestCallback<ImApiResponse> callback) {
        // The keyword text is sent under the key categorys.
        String url = BASE_URL + "/carModel/countCategoryKeyword";
        Map<String,String> data = new HashMap<>();
        data.put("categorys",keyWords);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void joinGroup(String latStr, String lngStr, RequestCallback<ImApiResponse> callback) {
        // The latitude and longitude strings are sent as lat and lng, even when empty.
        String url = BASE_URL + "/index/index";
        Map<String,String> data = new HashMap<>();
        data.put("lat",latStr);
        data.put("lng",lngStr);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void editData(String categoryName, int page, int pageSize, RequestCallback<ImApiResponse> callback) {
        // The parameter named categoryName is sent under the key categoryCode.
        String url = BASE_URL + "/carModel/getProductCategoryByCategoryCode";
        Map<String,String> data = new HashMap<>();
        data.put("categoryCode",categoryName);
        data.put("page",String.valueOf(page));
        data.put("pageSize",String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void writeData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/carModel/searchHotBrand";
        HashMap<String, String> data = new HashMap<>();
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void refreshData(String groupNoStr, RequestCallback<ImApiResponse> callback) {
        // Sends groupNo as given.
        String url = BASE_URL + "/purchaseBidGroup/getBidInfoDetail";
        Map<String,String> data = new HashMap<String, String>();
        data.put("groupNo",groupNoStr);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void removeItem(String groupNoStr, String bidInfoArr, RequestCallback<ImApiResponse> callback) {
        // bidInfoArr is sent under the key userBidStr, exactly as the caller formatted it.
        String url = BASE_URL + "/purchaseBidGroup/deployGroupBid";
        Map<String,String> data = new HashMap<String, String>();
        data.put("groupNo",groupNoStr);
        data.put("userBidStr",bidInfoArr);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void requestData(int type, String areaId, String lat, String lng, RequestCallback<ImApiResponse> callback) {
        // The parameter named areaId is sent as resourceID. The coordinates are put into the map
        // even when null.
        String url = BASE_URL + "/common/countAd";
        Map<String,String> data = new HashMap<>();
        data.put("type",String.valueOf(type));
        data.put("resourceID",areaId);
        data.put("latitude",lat);
        data.put("longitude",lng);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }
    /**
     * <pre>
     *  /userAccount/doWithdrawCashMsg
     * </pre>
     *
     * @param callback             回调
     */
    @Override
    public void exchangeData(final RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/userAccount/doWithdrawCashMsg";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    /**
     * 联系人列表
     * /userContractsRelation/getMyUserContracts
     * @param page              页码
     * @param pageSize          每页数量
     * @param nameOrStoreTitle  匹配内容（姓名，店铺名称）
     */
    @Override
    public void requestData(int page, int pageSize, String nameOrStoreTitle,RequestCallback<ImApiResponse> callback) {
        // nameOrStoreTitle is put into the map even when null or empty.
        String url = BASE_URL + "/userContractsRelation/getMyUserContracts";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(page));
        data.put("pageSize",String.valueOf(pageSize));
        data.put("nameOrStoreTitle",nameOrStoreTitle);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    public void addFriend(long uID, String message,RequestCallback<ImApiResponse> callback) {
        // uID is sent as friendUid and message as msg.
        String url = BASE_URL + "/userContractsRelation/addFriends";
        Map<String, String> data = new HashMap<String, String>();
        data.put("friendUid", String.valueOf(uID));
        data.put("msg",message);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * userContractsRelation/getAllUserCityList
     */
    @Override
    public void yieldData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/userContractsRelation/getAllUserCityList";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    /**
     * userContractsRelation/getAllCategoryList
     */
    @Override
    public void zipData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/userContractsRelation/getAllCategoryList";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }
    /**
     * 好友申请列表
     * userContractsRelation/getMyUserNewContractsList
     */
    @Override
    public void editData(int page,int pageSize, RequestCallback<ImApiResponse> callback) {
        // Page and page size are sent as decimal text.
        String url = BASE_URL + "/userContractsRelation/getMyUserNewContractsList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }
    @Override
    public void saveData(long newFriendID,int dealStatus, RequestCallback<ImApiResponse> callback) {
        // newFriendID is sent under the key userID, and dealStatus as decimal text.
        String url = BASE_URL + "/userContractsRelation/dealContractsStatus";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userID", String.valueOf(newFriendID));
        data.put("dealStatus",String.valueOf(dealStatus));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void fetchData(int page, int pageSize,RequestCallback<ImApiResponse> callback) {
        // Page and page size are sent as decimal text.
        String url = BASE_URL + "/redPackage/getMyRedPackage";
        Map<String, String> data = new HashMap<String, String>();
        data.put("pageSize", String.valueOf(pageSize));
        data.put("page",String.valueOf(page));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void syncAll(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/redPackage/indexOperationRedPackage";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void fetchData(String money,int page, int pageSize,RequestCallback<ImApiResponse> callback) {
        // money is sent as given, next to the paging fields.
        String url = BASE_URL + "/redPackage/getAvaliableList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("pageSize", String.valueOf(pageSize));
        data.put("money",money);
        data.put("page",String.valueOf(page));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void getData(int page, int pageSize,RequestCallback<ImApiResponse> callback) {
        // Page and page size are sent as decimal text.
        String url = BASE_URL + "/redPackage/getMyHistoryRedPackage";
        Map<String, String> data = new HashMap<String, String>();
        data.put("pageSize", String.valueOf(pageSize));
        data.put("page",String.valueOf(page));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void submitData(String money,RequestCallback<ImApiResponse> callback) {
        // money is sent as given.
        String url = BASE_URL + "/redPackage/getAvaliableCount";
        Map<String, String> data = new HashMap<String, String>();
        data.put("money",money);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void toggleData(String orderID,RequestCallback<ImApiResponse> callback) {
        // The id is sent under the key orderID.
        String url = BASE_URL + "/newOrders/delayReceivementDT";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID",orderID);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void queryData(long redPackageID,RequestCallback<ImApiResponse> callback) {
        // The id is sent as decimal text under redPackageID.
        String url = BASE_URL + "/redPackage/prizeDraw";
        Map<String, String> data = new HashMap<String, String>();
        data.put("redPackageID",String.valueOf(redPackageID));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void syncBatch(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/redPackage/getMyInfoCount";
        HashMap<String, String> data = new HashMap<String,String> ();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void updateData(String redeem,RequestCallback<ImApiResponse> callback) {
        // The argument is sent under the key redeemCode.
        String url = BASE_URL + "/redPackage/exchangeRedPackage";
        Map<String, String> data = new HashMap<String, String>();
        data.put("redeemCode",redeem);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void clearCache(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/common/getBidTypeList";
        HashMap<String, String> data = new HashMap<String,String> ();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void validateData(String refundOrderId,RequestCallback<ImApiResponse> callback) {
        // Sends refundOrderID as given.
        String url = BASE_URL + "/newOrders/receiveRefundGoods";
        Map<String, String> data = new HashMap<String, String>();
        data.put("refundOrderID",refundOrderId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    @Override
    public void writeData(String areaId,RequestCallback<ImApiResponse> callback) {
        // areaID is a string here, sent as given. The int variant further down calls a different
        // logistic path.
        String url = BASE_URL + "/newOrders/getLogisticList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("areaID",areaId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data,callback);
    }

    /**
     * 退货发货，快递时传物流信息，跑腿时传配送员信息
     */
    @Override
    public void requestData(String targerOrderIDStr, int mode, String logisticName, String logisticPhone, String logisticCode,String courierName, String courierPhone, List<String> photoPaths,  RequestCallback<ImApiResponse> callback) {
        String url = BASE_URL + "/newOrders/confirmToRefundDelivery";
        Map<String, String> data = new HashMap<String, String>();
        data.put("refundOrderID", targerOrderIDStr);
        data.put("logisticType",String.valueOf(mode));
        // logisticID is fixed at "0" for every mode.
        data.put("logisticID",String.valueOf(0));
        // The express code adds the logistic fields and the courier code adds the courier fields.
        // Any other mode sends neither group.
        if(mode == DeliveryType.EXPRESS.getCode()){
            data.put("logisticName",logisticName);
            data.put("logistictPhone",logisticPhone);
            data.put("logisticCode",logisticCode);
        }else if(mode == DeliveryType.MOTO.getCode()){
            data.put("courierName",courierName);
            data.put("courierPhone",courierPhone);
        }
        // The image list is serialized with spaces removed, and a null list becomes "[]".
        data.put("voucherPics",toJsonArrayString(photoPaths));
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    public void getOneKeyOrderDetail(String oneKeyOrderID, RequestCallback<ImApiResponse> callback) {
        // The id string is sent as given.
        String url = BASE_URL + "/newOrders/oneKeyOrderDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("oneKeyOrderID",oneKeyOrderID);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    public void generateOneKeyPurchase(String public_id, RequestCallback<ImApiResponse> callback) {
        // The argument is sent under the key uid.
        String url = BASE_URL + "/purchaseBidGroup/generateOneKeyPurchase";
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid",public_id);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void saveData(int targetAreaId, RequestCallback<ImApiResponse> callback) {
        // The area id is sent as decimal text.
        String url = BASE_URL + "/newOrders/getConfirmOrderLogisticList";
        Map<String, String> data = new HashMap<String, String>();
        data.put("areaID",String.valueOf(targetAreaId));
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void downloadData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/store/checkIsPcLogin";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST,data,callback);
    }

    @Override
    public void requestData(int type, String buyerOrderID, int first, long userID, int second, Object extra, Object callback) {

    }

    @Override
    public void getData(String orderId, RequestCallback<ImApiResponse> callback) {
        // The id is sent under the key orderID.
        String url = BASE_URL + "/newOrders/getOrderDeliverInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderID",orderId);
        addCommonParams(data);
        requestNewData(url,HttpMethod.POST,data,callback);
    }

    @Override
    public void requestData(String keyBrand, String spell, Object callback) {

    }

    /**
     * 订单搜索
     * @param flag 为0时搜索买家订单，否则搜索卖家订单
     * @param type 类型
     * @param keyword 关键词，为null时传空串
     * @param page 页码
     * @param pageSize 每页数量
     * @param callback 回调
     */
    @Override
    public void requestData(int flag,int type,String keyword ,int page, int pageSize, RequestCallback<ImApiResponse> callback) {
        String url = null;
        // Only 0 searches buyer orders. Any other flag, for example 1, searches seller orders.
        // keyword is sent as "" when null.
        if (flag == 0) {
            url = BASE_URL + "/newOrders/buyer/search";
        } else {
            url = BASE_URL + "/newOrders/seller/search";
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", String.valueOf(type));
        data.put("keyword", keyword==null?"":keyword);
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);

    }

    public void validateCode(String telephone, RequestCallback<ImApiResponse> callback) {
        // Sends telephone as given.
        String url = BASE_URL + "/user/validateCodeJson";
        Map<String, String> data = new HashMap<String, String>();
        data.put("telephone", telephone);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    public void checkCode(String deviceId, String code, String telephone, RequestCallback<ImApiResponse> callback) {
        // Sends the device id, code and telephone as given.
        String url = BASE_URL + "/user/checkCodeJson";
        Map<String, String> data = new HashMap<String, String>();
        data.put("deviceID", deviceId);
        data.put("code", code);
        data.put("telephone", telephone);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void deleteData(RequestCallback<ImApiResponse> callback) {
        // The body carries only the common fields.
        String url = BASE_URL + "/user/isHdfk";
        HashMap<String, String> data = new HashMap<String, String>();
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void editData(int id, RequestCallback<ImApiResponse> callback) {
        // Concatenation turns the int into decimal text, for example 15 becomes "15".
        String url = BASE_URL + "/order/orderDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", id+"");
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST,data,callback);
    }

    /**
     * /order/order/canAfterSale
     * @param order_id 订单ID
     * @param buy_type 买卖类型
     */
    @Override
    public void loadData(String order_id,int buy_type, RequestCallback<ImApiResponse> callback) {
        // Concatenating with "" turns a null order_id into the text "null". buy_type is sent as
        // decimal text under buyType.
        String url = BASE_URL + "/order/order/canAfterSale";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderId", order_id+"");
        data.put("buyType", String.valueOf(buy_type));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * /order/order/getAfterInfo
     * @param order_id 订单id
     * @param detailId 订单详情id
     */
    @Override
    public void loadList(String order_id, String detailId, RequestCallback<ImApiResponse> callback) {
        // The ids are sent as given, under orderId and orderDetailId.
        String url = BASE_URL + "/order/order/getAfterInfo";
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderId", order_id);
        data.put("orderDetailId", detailId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    @Override
    public void zipData(String refundOrderId, RequestCallback<ImApiResponse> callback) {
        // The id is sent under the key refundId.
        String url = BASE_URL + "/order/refund/getDetail";
        Map<String, String> data = new HashMap<String, String>();
        data.put("refundId", refundOrderId);
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * /order/order/getUserIdForContact
     * @param search_id 订单/退款 id
     * @param buy_type  买卖类型
     * @param status    订单类型
     */
    @Override
    public void getData(String search_id, int buy_type, int status, RequestCallback<ImApiResponse> callback) {
        // search_id goes to searchId, buy_type to buyType and status to orderType.
        String url = BASE_URL + "/order/order/getUserIdForContact";
        Map<String, String> data = new HashMap<String, String>();
        data.put("searchId", search_id);
        data.put("buyType", buy_type + "");
        data.put("orderType", status + "");
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

    /**
     * /order/refund/sellerRejectReceipt
     * @param userId       用户id
     * @param refundId     退款id
     * @param refuseReason 拒绝理由
     * @param pics         图片数组
     */
    @Override
    public void requestData(long userId, String refundId, String refuseReason, List<String> pics, RequestCallback<ImApiResponse> callback) {
        // userId is concatenated into decimal text. pics is serialized with spaces removed, and a
        // null list becomes "[]".
        String url = BASE_URL + "/order/refund/sellerRejectReceipt";
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", userId + "");
        data.put("refundId", refundId);
        data.put("refuseReason",refuseReason);
        data.put("pics",toJsonArrayString(pics));
        addCommonParams(data);
        requestNewData(url, HttpMethod.POST, data, callback);
    }

}
