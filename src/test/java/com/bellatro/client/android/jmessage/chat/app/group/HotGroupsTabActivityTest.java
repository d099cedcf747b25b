/*
 * Steps through the four tabs of the hot-groups screen. Each tab is a child activity that the host
 * keeps in its LocalActivityManager under its class name. show taps a tab, takes that child and
 * waits until it has stopped loading and reached its last page, so any counts read afterwards are
 * final.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;

import com.teldefen.R;

import org.json.JSONObject;
import org.junit.Test;

public class HotGroupsTabActivityTest extends GroupTestCase {

    /** Taps the tab and waits for its list. */
    private HotGroupsList0Activity show(HotGroupsTabActivity tabs, int tabId, Class<? extends HotGroupsList0Activity> type)
            throws Exception {
        tabs.findViewById(tabId).performClick();
        // The child is looked up by the class name of the type passed in, so each tab id must be
        // paired with the class the host registers for it.
        final HotGroupsList0Activity page = (HotGroupsList0Activity) tabs.getLocalActivityManager().getActivity(type.getName());
        waitTimed("the list", () -> !page.isLoading() && page.isLastPage());
        return page;
    }

    @Test
    public void eachTabListsItsGroups() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject b = newUser("13800000002", "123456", "李四", 1);
        newGroup("汽配交流群", a, b);
        // This group is made with 2 as createGroup's last argument, while newGroup passes 0. The
        // first tab lists the 0 group and the second tab lists this one.
        groups().createGroup(uid(a), "广州汽配群", "", 2);
        signIn(b);
        HotGroupsTabActivity tabs = startActivity(HotGroupsTabActivity.class);
        HotGroupsList0Activity industry = show(tabs, R.id.tab1, HotGroupsList1Activity.class);
        assertEquals(1, industry.getAdapter().getCount());
        assertEquals("汽配交流群 (2人)", text(row(industry, 0), R.id.text_name));
        HotGroupsList0Activity area = show(tabs, R.id.tab2, HotGroupsList2Activity.class);
        assertEquals("广州汽配群 (1人)", text(row(area, 0), R.id.text_name));
        // No group was made for the third tab, so its list is empty.
        assertEquals(0, show(tabs, R.id.tab3, HotGroupsList3Activity.class).getAdapter().getCount());
        // the groups he joined, under their title
        HotGroupsList0Activity joined = show(tabs, R.id.tab4, HotGroupsList4Activity.class);
        // Two rows: the title row and then the group, which is why the group is read from row 1.
        assertEquals(2, joined.getAdapter().getCount());
        assertEquals("汽配交流群 (2人)", text(row(joined, 1), R.id.text_name));
    }
}
