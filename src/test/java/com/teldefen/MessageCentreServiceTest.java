/*
 * Starts MessageCentreService for a signed-in user and checks two paths. One is the push socket it
 * opens to the server, observed through CommonRoutes. The other is a pushed message broadcast with
 * MyJPushReceiver's action and extra, which must become one notification and a count in shared
 * preferences.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bellatro.client.android.service.User;
import com.teldefen.receiver.MyJPushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.CommonRoutes;

/** The background message service: the push socket, and pushed messages turned into notifications. */
public class MessageCentreServiceTest extends AppTestCase {

    @Test
    public void pushSocketConnectsAndAnswersHeartbeats() throws Exception {
        final User user = signIn("张三", 2);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, as a started service would get them.
        Robolectric.buildService(MessageCentreService.class).create().startCommand(0, 1);
        final CommonRoutes push = CommonRoutes.of(server);
        waitFor("the push connection", () -> push.isPushConnected(user.userID));
        // The server pushes a message to this user, and the test waits until it has counted
        // exactly one heartbeat answer from that user.
        push.push(user.userID, "C");
        waitFor("the heartbeat answer", () -> push.heartbeatAnswers(user.userID) == 1);
    }

    @Test
    public void pushedShopMessageIsNotifiedAndCounted() throws Exception {
        signIn("张三", 2);
        Robolectric.buildService(MessageCentreService.class).create().startCommand(0, 1);
        // The message carries msgType 4 and resourceId 12. The service must post exactly one
        // notification whose content text is msgContent, and must store 1 under list_key in the
        // shoplist preferences.
        app().sendBroadcast(new Intent(MyJPushReceiver.ACTION_MESSAGE_RECEIVED)
                .putExtra(MyJPushReceiver.EXTRA_MESSAGE, "{\"msgType\":4,\"resourceId\":12,\"msgContent\":\"店铺有新的询价\"}"));
        idleFor(0);

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("店铺有新的询价", shadowOf(notification).getContentText().toString());
        assertEquals(1, app().getSharedPreferences("shoplist", Context.MODE_PRIVATE).getInt("list_key", 0));
    }
}
