/*
 * Tests of the open chat screen: filtering of contact details, an incoming reply, a product card,
 * resending a failed message, paging of history, gallery images with the viewer's save, and the
 * talk permission for a purchase supporter. conversationWith reads the chat SDK's store directly,
 * so the assertions check what was actually stored or sent, not only what the screen shows.
 */
package com.bellatro.client.android.jmessage.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.MessageService;

import com.teldefen.R;
import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.jmessage.chat.custommsg.ContactInfoFilter;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;

import org.json.JSONObject;
import org.junit.Test;

import backend.ChatRoutes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MessageListActivityTest extends ChatTestCase {

    private Conversation conversationWith(JSONObject peer) {
        // Returns null while no message has been stored with this peer; the tests use that null to
        // show that nothing was sent.
        return JMessageClient.getSingleConversation(String.valueOf(uid(peer)), null);
    }

    @Test
    public void contactInfoAndFilterWordsAreNotSent() throws Exception {
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        signIn("张三", 1);
        final MessageListActivity chat = openChat(b);
        // The filter words load asynchronously, so sending only starts once a known phrase is
        // recognized.
        waitFor("the filter words", () -> ContactInfoFilter.containsContactInfo("我们私下交易吧"));
        idleFor(100);

        send(chat, "加我微信 zhangsan12345");
        send(chat, "我们私下交易吧");
        send(chat, "我的电话13912345678");
        // None of the three blocked texts created a conversation.
        assertNull(conversationWith(b));

        send(chat, "明天发货");
        // Only the allowed text was stored, and a successful send clears the input.
        assertEquals(1, conversationWith(b).getAllMessage().size());
        assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());
    }

    @Test
    public void aReplyShowsInTheOpenChat() throws Exception {
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        long a = signIn("张三", 1).getUid();
        MessageListActivity chat = openChat(b);
        // The message is injected as if sent by the peer to the signed-in user; idleFor(0) runs
        // the pending delivery on the open screen.
        MessageService.sendAs(String.valueOf(uid(b)), String.valueOf(a), new TextContent("有货"));
        idleFor(0);
        assertTrue(messages(chat).contains("有货"));
    }

    @Test
    public void theProductBeingLookedAtIsSentAsACard() throws Exception {
        JSONObject b = newUser("13800000002", "123456", "李四", 2);
        signIn("张三", 1);
        // The product is passed as a JSON extra; its presence is what shows the bid-interest bar
        // with the send-link button.
        JSONObject product = new JSONObject().put("productId", 31).put("productUserId", uid(b))
                .put("productName", "博世刹车片").put("productPrice", 180.0).put("productImageUrl", "");
        MessageListActivity chat = openChat(new Intent(app(), MessageListActivity.class)
                .putExtra("extra_longUid", uid(b)).putExtra("extra_jsonStringBrowseProductMsgBody", product.toString()));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bid_interest_layout).getVisibility());

        chat.findViewById(R.id.button_sent_link).performClick();
        idleFor(0);
        View card = row(chat, chat.getAdapter().getCount() - 1);
        assertEquals("博世刹车片", text(card, R.id.text_content));
        // The card is stored as a custom message, and its type number is pinned at 7.
        assertEquals(7, ImHelper.CustomMsgHelper.getCustomMsgType(conversationWith(b).getLatestMessage().getContent()));
    }

    @Test
    public void aMessageThatFailedIsResent() throws Exception {
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        signIn("张三", 1);
        MessageListActivity chat = openChat(b);
        // the chat service lost the session
        JMessageClient.logout();
        send(chat, "在吗");
        View failed = row(chat, chat.getAdapter().getCount() - 1);
        // A send made while logged out stays in the list, marked as failed, and is not stored.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.fail_resend_mark).getVisibility());
        assertNull(conversationWith(b));

        // The chat login is restored before the resend; otherwise the resend would fail in the
        // same way.
        chat.getChatHelper().loginToJMessage(false);
        failed.findViewById(R.id.fail_resend_mark).performClick();
        idleFor(0);
        assertEquals(1, conversationWith(b).getAllMessage().size());
        // Resending replaces the failed row instead of adding a second copy, and the mark becomes
        // INVISIBLE rather than GONE.
        assertEquals(1, Collections.frequency(messages(chat), "在吗"));
        assertEquals(View.INVISIBLE, row(chat, chat.getAdapter().getCount() - 1)
                .findViewById(R.id.fail_resend_mark).getVisibility());
    }

    @Test
    public void theHistoryPagesByTwenty() throws Exception {
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        long a = signIn("张三", 1).getUid();
        // Twenty-five messages are stored before the chat opens. The first page holds the latest
        // twenty, numbers 6 to 25, which is why number 5 is absent.
        for (int i = 1; i <= 25; i++) {
            MessageService.sendAs(String.valueOf(uid(b)), String.valueOf(a), new TextContent("第" + i + "条"));
        }
        final MessageListActivity chat = openChat(b);
        // messageCount counts only messages, while the adapter also holds notices and time rows.
        assertEquals(20, chat.messageAdapter.messageCount);
        assertTrue(messages(chat).contains("第25条"));
        assertFalse(messages(chat).contains("第5条"));

        // refresh loads the older page, bringing the total to all 25.
        chat.refresh();
        waitFor("the older page", () -> chat.messageAdapter.messageCount == 25);
        // the notices that the first page added (the unverified partner) move no message out of the pages
        assertTrue(messages(chat).contains("第5条"));
        assertTrue(messages(chat).contains("第1条"));
    }

    @Test
    public void anImageFromTheGalleryIsSentAndShownInTheViewer() throws Exception {
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        signIn("张三", 1);
        MessageListActivity chat = openChat(b);
        File picture = new File(app().getFilesDir(), "brake.jpg");
        // A small 40 by 30 bitmap is written to app storage as the picture to pick.
        IOUtils.writeFile(picture, IOUtils.getBitmapData(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

        // With the read permission granted, the photo button starts a gallery pick for a result.
        // The test answers that pick with the path list and an artwork flag for each picture.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.plugin_take_photo).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture.getPath());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("gallery_list", paths).putExtra("gallery_list_artwork", new boolean[] {true}));
        idleFor(0);
        assertEquals(ContentType.image, conversationWith(b).getLatestMessage().getContentType());

        row(chat, chat.getAdapter().getCount() - 1).findViewById(R.id.image_content).performClick();
        BrowserJMessageImageContentActivity viewer = startActivity(BrowserJMessageImageContentActivity.class,
                nextStartedActivity());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The viewer's right action saves the image into a folder named after the app under
        // external storage; exactly one file is expected there.
        viewer.getDialogHelper().rightText.performClick();
        File saved = new File(Environment.getExternalStorageDirectory(),
                viewer.getString(R.string.app_name_trim) + "聊天图片");
        assertEquals(1, saved.listFiles().length);
    }

    @Test
    public void aSupporterTalksOnlyWithinAHelperSession() throws Exception {
        JSONObject supporter = newUser("13800000009", "123456", "客服小王", 1);
        // The flag marks this user as a purchase supporter, which makes the chat ask the server
        // whether talking is allowed.
        supporter.put("isPurchaseSupporter", 1);
        final long me = signIn("张三", 1).getUid();
        knowSupporter(supporter);
        final MessageListActivity closed = openChat(supporter);
        // With no helper session yet, the first status answer hides the input.
        waitTimed("the talk permission", () -> !requests("/purchaseBidGroup/sendMsgStatus").isEmpty()
                && closed.findViewById(R.id.input_layout).getVisibility() == View.GONE);
        closed.finish();

        // the purchase centre's helper link asks for a supporter
        service().publishData("", null);
        // Waits until the server has assigned a supporter session keyed by the signed-in uid.
        waitFor("a supporter", () -> ChatRoutes.of(server).sessions.containsKey(me));
        final MessageListActivity open = openChat(supporter);
        // The second status request, now inside a session, shows the input again.
        waitTimed("the second answer", () -> requests("/purchaseBidGroup/sendMsgStatus").size() == 2
                && open.findViewById(R.id.input_layout).getVisibility() == View.VISIBLE);
    }
}
