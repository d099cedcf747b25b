/*
 * Tests the cards a purchase supporter sends in chat. In the first test, an offer card leads the
 * user to request a one-key purchase; the server prepares it, and confirming the purchase card
 * publishes a purchase group that the card then opens. In the second test, a one-key order card
 * opens the order confirmation for its order id. The waits pair the server's records with the
 * input bar's visibility and the count of sendMsgStatus requests, so each step starts only after
 * the previous answer has been handled.
 */
package com.bellatro.client.android.jmessage.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Message;

import com.teldefen.R;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import backend.ChatRoutes;
import backend.PurchaseRoutes;
import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;

/** The cards a purchase helper (supporter) sends: a one-key purchase to publish, a one-key order to pay. */
public class PurchaseCardsTest extends ChatTestCase {

    private JSONObject supporter() throws Exception {
        // put returns the same JSONObject, so the supporter flag is already on the user that is
        // returned.
        return newUser("13800000009", "123456", "采购助手", 1).put("isPurchaseSupporter", 1);
    }

    /** The row of the first message of this view type (49 offer, 50 purchase, 48 order). */
    private View card(MessageListActivity chat, int viewType) {
        // A linear scan over the adapter's beans that builds the matching row; if no bean has the
        // type, the AssertionError fails the test and names the type.
        for (int i = 0; i < chat.messageAdapter.getCount(); i++) {
            if (chat.messageAdapter.getMessageBean(i).mViewType == viewType) {
                return row(chat, i);
            }
        }
        throw new AssertionError("no card of type " + viewType);
    }

    @Test
    public void aOneKeyPurchaseIsAskedForPreparedAndPublished() throws Exception {
        JSONObject helper = supporter();
        final long me = signIn("张三", 1).getUid();
        knowSupporter(helper);
        ChatRoutes chatRoutes = ChatRoutes.of(server);
        // The offer is placed in the history before the chat opens, so it appears among the loaded
        // rows.
        chatRoutes.supporterSend(uid(helper), me, ChatRoutes.BEGIN_ASK_RELEASE, "需要帮您发布求购单吗？", null);

        MessageListActivity chat = openChat(helper);
        // No helper session yet: the talk check hides the input. Only the one-key purchase's answer
        // shows it again, so the wait below sees that answer handled; otherwise it can still be on
        // its way and show the input of the chat opened next.
        waitTimed("the talk permission", () -> requests("/purchaseBidGroup/sendMsgStatus").size() == 1
                && chat.findViewById(R.id.input_layout).getVisibility() == View.GONE);
        card(chat, 49).findViewById(R.id.btn_begin_release).performClick();
        waitTimed("the one-key purchase", () -> chatRoutes.oneKeyPurchases.size() == 1
                && chat.findViewById(R.id.input_layout).getVisibility() == View.VISIBLE);
        long id = chatRoutes.oneKeyPurchases.keySet().iterator().next();
        // The server records the supporter, not the user, as the one-key purchase's operator.
        assertEquals(uid(helper), chatRoutes.oneKeyPurchases.get(id).getLong("operator"));
        chat.finish();

        // The server fills in the vehicle code, model name, one category, position and area code
        // that the published purchase must carry.
        chatRoutes.prepareOneKeyPurchase(id, "LV2015", "大众 朗逸", new JSONArray()
                .put(new JSONObject().put("categoryName", "刹车片").put("categoryCode", "B01")), "前轮", 110100);
        final MessageListActivity again = openChat(helper);
        // The session is open now: this talk check leaves the input shown, and it is asked before
        // the purchase is published, so the input hidden below is the publish's own answer.
        waitTimed("the talk permission again", () -> requests("/purchaseBidGroup/sendMsgStatus").size() == 2);
        send(again, "好的");
        // The prepared purchase appears as a type 50 card, and its confirm button publishes it.
        card(again, 50).findViewById(R.id.btn_ok).performClick();
        waitTimed("the purchase published", () -> PurchaseRoutes.of(server).groupsOf(me).size() == 1
                && again.findViewById(R.id.input_layout).getVisibility() == View.GONE);
        JSONObject purchase = PurchaseRoutes.of(server).groupsOf(me).get(0);
        assertEquals("大众 朗逸", purchase.getString("carModelName"));
        assertEquals("刹车片", purchase.getJSONArray("productCategoryList").getJSONObject(0).getString("categoryName"));
        Message finished = JMessageClient.getSingleConversation(String.valueOf(uid(helper)), null).getLatestMessage();
        // The closing message has custom type 404, and its body carries the published group's
        // number.
        assertEquals(404, ImHelper.CustomMsgHelper.getCustomMsgType(finished.getContent()));
        assertEquals(purchase.getString("groupNo"),
                ImHelper.CustomMsgHelper.getCustomMsgBody(finished.getContent()).getString("groupNo"));

        // the published card opens the purchase
        card(again, 50).findViewById(R.id.message_layout).performClick();
        final PurchaseDetail_ForMyPurchase_Activity detail = startActivity(PurchaseDetail_ForMyPurchase_Activity.class,
                started(PurchaseDetail_ForMyPurchase_Activity.class));
        // The detail loads asynchronously; the category text showing up marks it as loaded.
        waitTimed("the purchase", () -> "刹车片".equals(text(detail, R.id.addr_content_item)));
    }

    @Test
    public void aOneKeyOrderCardOpensTheOrderConfirmation() throws Exception {
        JSONObject helper = supporter();
        JSONObject seller = newUser("13800000005", "123456", "王五", 2);
        long me = signIn("张三", 1).getUid();
        // The card text combines categoryTitle and count, which gives the "x2" checked below.
        JSONObject bid = new JSONObject().put("userBidId", 51).put("categoryTitle", "刹车片").put("price", 120.0)
                .put("count", 2).put("originalPrice", 150.0).put("bidDesc", "原厂").put("oneKeyOrderDetailID", 61);
        JSONObject profile = new JSONObject().put("userID", uid(seller)).put("name", "王五")
                .put("store", seller.getJSONObject("store"));
        JSONArray suppliers = new JSONArray().put(new JSONObject().put("userID", uid(seller)).put("profile", profile)
                .put("userBidPurchaseType", new JSONArray().put(bid)));
        // The server sends the order card from the supporter and returns the order id that the
        // detail request must carry.
        long orderId = ChatRoutes.of(server).sendOneKeyOrder(uid(helper), me, suppliers);

        MessageListActivity chat = openChat(helper);
        View order = card(chat, 48);
        assertEquals("刹车片 x2", text(order, R.id.txt_content_content));
        order.findViewById(R.id.message_layout).performClick();
        // A one-element array keeps the intent found inside the lambda, because
        // nextStartedActivity consumes each started intent as it returns it.
        final Intent[] started = new Intent[1];
        waitFor("the order confirmation", () -> (started[0] = nextStartedActivity()) != null);
        assertEquals(OrderConfirmActivity.class.getName(), started[0].getComponent().getClassName());
        // The confirmation asks the server for the order detail by the card's order id.
        assertTrue(requests("/newOrders/oneKeyOrderDetail").get(0).contains("oneKeyOrderID=" + orderId));
    }
}
