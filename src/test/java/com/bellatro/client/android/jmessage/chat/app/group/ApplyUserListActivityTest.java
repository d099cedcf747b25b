package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jpush.im.android.api.model.MessageService;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.dialog.GroupInviteDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.GroupRoutes;

public class ApplyUserListActivityTest extends GroupTestCase {

    @Test
    public void aRequestToJoinIsApprovedByTheOwner() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a);
        signIn(b);
        final GroupIntroInfoActivity intro = startActivity(GroupIntroInfoActivity.class,
                new Intent(app(), GroupIntroInfoActivity.class).putExtra("extra_intGroupId", group.groupId));
        waitFor("the group", () -> "申请加入".equals(text(intro, R.id.button_apply)));
        assertEquals("汽配交流群", text(intro, R.id.text_group_name));
        assertEquals("(1人)", text(intro, R.id.text_group_member_count));
        intro.findViewById(R.id.button_apply).performClick();
        // applied: the dialog that offers to invite friends or look at other groups
        waitFor("the application", () -> ShadowDialog.getLatestDialog() instanceof GroupInviteDialog);
        assertEquals("已申请加入", text(intro, R.id.button_apply));
        assertFalse(intro.findViewById(R.id.button_apply).isEnabled());
        assertFalse(group.members.contains(uid(b)));

        signIn(a);
        final ApplyUserListActivity review = startActivity(ApplyUserListActivity.class);
        waitTimed("the applications", () -> review.userAdapter.getCount() == 1);
        // a first page this short makes the list ask for the next one at once, and a refresh (the
        // one the agreement triggers) is ignored while that load runs
        waitFor("the last page", () -> !review.isLoading() && review.isLastPage());
        assertEquals("李四", review.userAdapter.getUser(0).name);
        row(review, 0).findViewById(R.id.text_add_contact).performClick();
        // the list is loaded again once the server has answered, and it answers after adding the member
        waitTimed("the list again", () -> review.userAdapter.getCount() == 1 && review.userAdapter.getUser(0).dealStatus == 3);
        assertTrue(group.members.contains(uid(b)));
        assertEquals(2, MessageService.findOrCreateGroup(group.groupId).getGroupMembers().size());
        assertEquals("已同意", text(row(review, 0), R.id.text_add_contact));

        // the new member finds the group among his chats
        signIn(b);
        final ChatListActivity chats = startActivity(ChatListActivity.class);
        waitFor("the group's row", () -> chats.getAdapter().getCount() == 1
                && "汽配交流群".equals(text(row(chats, 0), R.id.text_name)));
        chats.getListView().performItemClick(row(chats, 0), 0, 0);
        Intent chat = nextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.groupId, chat.getLongExtra("extra_longGroupId", 0));
    }
}
