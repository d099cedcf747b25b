/*
 * Checks that the owner can remove a member in two ways. One is the remove tile in the settings
 * grid; the other is long-pressing a member's avatar in the group chat and choosing kick. Both
 * tests check the server's member list and the chat service's member count.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import cn.jpush.im.android.api.model.MessageService;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;

import org.json.JSONObject;
import org.junit.Test;

import backend.GroupRoutes;

public class RemoveGroupMemberListActivityTest extends GroupTestCase {

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        JSONObject c = newUser("13800000003", "123456", "王五", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a, b, c);
        signIn(a);
        GroupSettingsPageActivity settings = openSettings(group);
        GridView grid = (GridView) settings.findViewById(R.id.gridview);
        // For the owner the grid ends with the remove tile and then the invite tile, so count
        // minus two is the remove tile.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).findViewById(R.id.image).performClick();
        final RemoveGroupMemberListActivity remove = startActivity(RemoveGroupMemberListActivity.class, nextStartedActivity());
        waitTimed("the members", () -> remove.userAdapter.getCount() == 3);

        // The owner's row comes first, so header count plus one selects b.
        remove.getListView().performItemClick(null, remove.getListView().getHeaderViewsCount() + 1, 0);
        remove.getDialogHelper().rightText.performClick();
        confirmCommonDialog();
        // The removal is awaited before the screen closes, and then c is checked to make sure only
        // b was dropped.
        waitFor("the member removed", () -> !group.members.contains(uid(b)));
        waitFor("the screen closed", remove::isFinishing);
        assertTrue(group.members.contains(uid(c)));
        assertEquals(2, MessageService.findOrCreateGroup(group.groupId).getGroupMembers().size());
    }

    @Test
    public void theOwnerKicksAMemberFromTheChat() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a, b);
        // The same intent opens the chat for both users and carries the group name as well as its
        // id.
        Intent groupChat = new Intent(app(), MessageListActivity.class).putExtra("extra_longGroupId", group.groupId)
                .putExtra("extra_stringGroupName", group.groupName);
        signIn(b);
        // b sends a message so that a row with his avatar is there for a to long-press.
        send(openChat(groupChat), "有人收旧件吗");

        signIn(a);
        // Here openSettings only sets up a's chat caches and the cached group the chat reads; the
        // settings screen itself is not used.
        openSettings(group);
        MessageListActivity chat = openChat(groupChat);
        row(chat, messages(chat).indexOf("有人收旧件吗")).findViewById(R.id.user_icon).performLongClick();
        // The kick item sits in the popup window that the long-press opens, and Robolectric's
        // application shadow returns the latest one.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_kick).performClick();
        confirm();
        // the server drops the member from the chat after its own list
        waitFor("the member removed", () -> MessageService.findOrCreateGroup(group.groupId).getGroupMembers().size() == 1);
        assertFalse(group.members.contains(uid(b)));
    }
}
