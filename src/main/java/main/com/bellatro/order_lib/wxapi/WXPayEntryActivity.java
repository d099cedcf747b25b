/*
 * Receives results from the WeChat SDK: every launching or re-delivered intent goes to
 * handleIntent, which calls back onResp on this activity. A payment response clears the paying
 * flag, becomes an IndexEvent on the shared EventBus, and closes the screen.
 */
package main.com.bellatro.order_lib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import main.com.bellatro.order_lib.event.IndexEvent;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {
    /**
     * Shared flag cleared on every SDK response, whatever its type.
     */
    public static boolean isPaying = false;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        //初始化微信API
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        isPaying = false;
        // 5: 微信支付的回调类型
        if (baseResp.getType() == 5) {
            int code = baseResp.errCode;
            Log.i("ZB", "code-" + code);
            // Success posts IndexEvent(0); cancel falls through to failure, so both post
            // IndexEvent(1); any other code posts nothing but still finishes.
            switch (code) {
                case 0:
                    //支付成功
                    EventBus.getDefault().post(new IndexEvent(0));
                    break;
                case -2:
                //支付取消
                case -1:
                    //支付失败
                    EventBus.getDefault().post(new IndexEvent(1));
                    break;
                default:
                    break;
            }
            finish();
        }
    }
}
