/*
 * Covers the buyer's side of the purchase flow. purchaseQuotedAt builds the shared setup. It fills
 * the buyer and seller fields, which tests then sign in with and use for store ids and follow-up
 * posts, so it or an equivalent setup must run before either field is read. Tests go from a push
 * notification to the buyer's purchase list and detail, close a purchase and post it again, and
 * add a quote to the shopping list on the way to order confirmation. The last test buys a product
 * linked to a quote from its detail page.
 */
package com.teldefen.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.MessageCentreService;
import com.teldefen.R;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.app.release.MyPurchase_All_Activity;
import com.teldefen.app.release.ReleaseDemandNewActivity;
import com.teldefen.receiver.MyJPushReceiver;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.CommonDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import backend.PurchaseRoutes;
import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;

/** A buyer's purchases: the list, a purchase with its quotes, closing and posting again, buying quotes. */
public class MyPurchaseTest extends HallTestCase {

    /**
     * Set by purchaseQuotedAt or at the start of a test; null until then.
     */
    private JSONObject buyer;
    private JSONObject seller;

    /**
     * Posts a one-part purchase as the buyer, quotes that part as the seller at the given price
     * with bidType 1 and no product, and answers the purchase's group number.
     */
    private String purchaseQuotedAt(double price) throws Exception {
        buyer = newUser("13900000001", "123456", "李四", 1);
        String groupNo = postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        seller = newUser("13900000002", "123456", "张三汽配", 2);
        long part = post(seller, "/purchaseBidGroup/getBidInfoDetail", "groupNo", groupNo).getJSONObject("data")
                .getJSONArray("userPurchaseTypeList").getJSONObject(0).getLong("userPurchaseId");
        // The quote goes in userBidStr as a JSON array string, one entry per quoted part.
        post(seller, "/purchaseBidGroup/deployGroupBid", "groupNo", groupNo, "userBidStr", new JSONArray().put(new JSONObject()
                .put("userPurchaseId", part).put("price", price).put("bidType", 1).put("supplyType", 0)).toString());
        return groupNo;
    }

    private PurchaseDetail_ForMyPurchase_Activity openDetail(String groupNo) {
        Intent intent = new Intent(app(), PurchaseDetail_ForMyPurchase_Activity.class)
                .putExtra(PurchaseDetail_ForMyPurchase_Activity.EXTRA_PURCHASE_ID, groupNo);
        return startActivity(PurchaseDetail_ForMyPurchase_Activity.class, intent);
    }

    @Test
    public void myPurchasesOpenTheirDetailThenCloseAndPostAgain() throws Exception {
        String groupNo = purchaseQuotedAt(35.5);
        signIn(buyer);
        // the push of a new quote is notified; its notification opens my purchases
        Robolectric.buildService(MessageCentreService.class).create().startCommand(0, 1);
        app().sendBroadcast(new Intent(MyJPushReceiver.ACTION_MESSAGE_RECEIVED)
                .putExtra(MyJPushReceiver.EXTRA_MESSAGE, "{\"msgType\":0,\"msgContent\":\"您的采购有新报价\"}"));
        idleFor(0);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the notification's PendingIntent to the Intent it would start; that Intent is
        // then launched directly, as a tap on the notification would.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MyPurchase_All_Activity.class.getName(), tapped.getComponent().getClassName());
        final MyPurchase_All_Activity mine = startActivity(MyPurchase_All_Activity.class, tapped);
        waitTimed("my purchase", () -> shown(mine.getListView()).size() == 1);
        View row = row(mine.getListView(), 0);
        assertEquals("机油滤清器", ((TextView) row.findViewById(R.id.txt_category)).getText().toString());
        // One seller quoted, so the row reports one quoting party.
        assertEquals("1家报价", ((TextView) row.findViewById(R.id.txt_purchase_number)).getText().toString());
        clickItem(mine.getListView(), shown(mine.getListView()).get(0));
        final PurchaseDetail_ForMyPurchase_Activity detail = follow(PurchaseDetail_ForMyPurchase_Activity.class);
        waitTimed("its quotes", () -> detail.getAdapter().getCount() == 2);

        // changing it closes it first: the hall no longer lists it
        detail.getListView().findViewById(R.id.button2).performClick();
        // Taken from the server's groups map before the wait; its status is only read once the
        // editor has started.
        final JSONObject group = PurchaseRoutes.of(server).groups.get(groupNo);
        final Intent[] edit = new Intent[1];
        // Polls until a started activity appears; the one-element array carries the Intent out of
        // the lambda, which cannot assign a local variable.
        waitTimed("the release editor", () -> (edit[0] = nextStartedActivity()) != null);
        assertEquals(ReleaseDemandNewActivity.class.getName(), edit[0].getComponent().getClassName());
        assertEquals(-1, group.optInt("status"));
        // The seller's hall query of type 1 returns nothing while the only purchase is closed; the
        // same query returns 1 after the repost below.
        assertEquals(0, post(seller, "/purchaseBidGroup/getNewPurchaseGroupList", "type", "1").getJSONArray("data").length());

        // a closed purchase is posted again as a new one
        final PurchaseDetail_ForMyPurchase_Activity closed = openDetail(groupNo);
        // The btn_release_again view being shown marks the closed purchase's detail as loaded; the
        // click then goes to btn_releases.
        waitTimed("post again offered", () -> closed.getListView().findViewById(R.id.btn_release_again).isShown());
        closed.getListView().findViewById(R.id.btn_releases).performClick();
        ReleaseDemandNewActivity form = follow(ReleaseDemandNewActivity.class);
        form.findViewById(R.id.btn_release).performClick();
        final PurchaseRoutes purchases = PurchaseRoutes.of(server);
        // Posting again adds a second group for the buyer instead of reopening the first, so index
        // 1 below is the new one, open with status 0 and the same category.
        waitFor("posted again", () -> purchases.groupsOf(buyer.optLong("userID")).size() == 2);
        JSONObject again = purchases.groupsOf(buyer.getLong("userID")).get(1);
        assertEquals(0, again.getInt("status"));
        assertEquals("机油滤清器", again.getJSONArray("productCategoryList").getJSONObject(0).getString("categoryName"));
        assertEquals(1, post(seller, "/purchaseBidGroup/getNewPurchaseGroupList", "type", "1").getJSONArray("data").length());
    }

