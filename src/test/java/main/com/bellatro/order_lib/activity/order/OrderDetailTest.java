/*
 * Opens one order's detail screen as the buyer and as the seller and drives each action the detail
 * offers, checking both the screen and the test server's order state. Each test seeds a seller, a
 * buyer and an order, and switches the signed-in side before opening the detail. The screen's
 * requests finish asynchronously, so the tests wait on server-side counters, flags or the order's
 * status. After each action the open detail is expected to refresh its title and main button by
 * itself.
 */
package main.com.bellatro.order_lib.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.teldefen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Ledger;
import backend.OrderRoutes;
import backend.OrderStateRoutes;
import main.com.bellatro.order_lib.OrderTestCase;

/** An order's detail and what its buyer and seller do there: remind, ship, receive, extend, cancel, delete. */
public class OrderDetailTest extends OrderTestCase {

    @Test
    public void buyerRemindsAndSellerShipsWithAVoucher() throws Exception {
        sellerAndBuyer();
        // Placed so that its payment method is cash on delivery, which the pay function row below
        // confirms.
        OrderRoutes.Order order = placeOrder(true);

        OrderDetailActivity buyerView = openDetail(order, true, "订单已支付，等待卖家发货");
        assertEquals("张三汽配", text(buyerView, R.id.order_items_title));
        assertEquals("货到付款", text(buyerView, R.id.pay_function));
        assertEquals("提醒发货", text(buyerView, R.id.btn_pay));
        buyerView.findViewById(R.id.btn_pay).performClick();
        dialog("remind dialog").findViewById(R.id.btn_positive).performClick();
        // The reminder counts only once the server records it, so the test polls the counter
        // rather than the screen.
        waitTimed("reminded", () -> OrderStateRoutes.of(server).state(order).shipReminders == 1);

        signInAsSeller();
        OrderDetailActivity sellerView = openDetail(order, false, "订单已支付，等待卖家发货");
        assertEquals("确认发货", text(sellerView, R.id.btn_pay));
        sellerView.findViewById(R.id.btn_pay).performClick();
        // cash on delivery: the seller is told to collect the money first
        dialog("cash on delivery warning").findViewById(R.id.btn_positive).performClick();
        final ShipCertificateActivity ship = startActivity(ShipCertificateActivity.class, started(ShipCertificateActivity.class));
        // Validation runs in order. With no tracking number the ship button only shows a toast.
        // With a number it asks for a voucher picture. Only with both does it ship.
        ship.findViewById(R.id.order_btn_ship).performClick();
        assertEquals("请输入发货单号", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) ship.findViewById(R.id.order_edit_ship)).setText("SF1001");
        ship.findViewById(R.id.order_btn_ship).performClick();
        assertEquals("上传发货凭证", ShadowToast.getTextOfLatestToast());
        // Hands the screen a picture the way a finished crop would.
        ship.onImageCropped(200, photo());
        ship.findViewById(R.id.order_btn_ship).performClick();

