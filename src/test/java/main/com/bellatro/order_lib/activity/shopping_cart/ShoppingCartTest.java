package main.com.bellatro.order_lib.activity.shopping_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.app.me.UseRedEnvelopesListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.MeRoutes;
import backend.OrderRoutes;
import backend.ShopRoutes;
import main.com.bellatro.order_lib.activity.account.TabParentOrderList_Activity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

/**
 * The cart, and checkout from it: order confirmation with address, logistics, pay type and product
 * check, then cash on delivery or an online payment that the provider leaves unpaid.
 */
public class ShoppingCartTest extends AppTestCase {

    private JSONObject sellerAccount;
    private long productId;
    private User buyer;

    /** A seller whose store (in Chaoyang) published a brake pad at 120.5, and a buyer signed in. */
    private void sellerAndBuyer() throws Exception {
        sellerAccount = newUser("13900000001", "123456", "张三", 1);
        sellerAccount.getJSONObject("store").put("storeTitle", "张三汽配").put("address", "建国路1号").put("areaID", 110105);
        User seller = signIn(sellerAccount);
        final boolean[] done = {false};
        service().addProduct(seller.storeID + "", "博世刹车片", "0", "100200001", "0", "BP-01", "120.5", "8", "原厂正品",
                "110105", new ArrayList<String>(), "[]", "[]", new ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        waitTimed("product published", () -> done[0]);
        productId = ShopRoutes.of(server).products.keySet().iterator().next();
        buyer = signIn(newUser("13900000002", "123456", "李四", 2));
        // MainActivity opens the signed-in user's cart on start (MainPresenter.initOrderData).
        ShoppingCartStore.setUserId(buyer.userID);
    }

    /**
     * What the pre-buy popup puts in the cart for this product (count 2), flagged as the product
     * details of a store taking cash on delivery are.
     */
    private void productInCart(int cashOnDelivery) {
        ShoppingCartStore.save(new ShoppingCartProductBean(sellerAccount.optJSONObject("store").optLong("storeID"), "张三汽配",
                productId, 0, "", "博世刹车片", 120.5, "件", 2, 0, 1, cashOnDelivery));
    }

    /** A receipt address of the buyer in Dongcheng, kept on the server. */
    private void buyerAddress() throws Exception {
        OrderRoutes.of(server).recepientsOf(buyer.userID).add(new JSONObject().put("recepientID", server.nextId())
                .put("userID", buyer.userID).put("name", "李四").put("mobile", "13900000002").put("areaID", 110101)
                .put("detailAdd", "东四大街8号").put("detail", "东四大街8号"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The next activity of this type that the app started, skipping others. */
    private Intent started(Class<?> type) {
        for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private Intent waitForStarted(final Class<?> type) throws InterruptedException {
        final Intent[] found = {null};
        waitTimed(type.getSimpleName() + " started", () -> (found[0] = started(type)) != null);
        return found[0];
    }

    private ShoppingCartListActivity openCart() throws Exception {
        final ShoppingCartListActivity cart = startActivity(ShoppingCartListActivity.class);
        waitTimed("cart loaded", () -> cart.getAdapter().getGroupCount() > 0 && !cart.isLoading());
        return cart;
    }

    /** A row of the cart list, bound as the list binds it. */
    private static View child(ShoppingCartListActivity cart, int group, int child) {
        ExpandableListView list = cart.getListView();
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** The product row that the list shows (laid out in the list, as a finger would press it). */
    private static View shownRow(ShoppingCartListActivity cart) {
        ExpandableListView list = cart.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.text_product_name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no product row shown");
    }

    private static View group(ShoppingCartListActivity cart, int group) {
        ExpandableListView list = cart.getListView();
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    /** Ticks the store in the cart and checks out: the confirmation opens with the ticked products. */
    private OrderConfirmActivity checkout() throws Exception {
        ShoppingCartListActivity cart = openCart();
        group(cart, 0).findViewById(R.id.check_expend).performClick();
        cart.findViewById(R.id.button_ok).performClick();
        Intent intent = started(OrderConfirmActivity.class);
        assertNotNull(intent);
        final OrderConfirmActivity confirm = startActivity(OrderConfirmActivity.class, intent);
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        waitTimed("address and products", () -> text(confirm, R.id.text_name_tel).contains("李四")
                && ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildCount() > 1
                && !requests("/redPackage/getAvaliableCount").isEmpty());
        return confirm;
    }

    /** Picks the carrier from the logistics list, as the confirmation's logistics row opens it. */
    private void chooseLogistics(OrderConfirmActivity confirm, final String name) throws Exception {
        confirm.findViewById(R.id.logistic_cell_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(SelectLogisticsActivity.class.getName(), request.intent.getComponent().getClassName());
        final SelectLogisticsActivity select = startActivity(SelectLogisticsActivity.class, request.intent);
        final ListView list = select.getListView();
        waitTimed("logistics", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.tv_name))) {
                list.performItemClick(row, i, i);
                break;
            }
        }
        assertTrue(select.isFinishing());
        shadowOf(confirm).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(name, text(confirm, R.id.txt_logistic));
    }

    /** Picks the buyer's one usable envelope from the list that the confirmation's red envelope row opens. */
    private void chooseRedEnvelope(OrderConfirmActivity confirm) throws Exception {
        confirm.findViewById(R.id.red_cell_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(UseRedEnvelopesListActivity.class.getName(), request.intent.getComponent().getClassName());
        final UseRedEnvelopesListActivity use = startActivity(UseRedEnvelopesListActivity.class, request.intent);
        ListView list = use.getListView();
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitTimed("envelopes", () -> rows.getCount() > 0);
        rows.getView(0, null, list).findViewById(R.id.item_root_view).performClick();
        assertTrue(use.isFinishing());
        shadowOf(confirm).receiveResult(request.intent, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
    }

    /** The message dialog the screen shows next (not its loading dialog). */
    private Dialog commonDialog(String what) throws InterruptedException {
        waitTimed(what, () -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    @Test
    public void productAddedToTheCartIsCountedChangedAndRemoved() throws Exception {
        sellerAndBuyer();
        Intent intent = new Intent(app(), ProductDetailActivity.class).putExtra("extra_productId", (int) productId)
                .putExtra("is_from", 1);
        final ProductDetailActivity detail = startActivity(ProductDetailActivity.class, intent);
        waitTimed("detail shown", () -> "博世刹车片".equals(text(detail, R.id.commodity_name_tv)));

        detail.findViewById(R.id.button_add_shopping_car).performClick();
        latestPopup().getContentView().findViewById(R.id.confirm_btn).performClick();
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
        row.findViewById(R.id.button_reduce_quantity).performClick();
        assertEquals("商品数量不能少于1件", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShoppingCartStore.loadAll().get(0).orderQuantity);

        shownRow(cart).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(0, ShoppingCartStore.count());
        assertEquals(0, cart.getAdapter().getGroupCount());
    }

    @Test
    public void cartBecomesACashOnDeliveryOrder() throws Exception {
        sellerAndBuyer();
        productInCart(1);
        buyerAddress();
        OrderConfirmActivity confirm = checkout();
        chooseLogistics(confirm, "顺丰速运");

        View store = ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildAt(0);
        assertEquals(View.VISIBLE, store.findViewById(R.id.iv_arrow_right).getVisibility());
        store.findViewById(R.id.pay_layout).performClick();
        latestPopup().getContentView().findViewById(R.id.quote_from_commodity_btn).performClick();
        assertEquals("货到付款", text(store, R.id.txt_pay));
        confirm.findViewById(R.id.button_ok).performClick();
        commonDialog("cash on delivery notice").findViewById(R.id.btn_positive).performClick();

        Intent success = waitForStarted(OrderSubmitSuccessActivity.class);
        OrderRoutes.Order order = OrderRoutes.of(server).ordersOfBuyer(buyer.userID).get(0);
        assertEquals(OrderRoutes.STATUS_WAIT_DELIVERY, order.status);
        assertEquals(OrderRoutes.PAY_CASH_ON_DELIVERY, order.payType);
        assertEquals(241.0, order.actualPayment, 0.001);
        assertEquals("顺丰速运", order.logisticName);
        assertEquals("东四大街8号", order.recepient.getString("detailAdd"));
        assertEquals(sellerAccount.getLong("userID"), order.sellerID);
        assertEquals(0, ShoppingCartStore.count());
        assertTrue(confirm.isFinishing());

        OrderSubmitSuccessActivity done = startActivity(OrderSubmitSuccessActivity.class, success);
        assertEquals("订单编号:  " + order.orderCode, text(done, R.id.text_order_id));
    }

    @Test
    public void onlinePaymentWithARedEnvelopeLeftUnpaidKeepsTheOrderWaitingForPayment() throws Exception {
        sellerAndBuyer();
        productInCart(0);
        buyerAddress();
        JSONObject envelope = MeRoutes.of(server).giveEnvelope(buyer.userID, 1, null);
        final OrderConfirmActivity confirm = checkout();
        View store = ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildAt(0);
        assertEquals(View.INVISIBLE, store.findViewById(R.id.iv_arrow_right).getVisibility());
        waitTimed("usable envelopes", () -> "1个红包可用".equals(text(confirm, R.id.red_number)));
        chooseRedEnvelope(confirm);
        assertEquals("￥231", text(confirm, R.id.text_total_bottom));
        chooseLogistics(confirm, "中通快递");
        confirm.findViewById(R.id.button_ok).performClick();
        waitTimed("pay popup", () -> latestPopup() != null && latestPopup().isShowing());

        // The device has the Alipay client; its payment answers cancelled (the stand-in never pays).
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(app().getPackageManager()).installPackage(alipay);
        latestPopup().getContentView().findViewById(R.id.button_ok).performClick();

        waitTimed("payment cancelled", () -> !requests("/newOrders/cancelOrderPay").isEmpty());
        OrderRoutes.Order order = OrderRoutes.of(server).ordersOfBuyer(buyer.userID).get(0);
        assertEquals(OrderRoutes.STATUS_WAIT_PAY, order.status);
        assertEquals(1, order.payType);
        assertEquals(envelope.getLong("redPackageID"), order.redPackageID);
        assertEquals(231.0, order.actualPayment, 0.001);
        assertEquals(2, envelope.getInt("status"));
        assertEquals(1, order.payCancels);
        assertTrue(requests("/newOrders/cancelOrderPay").get(0).contains("orderIDArr=" + order.orderID));
        assertTrue(ShadowToast.showedToast("取消支付"));
        assertNotNull(started(TabParentOrderList_Activity.class));
        assertEquals(0, ShoppingCartStore.count());
    }

    @Test
    public void confirmationRefusesAMissingCarrierAndClosesWhenThePriceChanged() throws Exception {
        sellerAndBuyer();
        productInCart(1);
        buyerAddress();
        server.users.get(buyer.userID).put("isHdfk", 0);
        final OrderConfirmActivity confirm = checkout();
        View store = ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildAt(0);
        // Cash on delivery is closed to this account, so the store offers online payment only.
        assertEquals(View.INVISIBLE, store.findViewById(R.id.iv_arrow_right).getVisibility());

        confirm.findViewById(R.id.button_ok).performClick();
        assertEquals("请选择物流", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("/newOrders/vaildBidInfo").isEmpty());

        chooseLogistics(confirm, "顺丰速运");
        ShopRoutes.of(server).products.get(productId).put("price", 99.0);
        confirm.findViewById(R.id.button_ok).performClick();
        Dialog dialog = commonDialog("price notice");
        assertEquals("商品价格已更新", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(50, shadowOf(confirm).getResultCode());
        assertFalse(requests("/newOrders/submitAndPayOrder").size() > 0);
        assertTrue(OrderRoutes.of(server).orders.isEmpty());
    }
}
