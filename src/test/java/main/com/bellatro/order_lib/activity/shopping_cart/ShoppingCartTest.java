/*
 * Drives the cart from a product's detail page and then checkout from the cart, as the seeded
 * buyer, against the test server and the local cart store. Helpers bind cart rows, find a row laid
 * out in the list, and carry a red envelope choice back to the confirmation screen as an activity
 * result. Each checkout test fills the cart and opens confirmation, then either submits or is
 * stopped. It then checks the order the server holds, the cart store and which screen opens next.
 */
package main.com.bellatro.order_lib.activity.shopping_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.me.UseRedEnvelopesListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.MeRoutes;
import backend.OrderRoutes;
import backend.ShopRoutes;
import main.com.bellatro.order_lib.OrderTestCase;
import main.com.bellatro.order_lib.activity.account.TabParentOrderList_Activity;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

/**
 * The cart, and checkout from it: order confirmation with address, logistics, pay type and product
 * check, then cash on delivery or an online payment that the provider leaves unpaid.
 */
public class ShoppingCartTest extends OrderTestCase {

    /** A row of the cart list, bound as the list binds it. */
    private static View child(ShoppingCartListActivity cart, int group, int child) {
        ExpandableListView list = cart.getListView();
        // Binds a fresh child view through the adapter with no view to reuse, so the result is not
        // a row laid out in the list.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** The product row that the list shows (laid out in the list, as a finger would press it). */
    private static View shownRow(ShoppingCartListActivity cart) {
        ExpandableListView list = cart.getListView();
        // Searches only rows laid out on screen and returns the first one that holds a product
        // name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.text_product_name) != null) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no product row is laid out.
        throw new AssertionError("no product row shown");
    }

    /** Picks the buyer's one usable envelope from the list that the confirmation's red envelope row opens. */
    private void chooseRedEnvelope(OrderConfirmActivity confirm) throws Exception {
        confirm.findViewById(R.id.red_cell_layout).performClick();
        // The row starts the envelope list for a result, which the helper then plays through by
        // hand.
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(UseRedEnvelopesListActivity.class.getName(), request.intent.getComponent().getClassName());
        final UseRedEnvelopesListActivity use = startActivity(UseRedEnvelopesListActivity.class, request.intent);
        ListView list = use.getListView();
        // The list has header views, so rows are taken from the wrapped adapter, where position 0
        // is the first envelope.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitTimed("envelopes", () -> rows.getCount() > 0);
        rows.getView(0, null, list).findViewById(R.id.item_root_view).performClick();
        // Picking an envelope sets a result and finishes the list at once.
        assertTrue(use.isFinishing());
        // The result is delivered back to the confirmation screen explicitly, with the list's
        // result code and intent.
        shadowOf(confirm).receiveResult(request.intent, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
    }

    @Test
    public void productAddedToTheCartIsCountedChangedAndRemoved() throws Exception {
        sellerAndBuyer();
        // The product id goes as an int extra, so the long id is narrowed.
        Intent intent = new Intent(app(), ProductDetailActivity.class).putExtra("extra_productId", (int) productId)
                .putExtra("is_from", 1);
        final ProductDetailActivity detail = startActivity(ProductDetailActivity.class, intent);
        waitTimed("detail shown", () -> "博世刹车片".equals(text(detail, R.id.commodity_name_tv)));

        detail.findViewById(R.id.button_add_shopping_car).performClick();
        latestPopup().getContentView().findViewById(R.id.confirm_btn).performClick();
        // The popup's confirm adds the product to the local cart store straight away.
        assertEquals(1, ShoppingCartStore.count());
        // The badge counts the cart once the add-to-cart animation has landed.
        waitTimed("cart badge", () -> "1".equals(text(detail, R.id.text_shopping_cart_number)));
        detail.findViewById(R.id.img_shopping_cart).performClick();
        assertNotNull(started(ShoppingCartListActivity.class));

        ShoppingCartListActivity cart = openCart();
        assertEquals("张三汽配", text(group(cart, 0), R.id.groupName));
        View row = child(cart, 0, 0);
        assertEquals("博世刹车片", text(row, R.id.text_product_name));
        row.findViewById(R.id.check_expend_child).performClick();
        row.findViewById(R.id.button_add_quantity).performClick();
        assertEquals("￥241", text(cart, R.id.text_total));
        row.findViewById(R.id.button_reduce_quantity).performClick();
        // Reducing twice from the raised count reaches the minimum of one. The second press is
        // refused with a toast, and the store keeps quantity 1.
        row.findViewById(R.id.button_reduce_quantity).performClick();
        assertEquals("商品数量不能少于1件", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShoppingCartStore.loadAll().get(0).orderQuantity);

        shownRow(cart).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(0, ShoppingCartStore.count());
        // Deleting the only product removes its store group as well, leaving the adapter with no
        // groups.
        assertEquals(0, cart.getAdapter().getGroupCount());
    }

    @Test
    public void cartBecomesACashOnDeliveryOrder() throws Exception {
        sellerAndBuyer();
        productInCart();
        OrderConfirmActivity confirm = checkout();
        chooseLogistics(confirm, "顺丰速运");

        // The first child of the store section is the one store's block.
        View store = ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildAt(0);
        // A visible arrow means the store's pay type can be changed, which the next click does.
        assertEquals(View.VISIBLE, store.findViewById(R.id.iv_arrow_right).getVisibility());
        store.findViewById(R.id.pay_layout).performClick();
        latestPopup().getContentView().findViewById(R.id.quote_from_commodity_btn).performClick();
        assertEquals("货到付款", text(store, R.id.txt_pay));
        confirm.findViewById(R.id.button_ok).performClick();
        // Cash on delivery needs one more confirmation in a dialog before the order is submitted.
        dialog("cash on delivery notice").findViewById(R.id.btn_positive).performClick();

        Intent success = waitForStarted(OrderSubmitSuccessActivity.class);
        // The buyer's first order on the server is the one just placed.
        OrderRoutes.Order order = OrderRoutes.of(server).ordersOfBuyer(buyerAccount.getLong("userID")).get(0);
        assertEquals(OrderRoutes.STATUS_WAIT_DELIVERY, order.status);
        assertEquals(OrderRoutes.PAY_CASH_ON_DELIVERY, order.payType);
        // With no envelope, the order pays the full 241.
        assertEquals(241.0, order.actualPayment, 0.001);
        assertEquals("顺丰速运", order.logisticName);
        assertEquals("东四大街8号", order.recepient.getString("detailAdd"));
        assertEquals(sellerAccount.getLong("userID"), order.sellerID);
        // A submitted order empties the cart and closes the confirmation.
        assertEquals(0, ShoppingCartStore.count());
        assertTrue(confirm.isFinishing());

        OrderSubmitSuccessActivity done = startActivity(OrderSubmitSuccessActivity.class, success);
        // The success screen shows the server's order code after a fixed label.
        assertEquals("订单编号:  " + order.orderCode, text(done, R.id.text_order_id));
    }

    @Test
    public void unionPayWithARedEnvelopeLeftUnpaidKeepsTheOrderWaitingForPayment() throws Exception {
        sellerAndBuyer();
        productInCart();
        // Gives the buyer one envelope. Its JSON is the record whose status is checked later.
        JSONObject envelope = MeRoutes.of(server).giveEnvelope(buyerAccount.getLong("userID"), 1, null);
        final OrderConfirmActivity confirm = checkout();
        // The envelope row's count fills in asynchronously, so it is awaited before picking.
        waitTimed("usable envelopes", () -> "1个红包可用".equals(text(confirm, R.id.red_number)));
        chooseRedEnvelope(confirm);
        // The envelope takes the total from 241 to 231, a reduction of 10.
        assertEquals("￥231", text(confirm, R.id.text_total_bottom));
        chooseLogistics(confirm, "中通快递");
        confirm.findViewById(R.id.button_ok).performClick();
        // Submitting an online payment opens a pay popup instead of a dialog.
        waitTimed("pay popup", () -> latestPopup() != null && latestPopup().isShowing());

        // UnionPay: the plug-in answers unpaid
        latestPopup().getContentView().findViewById(R.id.image_pay_yinlian).performClick();
        latestPopup().getContentView().findViewById(R.id.button_ok).performClick();

        // The unpaid answer makes the app ask the server to cancel the payment, and the test waits
        // for that request.
        waitTimed("payment cancelled", () -> !requests("/newOrders/cancelOrderPay").isEmpty());
        OrderRoutes.Order order = OrderRoutes.of(server).ordersOfBuyer(buyerAccount.getLong("userID")).get(0);
        assertEquals(OrderRoutes.STATUS_WAIT_PAY, order.status);
        // The order records pay type 3, the option picked in the popup.
        assertEquals(3, order.payType);
        assertEquals(envelope.getLong("redPackageID"), order.redPackageID);
        assertEquals(231.0, order.actualPayment, 0.001);
        // The unpaid order keeps the envelope, with status 2, and keeps the reduced price.
        assertEquals(2, envelope.getInt("status"));
        assertEquals(1, order.payCancels);
        // The cancel request names the order in its orderIDArr field.
        assertTrue(requests("/newOrders/cancelOrderPay").get(0).contains("orderIDArr=" + order.orderID));
        assertTrue(ShadowToast.showedToast("取消支付"));
        assertNotNull(started(TabParentOrderList_Activity.class));
        // The cart is emptied and the order list opens even though the payment did not go through.
        assertEquals(0, ShoppingCartStore.count());
    }

    @Test
    public void confirmationRefusesAMissingCarrierAndClosesWhenThePriceChanged() throws Exception {
        sellerAndBuyer();
        productInCart();
        // Sets isHdfk to 0 on the buyer's server record before checkout.
        server.users.get(buyerAccount.getLong("userID")).put("isHdfk", 0);
        final OrderConfirmActivity confirm = checkout();
        View store = ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildAt(0);
        // Cash on delivery is closed to this account, so the store offers online payment only.
        assertEquals(View.INVISIBLE, store.findViewById(R.id.iv_arrow_right).getVisibility());

        confirm.findViewById(R.id.button_ok).performClick();
        assertEquals("请选择物流", ShadowToast.getTextOfLatestToast());
        // The missing carrier is caught before any validation request is sent.
        assertTrue(requests("/newOrders/vaildBidInfo").isEmpty());

        chooseLogistics(confirm, "顺丰速运");
        // Changes the product's price on the server after the cart was filled, so validation sees
        // a different price.
        ShopRoutes.of(server).products.get(productId).put("price", 99.0);
        confirm.findViewById(R.id.button_ok).performClick();
        Dialog dialog = dialog("price notice");
        assertEquals("商品价格已更新", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(confirm.isFinishing());
        // After the price notice, the confirmation finishes with result code 50.
        assertEquals(50, shadowOf(confirm).getResultCode());
        assertFalse(requests("/newOrders/submitAndPayOrder").size() > 0);
        // No submit request went out, and the server holds no order.
        assertTrue(OrderRoutes.of(server).orders.isEmpty());
    }
}
