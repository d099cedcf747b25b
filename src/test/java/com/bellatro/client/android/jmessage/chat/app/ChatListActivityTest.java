/*
 * Tests the conversation list when two users sign in one after the other on the same device. A
 * message from one user shows as an unread row for the other. Opening that row marks it read and
 * lets the reader answer, and the answer then appears unread for the first user. A second test
 * deletes a conversation by long press. Each list screen is expected to switch the chat login to
 * the user currently signed in.
 */
package com.bellatro.client.android.jmessage.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.jpush.im.android.api.JMessageClient;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatListActivityTest extends ChatTestCase {

    @Test
    public void aWritesToBWhoSeesItUnreadAndAnswers() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        signIn(a);
        MessageListActivity chatOfA = openChat(b);
        // the screen signed A in to the chat service with the app's session (registering A first)
        assertEquals(uid(a), chatUser());
        send(chatOfA, "有刹车片吗");
        assertTrue(messages(chatOfA).contains("有刹车片吗"));

        // Signing in as the other user does not open the chat by itself; the following
        // startActivity and chatUser check show that the list screen switches the chat login.
        signIn(b);
        final ChatListActivity list = startActivity(ChatListActivity.class);
        assertEquals(uid(b), chatUser());
        // Rows and names load asynchronously, so the wait requires both the row count and the
        // sender's name.
        waitFor("A's row with A's name", () -> list.getAdapter().getCount() == 1
                && "张三".equals(text(row(list, 0), R.id.text_name)));
        View row = row(list, 0);
        assertEquals("有刹车片吗", text(row, R.id.text_content));
        // The row's badge and the global unread total both equal the single incoming message.
        assertEquals("1", text(row, R.id.text_number));
        assertEquals(1, ImHelper.getUnreadCount());
        // The name shown comes from a profile request to the server, not from the chat service.
        assertFalse(requests("/user/getProfileByUserIDs").isEmpty());

        list.getListView().performItemClick(row, 0, 0);
        // nextStartedActivity is the intent from the row click, opened through the shared helper
        // so the history is loaded first.
        MessageListActivity chatOfB = openChat(nextStartedActivity());
        assertTrue(messages(chatOfB).contains("有刹车片吗"));
        send(chatOfB, "有的，什么车型？");
        assertTrue(messages(chatOfB).contains("有的，什么车型？"));
        chatOfB.finish();
        // Having viewed the conversation clears the total unread count, even though the answer was
        // sent from this side.
        assertEquals(0, ImHelper.getUnreadCount());

        signIn(a);
        final ChatListActivity listOfA = startActivity(ChatListActivity.class);
        waitFor("B's answer", () -> listOfA.getAdapter().getCount() == 1
                && "有的，什么车型？".equals(text(row(listOfA, 0), R.id.text_content)));
        assertEquals("李四", text(row(listOfA, 0), R.id.text_name));
        // The answer counts as one unread for the first user.
        assertEquals("1", text(row(listOfA, 0), R.id.text_number));
    }

    @Test
    public void aLongPressDeletesTheConversation() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        signIn(a);
        send(openChat(b), "在吗");
        final ChatListActivity list = startActivity(ChatListActivity.class);
        waitFor("the conversation", () -> list.getAdapter().getCount() == 1);

        // The long-click listener is called directly instead of simulating a touch. Item 0 of the
        // dialog it opens is the delete choice.
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), row(list, 0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        waitFor("the row gone", () -> list.getAdapter().getCount() == 0);
        // The conversation is removed from the chat SDK's own store as well, not just from the
        // adapter.
        assertNull(JMessageClient.getSingleConversation(String.valueOf(uid(b)), null));
    }
}
