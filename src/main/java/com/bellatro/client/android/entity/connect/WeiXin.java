/*
 * Wraps the WeChat SDK API object behind a lazily created single instance. The first getInstance
 * call builds the object, whose constructor creates an IWXAPI for WX_APP_ID through WXAPIFactory
 * and registers that app id. StateConstant keeps mutable state strings beside fixed prefixes for
 * login, bind and other flows.
 */
package com.bellatro.client.android.entity.connect;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public final class WeiXin {

    // 微信 log 标志
    public static final String TAG = "rmt_weixin";

    // 微信appid
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    // 微信secret
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    /* 连接时相关的状态标识 */
    public static final class StateConstant {

        // 登陆状态
        public static String LOGIN_STATE = "";

        // 绑定状态
        public static String BIND_STATE = "";

        // 其他状态
        public static String OTHER_STATE = "";

        // 登陆state PREFIX
        public static final String LOGIN_STATE_PREF = "login_state_";

        // 绑定state PREFIX
        public static final String BIND_STATE_PREF = "bind_state_";

        // 其它 PREFIX
        public static final String OTHER_STATE_PREF = "other_state_";
    }

    /**
     * Single shared instance, set on the first getInstance call and never reset by this class.
     */
    private static WeiXin                    instance;

    private Context                          mContext;

    /**
     * Created and registered in the constructor, so it is non-null once getInstance has returned.
     */
    public IWXAPI           iwxapi;

    private WeiXin(Context context) {
        mContext = context;

        regToWx(context);
    }

    /**
     * Later calls return the existing instance and ignore their context argument, so only the
     * first call's context is kept and used for registration.
     */
    public final static WeiXin getInstance(Context context) {
        WeiXin inst = null;
        if (null != instance) {
            inst = instance;
        } else {
            inst = new WeiXin(context);
            instance = inst;
        }
        return inst;
    }

    // 将该app注册到微信
    private void regToWx(Context context) {
        // 通过WXAPIFactory工厂，获取WXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        // 将应用的appId注册到微信
        iwxapi.registerApp(WX_APP_ID);
    }
}
