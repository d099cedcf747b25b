/*
 * Tests the group settings screen for a member and for the owner: what it shows, muting, clearing
 * history, leaving, and the full member list, plus reaching the settings from a link in a busy
 * group's chat. Each test makes users and a group on the test server, signs in as the acting user,
 * and opens the settings through openSettings. That call returns only once the screen has cached
 * its own copy of the group and shows the name. The checks then read the server's Group record and
 * the chat service's local group and conversations through MessageService and JMessageClient.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.MessageService;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;

import org.json.JSONObject;
import org.junit.Test;

import backend.GroupRoutes;

public class GroupSettingsPageActivityTest extends GroupTestCase {

    @Test
    public void aMemberSeesTheGroupAndMutesIt() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a, b);
        signIn(b);
        GroupSettingsPageActivity settings = openSettings(group);
        assertEquals("汽配交流群的群简介", text(settings, R.id.text_group_desc));
        // The owner counts as a member, so the owner plus b gives 2.
        assertEquals("查看全部群成员 (2)", text(settings, R.id.text_group_member_count));
        // two members and the invite tile
        assertEquals(3, ((GridView) settings.findViewById(R.id.gridview)).getAdapter().getCount());

        // The do-not-disturb flag is read right after the click with no wait, so the switch must
        // set it in the chat service at once.
        settings.findViewById(R.id.image_nodisturb_switcher).performClick();
        assertEquals(1, MessageService.findOrCreateGroup(group.groupId).getNoDisturb());
    }

    @Test
    public void aBusyGroupOpenedFromTheChatListLinksToItsSettings() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a, b);
        signIn(a);
        // As a, the test sends a hundred messages into the group; the test relies on them to put
        // the busy-group notice into b's chat.
        openChat(new Intent(app(), MessageListActivity.class).putExtra("extra_longGroupId", group.groupId));
        for (int i = 0; i < 100; i++) {
            JMessageClient.sendMessage(JMessageClient.createGroupTextMessage(group.groupId, "第" + i + "条"));
        }

        signIn(b);
        final ChatListActivity list = startActivity(ChatListActivity.class);
        waitFor("the group's row", () -> list.getAdapter().getCount() == 1);
        // Tapping the only row starts the group chat; started() picks that intent and openChat
        // opens it.
        list.getListView().performItemClick(row(list, 0), 0, 0);
        MessageListActivity chat = openChat(started(MessageListActivity.class));
        String notice = chat.getString(R.string.jmessage_chat_text_message_is_busy_to_set_nodisturb);
        // The notice is found by its text among the chat's rows. Its text_content holds a Spanned,
        // and the first ClickableSpan in it must cover exactly "群聊设置".
        TextView text = (TextView) row(chat, messages(chat).indexOf(notice)).findViewById(R.id.text_content);
        Spanned linked = (Spanned) text.getText();
        ClickableSpan link = linked.getSpans(0, linked.length(), ClickableSpan.class)[0];
        assertEquals("群聊设置", linked.subSequence(linked.getSpanStart(link), linked.getSpanEnd(link)).toString());

        // Calling the span's onClick launches the settings screen, and the next step picks up that
        // intent by class.
        link.onClick(text);
        final GroupSettingsPageActivity settings = startActivity(GroupSettingsPageActivity.class, started(GroupSettingsPageActivity.class));
        // The name appears only once the settings screen has loaded the group named in the link's
        // intent.
        waitFor("the group", () -> group.groupName.equals(text(settings, R.id.text_group_name)));
    }

    @Test
    public void theHistoryIsCleared() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a, b);
        signIn(b);
        GroupSettingsPageActivity settings = openSettings(group);
        // The message is sent after the settings screen opened, so the conversation is not empty
        // before the clear.
        JMessageClient.sendMessage(JMessageClient.createGroupTextMessage(group.groupId, "大家好"));
        assertFalse(JMessageClient.getGroupConversation(group.groupId).getAllMessage().isEmpty());

        settings.findViewById(R.id.cell_clean_record).performClick();
        // confirm presses the alert's positive button and then idles, so the deletion has already
        // run when the assert reads the conversation.
        confirm();
        assertTrue(JMessageClient.getGroupConversation(group.groupId).getAllMessage().isEmpty());
    }

    @Test
    public void aMemberQuits() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a, b);
        signIn(b);
        GroupSettingsPageActivity settings = openSettings(group);

        settings.findViewById(R.id.cell_logout).performClick();
        confirm();
        // the server drops the member from the chat after its own list
        waitFor("the member left", () -> MessageService.findOrCreateGroup(group.groupId).getGroupMembers().size() == 1);
        // By the time the chat shows one member, the server record has already dropped b, so this
        // check needs no wait of its own.
        assertFalse(group.members.contains(uid(b)));
    }

    @Test
    public void theOwnerSeesAllMembers() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        JSONObject c = newUser("13800000003", "123456", "王五", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a, b, c);
        signIn(a);
        GroupSettingsPageActivity settings = openSettings(group);
        // the owner can't leave his group
        assertEquals(View.GONE, settings.findViewById(R.id.cell_logout_parent).getVisibility());
        // three members, the remove tile and the invite tile
        assertEquals(5, ((GridView) settings.findViewById(R.id.gridview)).getAdapter().getCount());

        // The members cell starts GroupMemberListActivity, and that list is awaited with
        // waitTimed, as the other server-filled lists in these tests are.
        settings.findViewById(R.id.cell_group_members).performClick();
        final GroupMemberListActivity members = startActivity(GroupMemberListActivity.class, nextStartedActivity());
        waitTimed("the members", () -> members.userAdapter.getCount() == 3);
        // The owner is expected first and 王五 last, the order in which newGroup put them in.
        assertEquals("张三", members.userAdapter.getUser(0).name);
        assertEquals("王五", members.userAdapter.getUser(2).name);
        // The title counts all three members.
        assertEquals("群成员(3人)", members.getDialogHelper().titleView.getText().toString());
    }
}
