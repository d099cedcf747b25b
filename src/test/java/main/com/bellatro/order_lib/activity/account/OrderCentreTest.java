/*
 * Tests the order centre reached from the "me" tab. Orders placed with the shared helpers are
 * looked up through the buyer and seller tab groups, and each group hosts one list activity per
 * status in a nested local activity manager. Both tests first set up the seller, the buyer and a
 * cash-on-delivery order, then read rows straight from the list adapters while waiting for the
 * loads to finish. The search test drives the buyer's search screen one tab at a time, with one
 * keyword sent per results page.
 */
package main.com.bellatro.order_lib.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.app.me.MyProfileActivity;

import org.junit.Test;

import backend.OrderRoutes;
import main.com.bellatro.order_lib.OrderTestCase;
import main.com.bellatro.order_lib.activity.order.OrderListAll_Activity;
import main.com.bellatro.order_lib.activity.order.OrderListOrderIdSearch;
import main.com.bellatro.order_lib.activity.order.OrderListProductNameSearch;
import main.com.bellatro.order_lib.activity.order.OrderListStoreNameSearch;
import main.com.bellatro.order_lib.activity.order.OrderListWaitPush_Activity;

/** The order centre of the "me" tab: the buyer's and the seller's orders by status, with counts. */
public class OrderCentreTest extends OrderTestCase {

    /** The order centre as the "me" tab's order row opens it. */
    private TabParentOrderList_Activity openOrderCentre() {
        // Tab index 5 makes MainActivity host the "me" page, which is then fetched by class name
        // from its local activity manager rather than started on its own.
        Intent main = new Intent(app(), MainActivity.class).putExtra("extra_tabbarIndex", 5);
        MyProfileActivity me = (MyProfileActivity) startActivity(MainActivity.class, main).getLocalActivityManager()
                .getActivity(MyProfileActivity.class.getName());
        me.findViewById(R.id.layout_my_orderlist).performClick();
        // The row's click only records an intent, so the centre is started from that intent by
        // hand and its own lifecycle runs.
        return startActivity(TabParentOrderList_Activity.class, started(TabParentOrderList_Activity.class));
    }

    /** The list page of a status tab of the buyer (tabbar 1) or seller (2) side. */
    private static ListView list(TabParentOrderList_Activity centre, int side, Class<?> page) {
        // Any side other than 1 falls to the seller group, so 2 is only how the callers name it.
        Class<?> group = side == 1 ? TabOrderBuyer_Activity.class : TabOrderSeller_Activity.class;
        AbstractTabOrder_Activity tabs = (AbstractTabOrder_Activity) centre.getLocalActivityManager().getActivity(group.getName());
        return ((AbstractOrderList_Activity) tabs.getLocalActivityManager().getActivity(page.getName())).getListView();
    }

