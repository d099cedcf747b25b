/*
 * Follows an invitation from the owner's settings to the friend joining. The owner picks the
 * friend from the invite list, which sends him a custom card message. The friend then opens the
 * group's intro page with the card's group id and the inviter, and accepts. Before a signs in,
 * sendAs puts a single-chat message from b to a, and after that b is the only entry in a's invite
 * list.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.MessageService;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;

import org.json.JSONObject;
import org.junit.Test;

import backend.GroupRoutes;

public class InviteGroupMemberListActivityTest extends GroupTestCase {

    @Test
    public void aFriendIsInvitedAndJoins() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a);
        MessageService.sendAs(String.valueOf(uid(b)), String.valueOf(uid(a)), new TextContent("你好"));
        signIn(a);
        GroupSettingsPageActivity settings = openSettings(group);
        GridView grid = (GridView) settings.findViewById(R.id.gridview);
        // The last tile in the grid is the invite tile, and tapping its image starts the invite
        // list.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.image).performClick();
        final InviteGroupMemberListActivity invite = startActivity(InviteGroupMemberListActivity.class, nextStartedActivity());
        waitTimed("the friends", () -> invite.userAdapter.getCount() == 1);
        assertEquals("李四", invite.userAdapter.getUser(0).name);

        // The header count is the position of the first adapter row, which is b.
        int position = invite.getListView().getHeaderViewsCount();
        invite.getListView().performItemClick(null, position, 0);
        // The right title text submits the selection, and confirmCommonDialog presses the positive
        // button of the app's own dialog.
        invite.getDialogHelper().rightText.performClick();
        confirmCommonDialog();
        Message card = JMessageClient.getSingleConversation(String.valueOf(uid(b)), null).getLatestMessage();
        // The newest message in a's single conversation with b must be a custom message of type
        // 106; only that number is checked.
        assertEquals(106, ImHelper.CustomMsgHelper.getCustomMsgType(card.getContent()));
        assertTrue(invite.isFinishing());

        // The friend gets the card; this app shows it as a message it doesn't support (its chat
        // rows leave out group invitations), so he opens the group's page as the card would, with
        // the inviter.
        JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(card.getContent());
        assertEquals(group.groupId, body.getLong("groupId"));
        signIn(b);
        // These extras match what the card's body gives: the group id from the card and the
        // inviter's uid and name.
        Intent page = new Intent(app(), GroupIntroInfoActivity.class).putExtra("extra_intGroupId", body.getLong("groupId"))
                .putExtra("extra_longInviteUserId", uid(a)).putExtra("extra_StringInviteUserInfo", "张三");
        final GroupIntroInfoActivity intro = startActivity(GroupIntroInfoActivity.class, page);
        // With the inviter extras the button reads "同意加入", not the "申请加入" shown to someone
        // applying without an invitation.
        waitFor("the group", () -> "同意加入".equals(text(intro, R.id.button_apply)));
        intro.findViewById(R.id.button_apply).performClick();
        waitFor("the friend joined", () -> group.members.contains(uid(b)));
        // Joining starts the group's chat only after the server answers, so waitForStarted polls
        // for that intent.
        Intent entered = waitForStarted("the group's chat");
        assertEquals(MessageListActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals(group.groupId, entered.getLongExtra("extra_longGroupId", 0));
        assertEquals(2, MessageService.findOrCreateGroup(group.groupId).getGroupMembers().size());
    }
}
