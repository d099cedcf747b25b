/*
 * Drives the purchase flows end to end through Robolectric activities against a test server: a
 * buyer posts purchases, a seller finds them in the hall, pages them, filters them by city,
 * searches them and quotes one, and the buyer then sees the quote. Each test first seeds users and
 * purchases through the inherited helpers and signs in as the acting user. It then opens the
 * screens and waits on conditions with waitFor or waitTimed until the loads have landed. Finally
 * it checks the adapters, the requests the app sent and the bids that HallRoutes recorded on the
 * server. The two private helpers at the end open the quote screen and its quality-type screen for
 * the quote-validation tests.
 */
package com.teldefen.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.commodity.ui.CommodityListActivity;
import com.teldefen.app.me.MyCategoryActivity;
import com.teldefen.popup.ProvinceCityPopup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.HallRoutes;

/** The purchase hall (tab 2) and a seller's quote, seen by the buyer. */
public class PurchaseHallTest extends HallTestCase {

    @Test
    public void aSellerQuotesAPostedPurchaseAndTheBuyerSeesTheQuote() throws Exception {
        // The buyer is kept as a JSON object so that signIn(buyer) can switch back to the same
        // account after the seller has acted.
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        String groupNo = postFastDemand(signIn(buyer)).getString("groupNo");
        // the app opens the new purchase, with the release dialog, still without quotes
        Intent opened = started(PurchaseDetail_ForMyPurchase_Activity.class);
        assertEquals(groupNo, opened.getStringExtra(PurchaseDetail_ForMyPurchase_Activity.EXTRA_PURCHASE_ID));
        // Built from the captured intent, so the activity under test is the one the app asked for;
        // its controller is kept for the restart later on.
        ActivityController<PurchaseDetail_ForMyPurchase_Activity> buyersView =
                Robolectric.buildActivity(PurchaseDetail_ForMyPurchase_Activity.class, opened).setup();
        final PurchaseDetail_ForMyPurchase_Activity mine = buyersView.get();
        boolean released = false;
        // Every shown dialog is checked and the |= keeps a single hit, so the assertion passes if
        // any showing dialog holds a button_ok view, whatever other dialogs are open.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            released |= shown.isShowing() && shown.findViewById(R.id.button_ok) != null;
        }
        assertTrue("the release dialog", released);
        // Both conditions are needed: the detail request must have been sent and loading must be
        // over, otherwise the count of 0 below could be read before the first response.
        waitTimed("the purchase", () -> !requests("/purchaseBidGroup/getMyPurchaseGroupDetailBySupplier").isEmpty() && !mine.isLoading());
        assertEquals(0, mine.getAdapter().getCount());
        // The buyer's screen is paused and stopped while the seller acts; the restart and resume
        // further down are what make it load again.
        buyersView.pause().stop();

        // the seller finds it in the hall and quotes the oil filter
        signIn("张三汽配", 2);
        TabView2Activity hall = openHall();
        // The hall tab hosts its lists as child activities, so the purchase list is taken from the
        // tab's LocalActivityManager.
        final PurchaseAllListActivity all = (PurchaseAllListActivity) hall.getLocalActivityManager().getCurrentActivity();
        // Only one purchase exists, so a single listed row means the hall has loaded it.
        waitTimed("the purchase in the hall", () -> shown(all.getListView()).size() == 1);
        NewPurchaseAdapterBean listed = shown(all.getListView()).get(0);
        assertEquals(groupNo, listed.groupNo);
        assertEquals("2018款 奥迪A4L 40 TFSI 时尚型", listed.carModelName);
        clickItem(all.getListView(), listed);

