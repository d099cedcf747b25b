package com.teldefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.MainActivity;
import com.teldefen.WelcomeActivity;
import com.teldefen.ZhaoqipeiApp;
import com.teldefen.entity.DeviceId;
import com.teldefen.entity.MsgBean;
import com.teldefen.event.MessageBean;
import com.bellatro.client.android.service.ApiServiceImpl;

/**
 * Receives the push SDK's broadcasts: a new registration updates the device the server pushes to,
 * a custom message goes on the event bus as a MessageBean (MessageCentreService notifies it), an
 * opened notification opens the app.
 */
public class MyJPushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The custom message's content: {"msgType":..,"resourceId":..,"msgContent":"..",..}. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            updatePush(context);
        } else if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            MessageBean bean = new MessageBean();
            bean.message = new MsgBean(intent.getStringExtra(EXTRA_MESSAGE));
            EventBus.getDefault().post(bean);
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            boolean loggedIn = ApiServiceImpl.getInstance(context).getCurrentUser().hasToken();
            Intent open = new Intent(context, loggedIn ? MainActivity.class : WelcomeActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }

    /**
     * Tells the server which device the signed-in user's pushes go to (/user/saveUserDevice).
     */
    public static void updatePush(Context context) {
        ApiServiceImpl service = ApiServiceImpl.getInstance(context);
        if (service.getCurrentUser().hasToken() && !JPushInterface.isPushStopped(context)) {
            service.deleteData(ZhaoqipeiApp.userToken, ZhaoqipeiApp.userId, DeviceId.getDeviceId(context), null);
        }
    }
}
