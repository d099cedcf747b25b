package main.com.bellatro.order_lib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.OrderRoutes;
import backend.ShopRoutes;
import main.com.bellatro.order_lib.activity.account.TabOrderBuyer_Activity;
import main.com.bellatro.order_lib.activity.account.TabOrderSeller_Activity;
import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.bellatro.order_lib.activity.shopping_cart.SelectLogisticsActivity;
import main.com.bellatro.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

/**
 * Orders placed through the app for the order screens: a seller's store (张三汽配) publishes a
 * brake pad at 120.5, a buyer (李四) puts two in the cart and checks out to an address in Dongcheng
 * with SF Express, either cash on delivery or online (the payment provider leaves it unpaid).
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
        service().addProduct(seller.storeID + "", "博世刹车片", "0", "100200001", "0", "BP-01", "120.5", "8", "原厂正品",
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
        ShoppingCartStore.save(new ShoppingCartProductBean(sellerAccount.optJSONObject("store").optLong("storeID"), "张三汽配",
                productId, 0, "", "博世刹车片", 120.5, "件", 2, 0, 1, cashOnDelivery ? 1 : 0));
        // the cart's pull-to-refresh frame runs with the clock: no time passes while the cart is open
        ActivityController<ShoppingCartListActivity> controller = Robolectric.buildActivity(ShoppingCartListActivity.class,
                new Intent(app(), ShoppingCartListActivity.class)).setup();
        final ShoppingCartListActivity cart = controller.get();
        waitFor("cart loaded", () -> cart.getAdapter().getGroupCount() > 0 && !cart.isLoading());
        ExpandableListView groups = cart.getListView();
        groups.getExpandableListAdapter().getGroupView(0, true, null, groups).findViewById(R.id.check_expend).performClick();
        cart.findViewById(R.id.button_ok).performClick();
        Intent checkout = started(OrderConfirmActivity.class);
        controller.pause().stop().destroy();
        final OrderConfirmActivity confirm = startActivity(OrderConfirmActivity.class, checkout);
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        waitTimed("address and products", () -> text(confirm, R.id.text_name_tel).contains("李四")
                && ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildCount() > 1
                && !requests("/redPackage/getAvaliableCount").isEmpty());

        confirm.findViewById(R.id.logistic_cell_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        SelectLogisticsActivity select = startActivity(SelectLogisticsActivity.class, request.intent);
        final ListView logistics = select.getListView();
        waitTimed("logistics", () -> logistics.getAdapter() != null && logistics.getAdapter().getCount() > 1);
        for (int i = 0; i < logistics.getAdapter().getCount(); i++) {
            View row = logistics.getAdapter().getView(i, null, logistics);
            if ("顺丰速运".equals(text(row, R.id.tv_name))) {
                logistics.performItemClick(row, i, i);
                break;
            }
        }
        shadowOf(confirm).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        if (cashOnDelivery) {
            View store = ((ViewGroup) confirm.findViewById(R.id.view_store_product)).getChildAt(0);
            store.findViewById(R.id.pay_layout).performClick();
            latestPopup().getContentView().findViewById(R.id.quote_from_commodity_btn).performClick();
            confirm.findViewById(R.id.button_ok).performClick();
            dialog("cash on delivery notice").findViewById(R.id.btn_positive).performClick();
        } else {
            confirm.findViewById(R.id.button_ok).performClick();
            waitTimed("pay popup", () -> latestPopup() != null && latestPopup().isShowing());
            // the Alipay client is on the device; its payment answers cancelled
            PackageInfo alipay = new PackageInfo();
            alipay.packageName = "com.eg.android.AlipayGphone";
            alipay.applicationInfo = new ApplicationInfo();
            alipay.applicationInfo.packageName = alipay.packageName;
            shadowOf(app().getPackageManager()).installPackage(alipay);
            latestPopup().getContentView().findViewById(R.id.button_ok).performClick();
        }
        waitTimed("order placed", () -> OrderRoutes.of(server).ordersOfBuyer(buyer).size() > before
                && (cashOnDelivery || !requests("/newOrders/cancelOrderPay").isEmpty()));
        while (nextStartedActivity() != null) {
            // what the checkout opened next is not under test here
        }
        return OrderRoutes.of(server).ordersOfBuyer(buyer).get(before);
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

    protected User signInAsSeller() throws Exception {
        return signIn(sellerAccount);
    }

    protected User signInAsBuyer() throws Exception {
        return signIn(buyerAccount);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The next activity of this type that the app started, skipping others; fails when there is none. */
    protected Intent started(Class<?> type) {
        for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        assertNotNull(type.getSimpleName() + " started", null);
        return null;
    }

    protected Intent waitForStarted(final Class<?> type) throws InterruptedException {
        final Intent[] found = {null};
        waitTimed(type.getSimpleName() + " started", () -> {
            for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
                if (type.getName().equals(next.getComponent().getClassName())) {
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