        final PurchaseDetailActivity detail = follow(PurchaseDetailActivity.class);
        waitTimed("the purchase", () -> detail.findViewById(R.id.btn_update).isShown());
        // The car model is read from the detail list's text_name view, after btn_update became
        // shown once the detail had loaded.
        assertEquals("2018款 奥迪A4L 40 TFSI 时尚型", ((TextView) detail.getListView().findViewById(R.id.text_name)).getText().toString());
        detail.findViewById(R.id.btn_update).performClick();
        final QuotedPriceActivity quote = follow(QuotedPriceActivity.class);
        final ListView parts = (ListView) quote.findViewById(R.id.mlist_categorys);
        // Three rows for a fast demand, which posts two parts (FastDemandTest checks their names),
        // while openQuote below sees two rows for a purchase of one part; so the part rows start
        // at position 1, the row clicked next.
        waitFor("its parts", () -> parts.getAdapter().getCount() == 3);
        parts.performItemClick(null, 1, 1);
        // followForResult keeps the quote screen as the caller, and returnResult below hands the
        // chosen price back to it before the quote's own button_ok is pressed.
        final QuotedPriceChooseActivity choose = followForResult(quote, QuotedPriceChooseActivity.class);
        final RecyclerView types = (RecyclerView) choose.findViewById(R.id.mRecyclerView_tag);
        // The four quality types must be loaded before the price is confirmed; none is tapped, so
        // the bidTypeName checked below is the one sent without a pick.
        waitFor("quality types", () -> types.getAdapter().getItemCount() == 4);
        ((EditText) choose.findViewById(R.id.edit_how_money)).setText("35.5");
        choose.findViewById(R.id.button_ok).performClick();
        returnResult(choose, quote);
        quote.findViewById(R.id.button_ok).performClick();
        // HallRoutes holds what the server received, and the quote is checked there through its
        // first and only bid rather than in the app.
        final HallRoutes quotes = HallRoutes.of(server);
        waitFor("the quote", () -> !quotes.bids.isEmpty());
        JSONObject bid = quotes.bids.values().iterator().next();
        // The typed 35.5 must reach the server as the same number, compared within 0.001.
        assertEquals(35.5, bid.getDouble("price"), 0.001);
        assertEquals("原厂件", bid.getString("bidTypeName"));

