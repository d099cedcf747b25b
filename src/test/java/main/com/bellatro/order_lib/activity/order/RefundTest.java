/*
 * Runs after-sale cases end to end between a buyer and a seller against the test server, checking
 * the refund record, the order and each account's ledger balance. A refund is applied for either
 * through the app's screens or straight through the app's service calls, which a small helper
 * turns into a blocking wait. The seller then agrees or refuses, by screen or by service. When
 * goods must come back, the seller picks a return address and the buyer posts return logistics
 * before the seller accepts or refuses the goods. The balances show where the money ends up in
 * each case.
 */
package main.com.bellatro.order_lib.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.teldefen.R;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Ledger;
import backend.OrderRoutes;
import backend.OrderStateRoutes;
import main.com.bellatro.order_lib.OrderTestCase;

/** After-sale: the buyer applies for an item, the seller agrees or refuses, goods go back, money goes back. */
public class RefundTest extends OrderTestCase {

    /** Waits for a call of the app's service to answer and returns the answer. */
    private ImApiResponse answer(java.util.function.Consumer<ProxyCallback<ImApiResponse>> call) throws Exception {
        // A one-slot array lets the anonymous callback hand its response back to this method,
        // since the locals it captures must be effectively final.
        final ImApiResponse[] answer = {null};
        call.accept(new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData data) {
                answer[0] = response;
            }
        });
        // Polls until onFinish has run with a non-null response. The callback's data argument is
        // ignored.
        waitTimed("answer", () -> answer[0] != null);
        return answer[0];
    }

    /** The buyer applies for the order's item as the application screen sends it (two pieces). */
    private OrderStateRoutes.Refund applied(OrderRoutes.Order order, int type, double money) throws Exception {
        signInAsBuyer();
        // Loads the order's detail to learn the id of its first item, which the application must
        // name.
        ImApiResponse detail = answer(cb -> service().editData("0", String.valueOf(order.orderID), cb));
        String item = String.valueOf(detail.dataObject.getJSONArray("orderDetailList").getJSONObject(0).getLong("orderDetailID"));
        // Only the type and the money vary between callers. The other fields are fixed values for
        // the seeded product.
        ImApiResponse response = answer(cb -> service().requestData(String.valueOf(type), String.valueOf(order.orderID), "120.5", "2",
                "0", String.valueOf(productId), "刹车片有裂纹", "0", new ArrayList<String>(Arrays.asList("refund_pic")), item,
                String.valueOf(money), "0", "原厂正品", "博世刹车片", ChooseRefundOrderListActivity.class.getName(), cb));
        // If the application is refused, the server's message becomes the failure text.
        assertTrue(response.message, response.isSuccess());
        // Returns the server's own refund record, looked up by the id in the answer, so later
        // status checks on it see the server's changes.
        return OrderStateRoutes.of(server).refunds.get(response.dataObject.getLong("refundID"));
    }

    private RefundOrderDetailActivity openRefund(OrderStateRoutes.Refund refund, boolean buyer, final String status) throws Exception {
        // The refund id travels as a string extra, and the buyer flag selects the side, as it does
        // for the order detail.
        Intent intent = new Intent(app(), RefundOrderDetailActivity.class).putExtra("refund_id", String.valueOf(refund.refundID))
                .putExtra("buyer", buyer);
        final RefundOrderDetailActivity detail = startActivity(RefundOrderDetailActivity.class, intent);
        // Waits on the status label because the refund loads asynchronously. The text names the
        // stage expected.
        waitTimed("refund " + status, () -> status.equals(text(detail, R.id.tv_status)));
        return detail;
    }

    private static int rows(ListView list) {
        // The adapter's count includes header and footer views, so they are taken off to leave
        // only data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void anOrderShippedReceivedAndRefunded() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placePaidOrder();
        shipped(order);
        signInAsBuyer();
        // This service call finishes the order for the buyer: the detail below shows it as
        // succeeded, and the seller already holds 241.
        assertTrue(answer(cb -> service().hasData(String.valueOf(order.orderID), cb)).isSuccess());
        long buyer = buyerAccount.getLong("userID");
        long seller = sellerAccount.getLong("userID");
        assertEquals(241.0, Ledger.of(server).balance(seller), 0.001);

        // the buyer picks the item to refund from the finished order's detail
        Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("order_key", String.valueOf(order.orderID))
                .putExtra("buyer", true);
        final OrderDetailActivity detail = startActivity(OrderDetailActivity.class, intent);
        waitTimed("after-sale offered", () -> "交易成功".equals(text(detail, R.id.because_title))
                && detail.findViewById(R.id.btn_refund_order).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_refund_order).performClick();
        ChooseRefundOrderListActivity choose = startActivity(ChooseRefundOrderListActivity.class, started(ChooseRefundOrderListActivity.class));
        final ListView items = choose.getListView();
        waitTimed("items", () -> rows(items) == 1);
        // Clicks the single item at its list position, which is offset by the header views.
        items.performItemClick(items.getAdapter().getView(items.getHeaderViewsCount(), null, items), items.getHeaderViewsCount(), 0);
        // The choice opens the application form for a result, and its intent is taken to start the
        // form directly.
        ShadowActivity.IntentForResult apply = shadowOf(choose).getNextStartedActivityForResult();

        final ApplyForRefundActivity form = startActivity(ApplyForRefundActivity.class, apply.intent);
        assertEquals("博世刹车片", text(form, R.id.tv_title));
        // the types the order allows, in the dialog of the type row
        waitTimed("refund types", () -> {
            form.findViewById(R.id.ll_refund_type).performClick();
            return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.button_layout)).getChildCount() == 4;
        });
        ViewGroup types = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.button_layout);
        // Buttons are found by label, not by position, so the order of the four types does not
        // matter.
        for (int i = 0; i < types.getChildCount(); i++) {
            View button = types.getChildAt(i).findViewById(R.id.button);
            if ("仅退款".equals(((android.widget.TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        ((EditText) form.findViewById(R.id.et_refund_number)).setText("1");
        ((EditText) form.findViewById(R.id.et_refund_amount)).setText("100");
        ((EditText) form.findViewById(R.id.et_reason)).setText("刹车片有裂纹");
        // With no voucher picture, the submit stops at a toast.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传凭证图片", ShadowToast.getTextOfLatestToast());
        form.onImageCropped(200, photo());
        form.findViewById(R.id.btn_submit).performClick();
        waitForStarted(RefundSubmitSuccessActivity.class);
        // The only refund in the server's map is the one just submitted.
        OrderStateRoutes.Refund refund = OrderStateRoutes.of(server).refunds.values().iterator().next();
        assertEquals(OrderStateRoutes.REFUND_APPLIED, refund.status);
        // The refund-only label is stored as type 2.
        assertEquals(2, refund.refundType);
        assertEquals(1, refund.quantity);
        assertEquals(1, refund.voucherPics.length());
        // One application request went out: the refused first submit did not reach the server.
        assertTrue(requests("/newOrders/applyRefundInOrderDetail").size() == 1);

        signInAsSeller();
        RefundOrderDetailActivity sellerView = openRefund(refund, false, "买家申请仅退款，请处理");
        assertEquals("刹车片有裂纹", text(sellerView, R.id.tv_refund_reason));
        sellerView.findViewById(R.id.btn_agree_apply).performClick();
        // Agreeing to a refund-only application finishes it at once, with no return step.
        waitTimed("refunded", () -> "退款成功".equals(text(sellerView, R.id.tv_status)));
        assertEquals(OrderStateRoutes.REFUND_DONE, refund.status);
        // 100 of the 241 goes back: the buyer gets 100, and the seller keeps 241 - 100 = 141.
        assertEquals(100.0, Ledger.of(server).balance(buyer), 0.001);
        assertEquals(141.0, Ledger.of(server).balance(seller), 0.001);
        // Once the refund is done, the bottom actions are hidden.
        assertEquals(View.GONE, sellerView.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void goodsGoBackToTheSellersAddressBeforeTheMoney() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placePaidOrder();
        shipped(order);
        long seller = sellerAccount.getLong("userID");
        // Gives the seller a return address with id 77 to choose when agreeing.
        OrderRoutes.of(server).recepientsOf(seller).add(new JSONObject().put("recepientID", 77).put("userID", seller)
                .put("name", "张三").put("mobile", "13900000001").put("areaID", 110105).put("detailAdd", "建国路1号仓库"));
        // Type 3 with 241 asks for the goods and the full order amount back.
        OrderStateRoutes.Refund refund = applied(order, 3, 241);

        // while the goods are in after-sale the order can't be received
        Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("order_key", String.valueOf(order.orderID))
                .putExtra("buyer", true);
        final OrderDetailActivity detail = startActivity(OrderDetailActivity.class, intent);
        waitTimed("detail", () -> "确认收货".equals(text(detail, R.id.btn_pay)));
        detail.findViewById(R.id.btn_pay).performClick();
        assertEquals("你正在申请退款，无法确认收货", ShadowToast.getTextOfLatestToast());

        signInAsSeller();
        RefundOrderDetailActivity sellerView = openRefund(refund, false, "买家申请退货退款，请处理");
        // Agreeing to a return first opens the seller's address list, and picking its one row
        // completes the agreement.
        sellerView.findViewById(R.id.btn_agree_apply).performClick();
        OrderRecepientListActivity addresses = startActivity(OrderRecepientListActivity.class, started(OrderRecepientListActivity.class));
        final ListView list = (ListView) addresses.findViewById(R.id.list);
        waitTimed("addresses", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        waitTimed("agreed", () -> addresses.isFinishing());
        // The refund now waits for the buyer to send the goods back.
        assertEquals(OrderStateRoutes.REFUND_WAIT_RETURN, refund.status);

        signInAsBuyer();
        RefundOrderDetailActivity buyerView = openRefund(refund, true, "卖家已同意，请退货");
        // The buyer sees the chosen address's name and street.
        assertEquals("张三", text(buyerView, R.id.tv_receive_name));
        assertTrue(text(buyerView, R.id.tv_receive_address).endsWith("建国路1号仓库"));
        buyerView.findViewById(R.id.btn_upload_logistics).performClick();
        UpLoadLogisticsActivity upload = startActivity(UpLoadLogisticsActivity.class, started(UpLoadLogisticsActivity.class));
        upload.findViewById(R.id.btn_submit).performClick();
        // An empty logistics form is refused, starting with the carrier name.
        assertEquals("请输入物流公司", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.et_logistics_name)).setText("中通快递");
        ((EditText) upload.findViewById(R.id.et_logistics_phone)).setText("95311");
        ((EditText) upload.findViewById(R.id.et_logistics_no)).setText("ZT2002");
        upload.findViewById(R.id.btn_submit).performClick();
        waitTimed("return shipped", () -> upload.isFinishing());
        // Posting logistics moves the refund to returned and stores the tracking number as the
        // logistic code.
        assertEquals(OrderStateRoutes.REFUND_RETURNED, refund.status);
        assertEquals("ZT2002", refund.returnLogistics.getString("logisticCode"));

        signInAsSeller();
        sellerView = openRefund(refund, false, "买家已退货，请确认收货");
        // Accepting the returned goods pays the refund out.
        sellerView.findViewById(R.id.btn_agree_return).performClick();
        final RefundOrderDetailActivity seller2 = sellerView;
        waitTimed("refunded", () -> "退款成功".equals(text(seller2, R.id.tv_status)));
        assertEquals(241.0, Ledger.of(server).balance(buyerAccount.getLong("userID")), 0.001);
        // every piece went back before receipt: the order closes and the seller gets nothing
        assertEquals(OrderStateRoutes.STATUS_CLOSED, order.status);
        assertEquals(0.0, Ledger.of(server).balance(seller), 0.001);

        // the negotiation, newest first
        sellerView.findViewById(R.id.ll_status).performClick();
        ApplySaleActivity history = startActivity(ApplySaleActivity.class, started(ApplySaleActivity.class));
        final ListView steps = history.getListView();
        // There are five steps. The first data row is the success, and the fifth, at the header
        // count plus four, is the buyer's application.
        waitTimed("history", () -> rows(steps) == 5);
        assertEquals("退款成功", text(steps.getAdapter().getView(steps.getHeaderViewsCount(), null, steps), R.id.tv_title));
        assertEquals("买家发起了退货退款申请", text(steps.getAdapter().getView(steps.getHeaderViewsCount() + 4, null, steps), R.id.tv_title));
    }

    @Test
    public void sellerRefusesAnApplicationAndThenReturnedGoods() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placePaidOrder();
        shipped(order);
        // The first application is refund-only, for 120.5.
        OrderStateRoutes.Refund first = applied(order, 2, 120.5);

        signInAsSeller();
        final RefundOrderDetailActivity sellerView = openRefund(first, false, "买家申请仅退款，请处理");
        // Refusing opens a popup that takes the reason.
        sellerView.findViewById(R.id.btn_reject_apply).performClick();
        View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.et_reject_reason)).setText("商品无质量问题");
        popup.findViewById(R.id.tv_submit).performClick();
        waitTimed("refused", () -> "已拒绝申请".equals(text(sellerView, R.id.tv_status)));
        // The refusal reason is shown under the status.
        assertEquals("商品无质量问题", text(sellerView, R.id.tv_status_desc));
        assertEquals(OrderStateRoutes.REFUND_REFUSED, first.status);

        // the buyer applies again, to send the goods back; the seller refuses them on arrival
        OrderStateRoutes.Refund second = applied(order, 1, 0);
        long seller = sellerAccount.getLong("userID");
        OrderRoutes.of(server).recepientsOf(seller).add(new JSONObject().put("recepientID", 77).put("userID", seller)
                .put("name", "张三").put("mobile", "13900000001").put("areaID", 110105).put("detailAdd", "建国路1号仓库"));
        signInAsSeller();
        // Acts as the seller through the service, with the refund id and address 77, instead of
        // through the screens. After it, the buyer can post return logistics.
        assertTrue(answer(cb -> service().deleteData(String.valueOf(second.refundID), "77", cb)).isSuccess());
        signInAsBuyer();
        // Posts the return logistics as the buyer through the service, with no pictures.
        assertTrue(answer(cb -> service().requestData(String.valueOf(second.refundID), 0, "中通快递", "95311", "ZT2002",
                "", "", new ArrayList<String>(), cb)).isSuccess());
        signInAsSeller();
        final RefundOrderDetailActivity receipt = openRefund(second, false, "买家已退货，请确认收货");
        receipt.findViewById(R.id.btn_reject_return).performClick();
        View reject = latestPopup().getContentView();
        ((EditText) reject.findViewById(R.id.et_reject_reason)).setText("退回的不是原件");
        reject.findViewById(R.id.tv_submit).performClick();
        // Refusing returned goods needs a picture. Without one, the popup shows a toast and stays
        // open.
        assertEquals("必须上传图片", ShadowToast.getTextOfLatestToast());
        receipt.onImageCropped(200, photo());
        final android.widget.GridView pictures = (android.widget.GridView) reject.findViewById(R.id.gridview);
        // Submitting waits until the first picture in the popup's grid reports its upload as done.
        waitTimed("picture uploaded", () -> ((GridImageAdapterBean) pictures.getAdapter().getItem(0)).mIsUploadSuccess);
        reject.findViewById(R.id.tv_submit).performClick();
        waitTimed("goods refused", () -> "已拒绝退款".equals(text(receipt, R.id.tv_status)));
        assertEquals(OrderStateRoutes.REFUND_RETURN_REFUSED, second.status);
        assertEquals(1, second.refusePics.length());
        // No money moves: the seller's order was never received, and the seller's balance is still
        // zero.
        assertEquals(0.0, Ledger.of(server).balance(seller), 0.001);
    }
}
