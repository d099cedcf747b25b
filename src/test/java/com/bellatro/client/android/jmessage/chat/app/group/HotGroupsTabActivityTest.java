package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;

import com.teldefen.R;

import org.json.JSONObject;
import org.junit.Test;

public class HotGroupsTabActivityTest extends GroupTestCase {

    private HotGroupsList0Activity page(HotGroupsTabActivity tabs, Class<? extends HotGroupsList0Activity> type) {
        return (HotGroupsList0Activity) tabs.getLocalActivityManager().getActivity(type.getName());
    }

    @Test
    public void eachTabListsItsGroups() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        newGroup("汽配交流群", a, b);
        groups().createGroup(uid(a), "广州汽配群", "", 2);
        signIn(b);
        final HotGroupsTabActivity tabs = startActivity(HotGroupsTabActivity.class);
        final HotGroupsList0Activity industry = page(tabs, HotGroupsList1Activity.class);
        final HotGroupsList0Activity area = page(tabs, HotGroupsList2Activity.class);
        final HotGroupsList0Activity meeting = page(tabs, HotGroupsList3Activity.class);
        final HotGroupsList0Activity joined = page(tabs, HotGroupsList4Activity.class);
        waitAndTick("the lists", () -> !industry.isLoading() && !area.isLoading() && !meeting.isLoading()
                && !joined.isLoading() && requests("/chat/myGroups").size() == 1);
        assertEquals("汽配交流群 (2人)", text(row(industry, 0), R.id.text_name));
        assertEquals(1, industry.getAdapter().getCount());
        assertEquals("广州汽配群", text(row(area, 0), R.id.text_name));
        assertEquals(0, meeting.getAdapter().getCount());
        // the groups he joined, under their title
        assertEquals(2, joined.getAdapter().getCount());
        assertEquals("汽配交流群 (2人)", text(row(joined, 1), R.id.text_name));
    }
}