        // the buyer comes back to the purchase and sees the quote
        signIn(buyer);
        buyersView.restart().resume();
        // Two items after the quote: item 0 is the quoting supplier and item 1 the quoted part,
        // with its price and category.
        waitTimed("the quote in the detail", () -> mine.getAdapter().getCount() == 2);
        NewBidUserAdapterBean supplier = (NewBidUserAdapterBean) mine.getAdapter().getItem(0);
        NewBidUserAdapterBean quoted = (NewBidUserAdapterBean) mine.getAdapter().getItem(1);
        assertEquals("张三汽配", supplier.userBean.name);
        assertEquals(35.5, quoted.price, 0.001);
        assertEquals("机油滤清器", quoted.categoryName);
        // The price row is taken at list position 2 while its adapter item is at 1, and the price
        // must be shown with two decimals, so 35.5 appears as 35.50.
        assertTrue(((TextView) row(mine.getListView(), 2).findViewById(R.id.txt_new_money)).getText().toString().contains("35.50"));
    }

    @Test
    public void hallPagesFiltersByCityAndSearches() throws Exception {
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        // Twenty-one purchases in one area plus one in another make 22, two more than the 20 the
        // first page is expected to show.
        for (int i = 0; i < 21; i++) {
            postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        }
        // Posted last, this purchase is expected at the top of the first page, ahead of the 21
        // earlier ones.
        String shanghai = postPurchase(buyer, 310115, "M020101", "2018款 宝马320Li 时尚型", "100200001", "刹车片");
        signIn("张三汽配", 2);
        TabView2Activity hall = openHall();
        final PurchaseAllListActivity all = (PurchaseAllListActivity) hall.getLocalActivityManager().getCurrentActivity();
        waitTimed("the first page", () -> shown(all.getListView()).size() == 20);
        assertEquals(shanghai, shown(all.getListView()).get(0).groupNo);
        assertEquals("2018款 宝马320Li 时尚型", ((TextView) row(all.getListView(), 0).findViewById(R.id.text_category)).getText().toString());
        // Position 20 is one past the 20 loaded rows; clicking the view the adapter builds there
        // asks for the next page, after which all 22 are shown.
        all.getListView().getAdapter().getView(20, null, all.getListView()).performClick();
        waitTimed("the next page", () -> shown(all.getListView()).size() == 22);

        // the city picker: 上海市 of 上海市
        ((TextView) hall.findViewById(R.id.nav_left_text)).performClick();
        // The popup is read from the hall's private cityPicker field, since no view id reaches it.
        final ProvinceCityPopup picker = ReflectionHelpers.getField(hall, "cityPicker");
        // Two provinces, one for each area used by the posted purchases.
        waitFor("the cities with purchases", () -> picker.provinceListView.getAdapter().getCount() == 2);
        // Province row 1 and then its city row 0 give the title checked next.
        picker.provinceListView.performItemClick(null, 1, 1);
        picker.cityListView.performItemClick(null, 0, 0);
        assertEquals("上海市", ((TextView) hall.findViewById(R.id.nav_left_text)).getText().toString());
        waitTimed("the purchases of Shanghai", () -> shown(all.getListView()).size() == 1);
        // The third getNewPurchaseGroupList request, after the first and the second page, is the
        // one made for the picked city; it must carry cityId 310100, while the purchase was posted
        // with area 310115.
        assertEquals(310100, Integer.parseInt(requests("/purchaseBidGroup/getNewPurchaseGroupList").get(2).replaceAll(".*cityId=(\\d+).*", "$1")));

        // the search, in the picked city
        hall.findViewById(R.id.search_layout).performClick();
        // Only the purchase posted with area 310115 has this part, so exactly one hit is expected.
        final PurchaseSearchListActivity search = follow(PurchaseSearchListActivity.class);
        ((EditText) search.findViewById(R.id.search_layout_hint_text)).setText("刹车片");
        assertEquals("搜索", ((TextView) search.findViewById(R.id.btn_search)).getText().toString());
        search.findViewById(R.id.btn_search).performClick();
        waitTimed("what was found", () -> shown(search.getListView()).size() == 1);
        assertEquals("2018款 宝马320Li 时尚型", shown(search.getListView()).get(0).carModelName);
    }

    @Test
    public void withMeListsThePurchasesForMyBusiness() throws Exception {
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        String oil = postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        postPurchase(buyer, 110108, "M020101", "2018款 宝马320Li 时尚型", "100200001", "刹车片");
        JSONObject seller = newUser("13900000002", "123456", "张三汽配", 2);
        // The seller's store gets one category whose byjCode is 1001, and the same code is mapped
        // to its title in the category_type_category preferences, which the header below is
        // expected to show.
        seller.getJSONObject("store").put("storeCategorys", "[{\"byjCode\":\"1001\",\"logoCode\":\"0\",\"categoryTitle\":\"保养件\"}]");
        app().getSharedPreferences("category_type_category", android.content.Context.MODE_PRIVATE).edit()
                .putString("1001", "保养件").commit();
        signIn(seller);
        TabView2Activity hall = openHall();
        // tab2 switches the hall to its second child activity.
        hall.findViewById(R.id.tab2).performClick();
        final PurchaseWithMeListActivity withMe = (PurchaseWithMeListActivity) hall.getLocalActivityManager().getCurrentActivity();
        // Of the two purchases, only the one whose part code begins with 1001 is expected in this
        // list.
        waitTimed("the purchases for my business", () -> shown(withMe.getListView()).size() == 1);
        assertEquals(oil, shown(withMe.getListView()).get(0).groupNo);
        TextView header = (TextView) withMe.getListView().findViewById(R.id.text_stalls_category);
        assertEquals("保养件", header.getText().toString());

        // the header leads to my business categories
        ((android.view.View) header.getParent().getParent()).performClick();
        // Each check takes the next started intent, so the wait ends once a started intent targets
        // MyCategoryActivity with extra_is_purchase_list set.
        waitFor("my categories opened", () -> {
            Intent next = nextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MyCategoryActivity.class.getName())
                    && next.getBooleanExtra("extra_is_purchase_list", false);
        });
    }

    @Test
    public void aSellerQuotesWithOneOfItsProducts() throws Exception {
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        String groupNo = postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        JSONObject seller = newUser("13900000002", "123456", "张三汽配", 2);
        // The product is saved under the same category code as the purchase's part, at price 45,
        // and its id comes back in data.
        long productId = post(seller, "/product/saveProductInfo", "storeID", seller.getJSONObject("store").getString("storeID"),
                "productName", "博世机油滤清器", "price", "45", "stock", "10", "categoryCode", "100100001").getLong("data");
        signIn(seller);
        // The purchase is fetched straight from the server and wrapped in the adapter bean, so the
        // info screen starts without going through the hall.
        JSONObject listed = post(seller, "/purchaseBidGroup/getNewPurchaseGroupList", "type", "1").getJSONArray("data").getJSONObject(0);
        Intent intent = new Intent(app(), PurchaseDetailInfoActivity.class)
                .putExtra("extra_beanUserPurchaseInfo", new NewPurchaseAdapterBean(app(), listed));
        PurchaseDetailInfoActivity info = startActivity(PurchaseDetailInfoActivity.class, intent);
        assertEquals("机油滤清器", ((TextView) info.findViewById(R.id.text_name)).getText().toString());

        info.findViewById(R.id.btn_update).performClick();
        // The quote button opens a popup, and its quote_from_commodity_btn leads to the seller's
        // product list.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.quote_from_commodity_btn).performClick();
        final CommodityListActivity products = follow(CommodityListActivity.class);
        waitTimed("my products", () -> products.getAdapter().getCount() == 1);
        // Tapping the one product sends the quote, and the bid must carry that product's id, its
        // price of 45 and the purchase's groupNo.
        products.getListView().performItemClick(null, 0, 0);
        final HallRoutes quotes = HallRoutes.of(server);
        waitFor("the quote", () -> !quotes.bids.isEmpty());
        JSONObject bid = quotes.bids.values().iterator().next();
        assertEquals(productId, bid.getLong("productID"));
        assertEquals(45, bid.getDouble("price"), 0.001);
        assertEquals(groupNo, bid.getString("groupNo"));
        // After sending, the product list must finish itself.
        waitFor("the list closed", products::isFinishing);
    }

    @Test
    public void aQuoteNeedsAPriceAndAnOpenPurchase() throws Exception {
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        String groupNo = postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        JSONObject seller = newUser("13900000002", "123456", "张三汽配", 2);
        final QuotedPriceActivity quote = openQuote(seller);

        // nothing priced yet: nothing is sent
        quote.findViewById(R.id.button_ok).performClick();
        idleFor(0);
        assertEquals("你还没有报价", ShadowToast.getTextOfLatestToast());
        // Not even a request is made, so the empty quote is stopped in the app.
        assertTrue(requests("/purchaseBidGroup/deployGroupBid").isEmpty());

        // the buyer closes the purchase meanwhile: the priced quote is refused and the screen stays
        post(buyer, "/purchaseBidGroup/updatePurchaseGroupStatus", "groupNo", groupNo, "status", "-1");
        QuotedPriceChooseActivity choose = choosePart(quote);
        ((EditText) choose.findViewById(R.id.edit_how_money)).setText("20");
        choose.findViewById(R.id.button_ok).performClick();
        returnResult(choose, quote);
        quote.findViewById(R.id.button_ok).performClick();
        // The refusal comes as a toast; no bid is stored and the quote screen must still be open.
        waitFor("the refusal", () -> "该采购已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HallRoutes.of(server).bids.isEmpty());
        assertTrue(!quote.isFinishing());
    }

    @Test
    public void aLonePointIsNoPrice() throws Exception {
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        JSONObject seller = newUser("13900000002", "123456", "张三汽配", 2);
        QuotedPriceActivity quote = openQuote(seller);
        QuotedPriceChooseActivity choose = choosePart(quote);

        // a lone decimal point is asked again, and the screen stays
        ((EditText) choose.findViewById(R.id.edit_how_money)).setText(".");
        choose.findViewById(R.id.button_ok).performClick();
        idleFor(0);
        // The check is made in the choose screen itself, before anything is handed back to the
        // quote screen.
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        assertTrue(!choose.isFinishing());
    }

    /** The seller's quote screen for the first listed purchase, with its part loaded. */
    private QuotedPriceActivity openQuote(JSONObject seller) throws Exception {
        // Signing in first makes the list request below run under the seller's account.
        signIn(seller);
        NewPurchaseAdapterBean listed = new NewPurchaseAdapterBean(app(),
                post(seller, "/purchaseBidGroup/getNewPurchaseGroupList", "type", "1").getJSONArray("data").getJSONObject(0));
        final QuotedPriceActivity quote = startActivity(QuotedPriceActivity.class,
                new Intent(app(), QuotedPriceActivity.class).putExtra("extraIsObj", listed));
        final ListView parts = (ListView) quote.findViewById(R.id.mlist_categorys);
        // Two rows for a one-part purchase, one more than its parts, as the hall test sees three
        // for two.
        waitFor("its part", () -> parts.getAdapter().getCount() == 2);
        return quote;
    }

    /** The quality-type screen of the quote's part, with its four types loaded. */
    private QuotedPriceChooseActivity choosePart(QuotedPriceActivity quote) throws Exception {
        ListView parts = (ListView) quote.findViewById(R.id.mlist_categorys);
        // Position 1 is the first part row, the same row the hall test clicks.
        parts.performItemClick(null, 1, 1);
        // Opened for a result, so returnResult can later hand the price back to this quote screen.
        QuotedPriceChooseActivity choose = followForResult(quote, QuotedPriceChooseActivity.class);
        final RecyclerView types = (RecyclerView) choose.findViewById(R.id.mRecyclerView_tag);
        waitFor("quality types", () -> types.getAdapter().getItemCount() == 4);
        return choose;
    }
}