    private static int rows(ListView list) {
        // The adapter also counts header and footer views, so they are subtracted. A list whose
        // adapter is not yet set counts as zero rows, which lets the waits poll before the first
        // load arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Index i counts order rows only, so it is shifted past the headers to reach the adapter
        // position.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void buyerAndSellerSeeTheOrderUnderItsStatusWithCounts() throws Exception {
        sellerAndBuyer();
        // Cash on delivery puts the order straight into waiting for delivery, so it belongs under
        // the waiting-for-delivery count and not under the unpaid one.
        OrderRoutes.Order order = placeOrder(true);

        final TabParentOrderList_Activity centre = openOrderCentre();
        final ListView all = list(centre, 1, OrderListAll_Activity.class);
        waitTimed("buyer's orders", () -> rows(all) == 1);
        View row = row(all, 0);
        assertEquals("张三汽配", text(row, R.id.order_text_store_title));
        assertEquals("等待卖家发货", text(row, R.id.order_text_status_subtitle));
        assertEquals("提醒发货", text(row, R.id.order_btn_right));
        // Two brake pads at 120.5 each give 2 × 120.5 = 241, shown with two decimals.
        assertEquals("241.00", text(row, R.id.order_text_moneys));
        AbstractTabOrder_Activity buyerTabs = (AbstractTabOrder_Activity) centre.getLocalActivityManager()
                .getActivity(TabOrderBuyer_Activity.class.getName());
        // The counts load apart from the list, so the badge is polled until it turns visible.
        waitTimed("counts", () -> buyerTabs.waitPushCount.getVisibility() == View.VISIBLE);
        assertEquals("1", buyerTabs.waitPushCount.getText().toString());
        assertEquals(View.GONE, buyerTabs.waitPayCount.getVisibility());

        centre.finish();
        // Signing in again switches the session, so the centre opened next lists the seller's
        // orders.
        signInAsSeller();
        TabParentOrderList_Activity sellerCentre = openOrderCentre();
        sellerCentre.findViewById(R.id.tab2).performClick();
        // The second tab maps to pager item 1, the seller group.
        assertEquals(1, ((android.support.v4.view.ViewPager) sellerCentre.findViewById(R.id.view_pager)).getCurrentItem());
        sellerCentre.getLocalActivityManager().getActivity(TabOrderSeller_Activity.class.getName()).findViewById(R.id.tab3)
                .performClick();
        final ListView waitPush = list(sellerCentre, 2, OrderListWaitPush_Activity.class);
        // The page fills from its own request, so its rows are polled rather than read right after
        // the click.
        waitTimed("seller's orders waiting for delivery", () -> rows(waitPush) == 1);
        assertEquals("确认发货", text(row(waitPush, 0), R.id.order_btn_right));
        // the other pages may still be loading more of theirs
        assertTrue(requests("/newOrders/getSellerOrders").stream().anyMatch(request -> request.contains("status=2")));
        // Listing and counting must leave the order code stored on the server unchanged.
        assertEquals(order.orderCode, OrderRoutes.of(server).orders.get(order.orderID).orderCode);
    }

    /**
     * Types the keyword in the search bar, presses the keyboard's search key and waits for the
     * page's answer: a search sent while the page loads is dropped.
     */
    private void search(AbstractSearchOrderTabActivity screen, final AbstractOrderList_Activity page, String keyword)
            throws InterruptedException {
        // Waiting first keeps the keyword from being dropped by a page that is still busy with its
        // first load.
        waitFor("the page loaded", () -> !page.isLoading());
        EditText input = (EditText) screen.findViewById(R.id.search_shop_item);
        input.setText(keyword);
        // Sends the search action the way the keyboard's search key would, and that is what starts
        // the request.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search for " + keyword, () -> !page.isLoading());
    }

    private static AbstractOrderList_Activity results(AbstractSearchOrderTabActivity screen, Class<?> page) {
        // Each results page is a separate activity hosted inside the search screen and is found by
        // its class name.
        return (AbstractOrderList_Activity) screen.getLocalActivityManager().getActivity(page.getName());
    }

    @Test
    public void buyerFindsOrdersByProductOrderNumberAndStore() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placeOrder(true);

        TabParentOrderList_Activity centre = openOrderCentre();
        centre.findViewById(R.id.img_nav_right).performClick();
        final SearchTabOrderBuyerActivity searching = startActivity(SearchTabOrderBuyerActivity.class,
                started(SearchTabOrderBuyerActivity.class));
        final AbstractOrderList_Activity byProduct = results(searching, OrderListProductNameSearch.class);
        // This keyword matches part of the product name. The next keyword matches nothing, so the
        // same page must then be empty.
        search(searching, byProduct, "刹车");
        assertEquals(1, rows(byProduct.getListView()));
        assertEquals("张三汽配", text(row(byProduct.getListView(), 0), R.id.order_text_store_title));
        search(searching, byProduct, "机油");
        assertEquals(0, rows(byProduct.getListView()));

        searching.findViewById(R.id.tab2).performClick();
        AbstractOrderList_Activity byNumber = results(searching, OrderListOrderIdSearch.class);
        // Only the last four characters of the order code are typed, which checks matching on part
        // of the number.
        search(searching, byNumber, order.orderCode.substring(order.orderCode.length() - 4));
        assertEquals(1, rows(byNumber.getListView()));

        searching.findViewById(R.id.tab3).performClick();
        AbstractOrderList_Activity byStore = results(searching, OrderListStoreNameSearch.class);
        // Part of the store title is enough to match the order.
        search(searching, byStore, "张三");
        assertEquals(1, rows(byStore.getListView()));
        // each open page searches for a new keyword; the store page by type 3
        assertTrue(requests("/newOrders/buyer/search").stream().anyMatch(r -> r.contains("type=3")));
    }
}
