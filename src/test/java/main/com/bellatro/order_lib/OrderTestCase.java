package main.com.bellatro.order_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.OrderRoutes;
import backend.ShopRoutes;
import main.com.bellatro.order_lib.activity.account.TabOrderBuyer_Activity;
import main.com.bellatro.order_lib.activity.account.TabOrderSeller_Activity;
import main.com.bellatro.order_lib.activity.order.OrderDetailActivity;
import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.bellatro.order_lib.activity.shopping_cart.SelectLogisticsActivity;
import main.com.bellatro.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

/**
 * Orders placed through the app for the order screens: a seller's store (张三汽配) publishes a
 * brake pad at 120.5, a buyer (李四) puts two in the cart from its detail and checks out to an
 * address in Dongcheng with SF Express, either cash on delivery or online (the payment provider
 * leaves it unpaid).
 */
public abstract class OrderTestCase extends AppTestCase {

    protected JSONObject sellerAccount;
    protected JSONObject buyerAccount;
    protected long productId;

    /** The order centre's tab groups keep their count loaders in statics; they belong to this test's screens. */
    @After
    public void forgetCountLoaders() {
        TabOrderBuyer_Activity.orderTabLoader = null;
        TabOrderSeller_Activity.orderTabLoader = null;
    }

    /** The seller with the published product, then the buyer signed in. */
    protected void sellerAndBuyer() throws Exception {
        sellerAccount = newUser("13900000001", "123456", "张三", 1);
        sellerAccount.getJSONObject("store").put("storeTitle", "张三汽配").put("address", "建国路1号").put("areaID", 110105);
        User seller = signIn(sellerAccount);
        final boolean[] done = {false};
        service().requestData(seller.storeID + "", "博世刹车片", "0", "100200001", "0", "BP-01", "120.5", "8", "原厂正品",
                "110105", new ArrayList<String>(), "[]", "[]", new ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        waitTimed("product published", () -> done[0]);
        productId = ShopRoutes.of(server).products.keySet().iterator().next();
        buyerAccount = newUser("13900000002", "123456", "李四", 2);
        User buyer = signIn(buyerAccount);
        // MainActivity opens the signed-in user's cart on start (MainPresenter.initOrderData).
        ShoppingCartStore.setUserId(buyer.userID);
        OrderRoutes.of(server).recepientsOf(buyer.userID).add(new JSONObject().put("recepientID", server.nextId())
                .put("userID", buyer.userID).put("name", "李四").put("mobile", "13900000002").put("areaID", 110101)
                .put("detailAdd", "东四大街8号").put("detail", "东四大街8号"));
    }

    /**
     * The buyer checks the cart out (two brake pads) as the cart screen and the order confirmation
     * do; the order is returned as the server keeps it: waiting for delivery when paid cash on
     * delivery, else waiting for payment.
     */
    protected OrderRoutes.Order placeOrder(boolean cashOnDelivery) throws Exception {
        long buyer = buyerAccount.getLong("userID");
        int before = OrderRoutes.of(server).ordersOfBuyer(buyer).size();
        productInCart();
        OrderConfirmActivity confirm = checkout();
        chooseLogistics(confirm, "顺丰速运");

        if (cashOnDelivery) {
            View store = ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildAt(0);
            store.findViewById(R.id.pay_layout).performClick();
            latestPopup().getContentView().findViewById(R.id.quote_from_commodity_btn).performClick();
            confirm.findViewById(R.id.button_ok).performClick();
            dialog("cash on delivery notice").findViewById(R.id.btn_positive).performClick();
        } else {
            confirm.findViewById(R.id.button_ok).performClick();
            waitTimed("pay popup", () -> latestPopup() != null && latestPopup().isShowing());
            installAlipay();
            latestPopup().getContentView().findViewById(R.id.button_ok).performClick();
        }
        waitTimed("order placed", () -> OrderRoutes.of(server).ordersOfBuyer(buyer).size() > before
                && (cashOnDelivery || !requests("/newOrders/cancelOrderPay").isEmpty()));
        while (nextStartedActivity() != null) {
            // what the checkout opened next is not under test here
        }
        return OrderRoutes.of(server).ordersOfBuyer(buyer).get(before);
    }

    /** The buyer puts two of the product in the cart from its detail, with the pre-buy popup. */
    protected void productInCart() throws Exception {
        Intent intent = new Intent(app(), ProductDetailActivity.class).putExtra("extra_productId", (int) productId)
                .putExtra("is_from", 1);
        final ProductDetailActivity detail = startActivity(ProductDetailActivity.class, intent);
        waitTimed("detail shown", () -> "博世刹车片".equals(text(detail, R.id.commodity_name_tv)));
        detail.findViewById(R.id.button_add_shopping_car).performClick();
        View popup = latestPopup().getContentView();
        ((ViewGroup) popup.findViewById(R.id.num_editer)).getChildAt(2).performClick();
        popup.findViewById(R.id.confirm_btn).performClick();
    }

    protected ShoppingCartListActivity openCart() throws Exception {
        final ShoppingCartListActivity cart = startActivity(ShoppingCartListActivity.class);
        waitTimed("cart loaded", () -> cart.getAdapter().getGroupCount() > 0 && !cart.isLoading());
        return cart;
    }

    protected static View group(ShoppingCartListActivity cart, int group) {
        ExpandableListView list = cart.getListView();
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    /** Ticks the store in the cart and checks out: the confirmation opens with the ticked products. */
    protected OrderConfirmActivity checkout() throws Exception {
        ShoppingCartListActivity cart = openCart();
        group(cart, 0).findViewById(R.id.check_expend).performClick();
        cart.findViewById(R.id.button_ok).performClick();
        final OrderConfirmActivity confirm = startActivity(OrderConfirmActivity.class, started(OrderConfirmActivity.class));
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        waitTimed("address and products", () -> text(confirm, R.id.text_name_tel).contains("李四")
                && ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildCount() > 1
                && !requests("/redPackage/getAvaliableCount").isEmpty());
        return confirm;
    }

    /** Picks the carrier from the logistics list, as the confirmation's logistics row opens it. */
    protected void chooseLogistics(OrderConfirmActivity confirm, final String name) throws Exception {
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

    /** The device has the Alipay client; its payment answers cancelled (the stand-in never pays). */
    protected void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(app().getPackageManager()).installPackage(alipay);
    }

    /**
     * An order placed online and then paid: the provider's notice of the payment, which the payment
     * stand-ins never send, moves it to "wait delivery".
     */
    protected OrderRoutes.Order placePaidOrder() throws Exception {
        OrderRoutes.Order order = placeOrder(false);
        order.status = OrderRoutes.STATUS_WAIT_DELIVERY;
        order.payPending = false;
        return order;
    }

    /** The detail as a row of the order list opens it, for the buyer or the seller. */
    protected OrderDetailActivity openDetail(OrderRoutes.Order order, boolean buyer, final String status) throws Exception {
        Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("order_key", String.valueOf(order.orderID))
                .putExtra("buyer", buyer).putExtra("tab_num", 0);
        final OrderDetailActivity detail = startActivity(OrderDetailActivity.class, intent);
        // the text is posted before the load is marked done; a refresh asked meanwhile would be ignored
        waitTimed("detail " + status, () -> status.equals(text(detail, R.id.because_title)) && !detail.isLoading());
        return detail;
    }

    /** The seller ships the order as the ship screen does (number SF1001, no pictures). */
    protected void shipped(OrderRoutes.Order order) throws Exception {
        signInAsSeller();
        final ImApiResponse[] answer = {null};
        service().requestData(String.valueOf(order.orderID), "SF1001", new ArrayList<String>(), new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, com.bellatro.client.android.service.RequestCallback.ResponseData data) {
                answer[0] = response;
            }
        });
        waitTimed("shipped", () -> answer[0] != null && answer[0].isSuccess());
    }

    protected User signInAsSeller() throws Exception {
        return signIn(sellerAccount);
    }

    protected User signInAsBuyer() throws Exception {
        return signIn(buyerAccount);
    }

    protected Intent waitForStarted(final Class<?> type) throws InterruptedException {
        final Intent[] found = {null};
        waitTimed(type.getSimpleName() + " started", () -> {
            for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The message dialog shown next (not a loading dialog). */
    protected Dialog dialog(String what) throws InterruptedException {
        waitTimed(what, () -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** A photo as the camera screen hands it back (request 200), which the screen's picture grid uploads. */
    protected static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        return bitmap;
    }
}
