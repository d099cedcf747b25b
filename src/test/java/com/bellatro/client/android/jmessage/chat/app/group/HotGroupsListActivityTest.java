/*
 * Checks that one list shows both the groups the user can join and the groups he is in, and that
 * each kind opens a different screen. b is in one group and not in the other, so the adapter holds
 * four rows: a title row and then one group under each title, with the member count in brackets.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;

import org.json.JSONObject;
import org.junit.Test;

import backend.GroupRoutes;

public class HotGroupsListActivityTest extends GroupTestCase {

    @Test
    public void theGroupsToJoinAndMineAreListed() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        JSONObject c = newUser("13800000003", "123456", "王五", 1);
        GroupRoutes.Group mine = newGroup("汽配交流群", a, b);
        GroupRoutes.Group other = newGroup("旧件回收群", c);
        signIn(b);
        final HotGroupsListActivity hot = startActivity(HotGroupsListActivity.class);
        waitTimed("the groups", () -> hot.getAdapter().getCount() == 4);
        assertEquals("推荐群", text(row(hot, 0), R.id.text_name));
        assertEquals("旧件回收群 (1人)", text(row(hot, 1), R.id.text_name));
        assertEquals("我的群", text(row(hot, 2), R.id.text_name));
        assertEquals("汽配交流群 (2人)", text(row(hot, 3), R.id.text_name));

        // ListView positions include the header views, so adapter rows start after them: +1 is the
        // group to join and +3 is b's own group.
        hot.getListView().performItemClick(null, hot.getListView().getHeaderViewsCount() + 1, 0);
        Intent intro = nextStartedActivity();
        assertEquals(GroupIntroInfoActivity.class.getName(), intro.getComponent().getClassName());
        // A group b is not in opens its intro page under extra_intGroupId. His own group opens its
        // chat under extra_longGroupId.
        assertEquals(other.groupId, intro.getLongExtra("extra_intGroupId", 0));
        hot.getListView().performItemClick(null, hot.getListView().getHeaderViewsCount() + 3, 0);
        Intent chat = nextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mine.groupId, chat.getLongExtra("extra_longGroupId", 0));
    }
}