        waitTimed("shipped", () -> ship.isFinishing());
        // The ship request moves the shared order object to waiting for receipt, and the server
        // state holds the number and the one voucher picture.
        assertEquals(OrderRoutes.STATUS_WAIT_RECEIPT, order.status);
        OrderStateRoutes.OrderState state = OrderStateRoutes.of(server).state(order);
        assertEquals("SF1001", state.deliveryNo);
        assertEquals(1, state.voucherPics.length());
        // The open seller detail updates its title without being reopened, and its main button
        // turns into a receipt reminder.
        waitTimed("detail refreshed", () -> (sellerView.getString(R.string.order_seller) + "已发货").equals(text(sellerView, R.id.because_title)));
        assertEquals("提醒收货", text(sellerView, R.id.btn_pay));
    }

    @Test
    public void buyerExtendsFollowsTheParcelAndConfirmsReceipt() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placePaidOrder();
        shipped(order);
        // Captured up front so the seller's credit can be checked after receipt.
        long seller = sellerAccount.getLong("userID");

        OrderDetailActivity sellerView = openDetail(order, false, "卖家已发货");
        // Once the order has shipped, the seller's main button reminds the buyer to receive it,
        // and the server counts one reminder.
        sellerView.findViewById(R.id.btn_pay).performClick();
        waitTimed("receipt reminded", () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, OrderStateRoutes.of(server).state(order).receiptReminders);

        signInAsBuyer();
        final OrderDetailActivity detail = openDetail(order, true, "卖家已发货");
        // After shipping the buyer can no longer cancel, but can extend the receipt period.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_order).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_extend_receipt).getVisibility());
        detail.findViewById(R.id.btn_extend_receipt).performClick();
        // The extend button hides after one use, and the server records the delay as a flag.
        waitTimed("receipt extended", () -> detail.findViewById(R.id.btn_extend_receipt).getVisibility() == View.GONE);
        assertTrue(OrderStateRoutes.of(server).state(order).receiptDelayed);

        assertEquals("运输中", text(detail, R.id.text_logistics_status));
        detail.findViewById(R.id.ll_logistics_info).performClick();
        LogisticsDetailActivity logistics = startActivity(LogisticsDetailActivity.class, started(LogisticsDetailActivity.class));
        final ListView steps = logistics.getListView();
        // Counts only data rows by taking off the header and footer views, so two delivery steps
        // are expected.
        waitTimed("delivery steps", () -> steps.getAdapter().getCount() - steps.getHeaderViewsCount() - steps.getFooterViewsCount() == 2);
        // The first data row sits just after the headers and is the newest step, whose status
        // matches the summary on the detail.
        View newest = steps.getAdapter().getView(steps.getHeaderViewsCount(), null, steps);
        assertEquals("运输中", text(newest, R.id.text_logistics_status));
        assertTrue(text(logistics, R.id.text_address).endsWith("东四大街8号"));

        assertEquals("确认收货", text(detail, R.id.btn_pay));
        detail.findViewById(R.id.btn_pay).performClick();
        dialog("confirm receipt").findViewById(R.id.btn_positive).performClick();
        waitTimed("received", () -> order.status == OrderRoutes.STATUS_FINISHED);
        // After receipt the seller's balance holds the order's 241.
        assertEquals(241.0, Ledger.of(server).balance(seller), 0.001);
        waitTimed("detail refreshed", () -> "交易成功".equals(text(detail, R.id.because_title)));
    }

    @Test
    public void buyerCancelsWithAReason() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placeOrder(true);

        final OrderDetailActivity detail = openDetail(order, true, "订单已支付，等待卖家发货");
        // The cancel button is waited for rather than assumed, since the detail fills in
        // asynchronously.
        waitTimed("cancel offered", () -> detail.findViewById(R.id.btn_cancel_order).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        // The button itself cancels the order on the server before any reason is given, and the
        // reason screen follows.
        waitTimed("cancelled", () -> order.status == OrderStateRoutes.STATUS_CANCELLED);

        final CancelOrderActivity cancel = startActivity(CancelOrderActivity.class, waitForStarted(CancelOrderActivity.class));
        final ListView reasons = cancel.getListView();
        // Five reasons are offered. The second, at the header count plus one, is the one picked.
        waitTimed("reasons", () -> reasons.getAdapter().getCount() - reasons.getHeaderViewsCount() - reasons.getFooterViewsCount() == 5);
        View second = reasons.getAdapter().getView(reasons.getHeaderViewsCount() + 1, null, reasons);
        assertEquals("信息填写错误，重新下单", text(second, R.id.order_txt_cancel));
        second.findViewById(R.id.order_item_cancel_root_layout).performClick();
        cancel.findViewById(R.id.order_btn_up).performClick();
        waitTimed("reason given", () -> cancel.isFinishing());
        // The picked reason's text is stored on the server exactly as shown.
        assertEquals("信息填写错误，重新下单", OrderStateRoutes.of(server).state(order).cancelReason);
        waitTimed("detail refreshed", () -> "订单已取消".equals(text(detail, R.id.because_title)));
    }

    @Test
    public void aCancelledOrderIsDeletedFromTheBuyersList() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placeOrder(true);
        // Sets the cancelled status directly on the server's order, skipping the cancel flow, so
        // the detail opens in that state.
        order.status = OrderStateRoutes.STATUS_CANCELLED;

        OrderDetailActivity detail = openDetail(order, true, "订单已取消");
        // the screen wires the delete button, though no status of this version shows it
        detail.findViewById(R.id.btn_del_order).performClick();
        dialog("delete dialog").findViewById(R.id.btn_positive).performClick();
        waitTimed("deleted", () -> detail.isFinishing());
        // Deletion is recorded as a flag for the buyer's side.
        assertTrue(OrderStateRoutes.of(server).state(order).deletedByBuyer);
    }
}
