/*
 * Tests the main screen's third tab, which hosts peer search and the contact lists as local
 * activities looked up by class name. peer registers users and edits their store JSON to set area,
 * title and categories. ask and the dealContractsStatus post set up friend relations directly on
 * the server, so screens open on existing data. The @Before step grants location permissions and
 * fixes a position through a system property, which the @After step clears. Each test signs in,
 * opens the tab or a page, and polls with waitTimed until the asynchronous lists settle, reading
 * rows as UserBean names.
 */
package com.teldefen.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.constant.FindContactListActivity;
import com.teldefen.constant.MyContactListActivity;
import com.teldefen.constant.UserDetailActivity;
import com.tencent.map.geolocation.TencentLocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.PeerRoutes;

/** Tab 3: peers found by city and category, friend requests sent and answered, my contacts. */
public class PeersTest extends AppTestCase {

    /**
     * District area ids given to stores; sellers in CHAOYANG appear under the Beijing city filter
     * below, and those in PUDONG under Shanghai.
     */
    private static final int CHAOYANG = 110105;
    private static final int PUDONG = 310115;

    /** The peers list asks for the device's position before each load. */
    @Before
    public void locatedInBeijing() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Comma-separated fields for a position in Beijing's Chaoyang district: coordinates, then
        // province, city, district and street.
        System.setProperty(TencentLocationManager.FIX_PROPERTY, "39.91,116.46,北京市,北京市,朝阳区,建国路");
    }

    @After
    public void notLocated() {
        // Cleared after each test so the fixed position does not carry over to tests that expect
        // none.
        System.clearProperty(TencentLocationManager.FIX_PROPERTY);
    }

    /** A registered user whose store is in the area and sells the category (code, title). */
    private JSONObject peer(String phone, String name, int identity, int areaId, String code, String title) throws Exception {
        JSONObject u = newUser(phone, "123456", name, identity);
        JSONArray cats = new JSONArray().put(new JSONObject().put("categoryTitle", title).put("byjCode", code));
        // An empty code leaves storeCategorys empty; such users are absent from the default peers
        // list, which shows 2 of the 3 other users in the first test. The store title is the name
        // plus "汽配", as the detail screen later shows.
        u.getJSONObject("store").put("storeTitle", name + "汽配").put("address", "一号").put("areaID", areaId)
                .put("storeCategorys", code.isEmpty() ? "" : cats.toString());
        return u;
    }

    /** One user asks the other to be friends. */
    private void ask(JSONObject from, JSONObject to) throws Exception {
        post(from, "/userContractsRelation/addFriends", "friendUid", to.getString("userID"), "msg", "你好");
    }

    /** The main screen's tab 3 of the signed-in user. */
    private TabView3Activity openPeers() {
        MainActivity main = startActivity(MainActivity.class);
        main.findViewById(R.id.tabbar3).performClick();
        return (TabView3Activity) main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Fetches a tab page from TabView3Activity's local activity manager, which keys each page by
     * its class name.
     */
    private static <T extends Activity> T page(TabView3Activity peers, Class<T> type) {
        return type.cast(peers.getLocalActivityManager().getActivity(type.getName()));
    }

    /**
     * Keeps only the UserBean items' names and skips other item types; an adapter not yet set
     * yields an empty list.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof UserBean) {
                names.add(((UserBean) list.getAdapter().getItem(i)).name);
            }
        }
        return names;
    }

    /** The row of the list (a header or a user), as the list draws it. */
    private static View row(ListView list, int position) {
        // Asks the adapter for a new view with no view to reuse, so rows and their child views can
        // be reached without laying the list out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Answers the adapter position of the first UserBean with that name and fails the test if none
     * is listed.
     */
    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof UserBean && name.equals(((UserBean) list.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps the user's row; answers the detail it opens, started as the system would. */
    private UserDetailActivity openDetail(ListView list, String name) {
        int position = positionOf(list, name);
        // Fires the list's item-click listener with the built row; the detail is then launched
        // with the intent that the click started.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        return startActivity(UserDetailActivity.class, started(UserDetailActivity.class));
    }

    @Test
    public void peersFilteredByCityAndCategory() throws Exception {
        peer("13900000001", "北京卖家", 1, CHAOYANG, "100200001", "刹车片");
        peer("13900000002", "上海卖家", 4, PUDONG, "100300001", "机油");
        peer("13900000003", "修理厂", 2, CHAOYANG, "", "");
        signIn(peer("13900000009", "张三", 2, CHAOYANG, "", ""));
        FindContactListActivity find = page(openPeers(), FindContactListActivity.class);
        // Parts sellers at first, in every city.
        waitTimed("peers", () -> !find.isLoading() && names(find.getListView()).size() == 2);
        assertEquals("[北京卖家, 上海卖家]", names(find.getListView()).toString());

        // The cities and categories of the peers' stores.
        find.findViewById(R.id.ln_top_search_city).performClick();
        // The city popup lists the cities of the peers' stores, two here.
        waitTimed("cities", () -> find.cityAdapter.getCount() == 2);
        ListView cities = find.cityPopup.listView;
        // Position 1 is the Shanghai entry and position 0 the Beijing one, as the following waits
        // confirm.
        row(cities, 1).findViewById(R.id.txt_item).performClick();
        waitTimed("peers in Shanghai", () -> !find.isLoading() && names(find.getListView()).toString().equals("[上海卖家]"));
        assertEquals("上海市", ((TextView) find.findViewById(R.id.tx_top_search_city)).getText().toString());

        row(cities, 0).findViewById(R.id.txt_item).performClick();
        waitTimed("peers in Beijing", () -> !find.isLoading() && names(find.getListView()).toString().equals("[北京卖家]"));
        find.findViewById(R.id.ln_top_search_industry).performClick();
        RecyclerView grid = (RecyclerView) find.industryPopup.getContentView().findViewById(R.id.grid);
        waitTimed("categories", () -> grid.getAdapter().getItemCount() == 2);
        // The category grid is measured and laid out by hand so that its children exist; child 1
        // is the second category, the oil one.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 400);
        grid.getChildAt(1).findViewById(R.id.btn_tag).performClick();
        find.industryPopup.getContentView().findViewById(R.id.btn_ok).performClick();
        // Beijing sells no oil.
        waitTimed("no oil seller in Beijing", () -> !find.isLoading() && names(find.getListView()).isEmpty());
        // The last peers request is checked for both the city id and the oil category code,
        // showing that both filters are sent together.
        List<String> asked = requests("/userContractsRelation/getUserContracts");
        assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).contains("cityID=110100")
                && asked.get(asked.size() - 1).contains("100300001"));
        assertEquals(View.VISIBLE, find.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void friendRequestSentAndAccepted() throws Exception {
        JSONObject seller = peer("13900000001", "北京卖家", 1, CHAOYANG, "100200001", "刹车片");
        JSONObject me = peer("13900000009", "张三", 2, CHAOYANG, "", "");
        signIn(me);
        FindContactListActivity find = page(openPeers(), FindContactListActivity.class);
        waitTimed("peers", () -> names(find.getListView()).size() == 1);

        UserDetailActivity detail = openDetail(find.getListView(), "北京卖家");
        waitTimed("detail", () -> detail.findViewById(R.id.view_add_friend).getVisibility() == View.VISIBLE);
        assertEquals("北京卖家汽配", ((TextView) detail.findViewById(R.id.text_shop_name)).getText().toString());
        detail.findViewById(R.id.view_add_friend).performClick();
        // Gives the add-friend click time to show its dialog before the latest dialog is read.
        idleFor(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_contact_content)).setText("我是张三");
        ask.findViewById(R.id.btn_ok).performClick();
        PeerRoutes peers = PeerRoutes.of(server);
        // Waits until the server holds a request from me to the seller, then checks that it
        // carries the typed message.
        waitTimed("request sent", () -> peers.request(me.optLong("userID"), seller.optLong("userID")) != null);
        assertEquals("我是张三", peers.request(me.optLong("userID"), seller.optLong("userID")).getString("msg"));

        // The seller sees one new contact on the contacts tab, opens them and agrees.
        signIn(seller);
        TabView3Activity sellerPeers = openPeers();
        sellerPeers.findViewById(R.id.tab2).performClick();
        MyContactListActivity contacts = page(sellerPeers, MyContactListActivity.class);
        TextView badge = (TextView) sellerPeers.findViewById(R.id.text_tabbar2_number);
        // The badge on the contacts tab becomes visible once the pending request has been counted.
        waitTimed("new contact counted", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // Row 0 of the contacts list opens the new-contacts screen, which is launched with the
        // intent that the click started.
        row(contacts.getListView(), 0).performClick();
        NewContactListActivity newContacts = startActivity(NewContactListActivity.class, started(NewContactListActivity.class));
        waitTimed("request listed", () -> names(newContacts.getListView()).equals(Arrays.asList("张三")));
        TextView agree = (TextView) row(newContacts.getListView(), positionOf(newContacts.getListView(), "张三")).findViewById(R.id.text_add_contact);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        waitTimed("agreed", () -> peers.areContacts(me.optLong("userID"), seller.optLong("userID")));

        // Reloads the contacts by hand, since the agreement was made on another screen.
        contacts.refresh();
        waitTimed("contact listed", () -> names(contacts.getListView()).equals(Arrays.asList("张三")));
    }

    @Test
    public void myContactsSearchedByName() throws Exception {
        JSONObject me = peer("13900000009", "张三", 2, CHAOYANG, "", "");
        JSONObject beijing = peer("13900000001", "北京卖家", 1, CHAOYANG, "100200001", "刹车片");
        JSONObject shanghai = peer("13900000002", "上海卖家", 4, PUDONG, "100300001", "机油");
        for (JSONObject friend : new JSONObject[] {beijing, shanghai}) {
            ask(friend, me);
            // Each friend asks, and the user answers with dealStatus 3; both then show as
            // contacts, so in this test that status accepts.
            post(me, "/userContractsRelation/dealContractsStatus", "userID", friend.getString("userID"), "dealStatus", "3");
        }
        signIn(me);
        TabView3Activity peers = openPeers();
        peers.findViewById(R.id.tab2).performClick();
        MyContactListActivity contacts = page(peers, MyContactListActivity.class);
        waitTimed("contacts", () -> names(contacts.getListView()).size() == 2);

        // The search entry lives inside the contacts list's first row.
        row(contacts.getListView(), 0).findViewById(R.id.view_search).performClick();
        SearchMyContactListActivity search = startActivity(SearchMyContactListActivity.class, started(SearchMyContactListActivity.class));
        ((EditText) search.findViewById(R.id.search_layout_hint_text)).setText("上海");
        search.findViewById(R.id.btn_search).performClick();
        waitTimed("found", () -> names(search.getListView()).equals(Arrays.asList("上海卖家")));
    }

    @Test
    public void newContactRefusedOnTheDetail() throws Exception {
        JSONObject me = peer("13900000009", "张三", 2, CHAOYANG, "", "");
        JSONObject asker = peer("13900000002", "上海卖家", 4, PUDONG, "100300001", "机油");
        ask(asker, me);
        signIn(me);
        NewContactListActivity newContacts = startActivity(NewContactListActivity.class);
        waitTimed("request listed", () -> names(newContacts.getListView()).size() == 1);

        UserDetailActivity detail = openDetail(newContacts.getListView(), "上海卖家");
        waitTimed("detail", () -> detail.findViewById(R.id.refuse_or_agree).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bt_refuse).performClick();
        // After the refusal the server's request from the asker to me is expected to hold status
        // 2.
        waitTimed("refused", () -> PeerRoutes.of(server).request(asker.optLong("userID"), me.optLong("userID")).optInt("status") == 2);
        // The reloaded detail offers add-friend again once the request is refused.
        waitTimed("detail reloaded", () -> detail.findViewById(R.id.view_add_friend).getVisibility() == View.VISIBLE);

        detail.onBackPressed();
        // The detail's result is handed to the list with receiveResult, matched to the intent the
        // list started for a result; the list then reloads and the row shows "拒绝".
        Intent opened = shadowOf(newContacts).getNextStartedActivityForResult().intent;
        shadowOf(newContacts).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitTimed("list reloaded", () -> "拒绝".equals(((TextView) row(newContacts.getListView(),
                positionOf(newContacts.getListView(), "上海卖家")).findViewById(R.id.text_add_contact)).getText().toString()));
    }
}