    @Test
    public void chosenQuotesGoThroughTheShoppingListToOrderConfirmation() throws Exception {
        String groupNo = purchaseQuotedAt(35.5);
        signIn(buyer);
        final PurchaseDetail_ForMyPurchase_Activity detail = openDetail(groupNo);
        waitTimed("its quotes", () -> detail.getAdapter().getCount() == 2);
        // The quote's row is at list position 2; its img_up adds the quote to the shopping list.
        row(detail.getListView(), 2).findViewById(R.id.img_up).performClick();
        idleFor(0);
        // the supplier hasn't signed with the platform: the buyer confirms
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButton(1).performClick();
        idleFor(0);
        // After the confirmation, the shopping list holds one item.
        assertEquals("1", ((TextView) detail.findViewById(R.id.txt_shop_number)).getText().toString());

        detail.findViewById(R.id.layout_to_shop).performClick();
        ShopTempListActivity list = followForResult(detail, ShopTempListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.mRecyclerView);
        // The RecyclerView is measured and laid out by hand at 480x800 so that its first row view
        // exists and can be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).findViewById(R.id.img_up).performClick();
        idleFor(0);
        assertEquals("2", ((TextView) list.findViewById(R.id.txt_shop_number)).getText().toString());
        // Raising the quantity to 2 at 35.5 each gives a total of 71, shown with two decimals as
        // "71.00".
        assertEquals("71.00", ((TextView) list.findViewById(R.id.txt_count_money)).getText().toString());

        list.findViewById(R.id.btn_submit).performClick();
        Intent confirm = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Order confirmation receives products grouped by store id, so the seller's store id
        // selects the list holding the quoted product; the cast is unchecked.
        HashMap<Long, List<ShoppingCartProductBean>> products = (HashMap<Long, List<ShoppingCartProductBean>>) confirm.getSerializableExtra("extra_hashMapStoreProduct");
        ShoppingCartProductBean product = products.get(seller.getJSONObject("store").getLong("storeID")).get(0);
        assertEquals(2, product.orderQuantity);
        assertEquals(35.5, product.productPrice, 0.001);
        assertEquals(1, product.isSellSign); // the seller's store takes cash on delivery
    }

    @Test
    public void aQuotedProductIsBoughtFromItsDetail() throws Exception {
        buyer = newUser("13900000001", "123456", "李四", 1);
        String groupNo = postPurchase(buyer, 110108, "M010101", "2018款 奥迪A4L 40 TFSI 时尚型", "100100001", "机油滤清器");
        seller = newUser("13900000002", "123456", "张三汽配", 2);
        // A real product of the seller's store is saved first, and its id is passed to deployBid
        // so the quote links to that product.
        long productId = post(seller, "/product/saveProductInfo", "storeID", seller.getJSONObject("store").getString("storeID"),
                "productName", "博世机油滤清器", "price", "45", "stock", "10", "categoryCode", "100100001").getLong("data");
        long part = post(seller, "/purchaseBidGroup/getBidInfoDetail", "groupNo", groupNo).getJSONObject("data")
                .getJSONArray("userPurchaseTypeList").getJSONObject(0).getLong("userPurchaseId");
        post(seller, "/purchaseBid/deployBid", "userPurchaseId", String.valueOf(part), "price", "45", "bidDesc", "",
                "productID", String.valueOf(productId));
        signIn(buyer);
        final PurchaseDetail_ForMyPurchase_Activity detail = openDetail(groupNo);
        waitTimed("its quotes", () -> detail.getAdapter().getCount() == 2);
        // The quote is adapter item 1 but list position 2, the position used for the click below
        // and for row() in the shopping-list test.
        NewBidUserAdapterBean quote = (NewBidUserAdapterBean) detail.getAdapter().getItem(1);
        assertEquals("博世机油滤清器", quote.product.getProductName());
        detail.getListView().performItemClick(null, 2, 2);

        final ProductDetailActivity product = follow(ProductDetailActivity.class);
        // A click listener on pre_buy_btn is taken as the sign that the product has loaded.
        waitTimed("the product", () -> product.findViewById(R.id.pre_buy_btn).hasOnClickListeners());
        product.findViewById(R.id.pre_buy_btn).performClick();
        // The buy sheet is a PopupWindow, found as the latest popup the application shadow
        // recorded.
        PopupWindow buy = shadowOf(app()).getLatestPopupWindow();
        assertEquals("博世机油滤清器", ((TextView) buy.getContentView().findViewById(R.id.commodity_name_tv)).getText().toString());
        buy.getContentView().findViewById(R.id.confirm_btn).performClick();
        Intent confirm = nextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        HashMap<Long, List<ShoppingCartProductBean>> products = (HashMap<Long, List<ShoppingCartProductBean>>) confirm.getSerializableExtra("extra_hashMapStoreProduct");
        assertEquals(productId, products.values().iterator().next().get(0).productId);
        // Confirming in the sheet both starts order confirmation and dismisses the popup.
        assertTrue(!buy.isShowing());
    }
}
