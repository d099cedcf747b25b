/*
 * Drives the pre-order screen end to end against the fake backend of HallTestCase. A seller lists
 * one product, a buyer saves a recipient and signs in, and the listed product is read back from
 * the server and turned by Gson into the CommodityModel that opens ConfirmOrderFormActivity with a
 * count of 2. Tapping confirm must create an unpaid order on the server and pass its code to
 * PreBuyResultActivity, which shows the seller's store name and phone. The recipient is saved
 * before the form opens, and the order is read only after the form finishes.
 */
package com.teldefen.app.commodity.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.app.commodity.model.ResultModel;
import com.teldefen.app.purchase.HallTestCase;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;

import backend.OrderRoutes;

/** The older pre-order of one product: confirm the recipient and count, order, see the result. */
public class PreOrderTest extends HallTestCase {

    @Test
    public void aProductIsPreOrderedForTheFirstRecipient() throws Exception {
        JSONObject seller = newUser("13900000002", "123456", "张三汽配", 2);
        post(seller, "/product/saveProductInfo", "storeID", seller.getJSONObject("store").getString("storeID"),
                "productName", "博世机油滤清器", "price", "45", "stock", "10", "categoryCode", "100100001");
        JSONObject buyer = newUser("13900000001", "123456", "李四", 1);
        post(buyer, "/user/saveRecepient", "name", "李四", "mobile", "13900000001", "areaID", "110108", "detailAdd", "中关村大街1号");
        signIn(buyer);
        // The first entry of the seller's on-sale list (statusType 1) is the one product saved
        // above, so its server JSON becomes the model the form is given.
        JSONObject listed = post(buyer, "/product/getProductList", "statusType", "1",
                "storeID", seller.getJSONObject("store").getString("storeID")).getJSONArray("data").getJSONObject(0);
        Intent intent = new Intent(app(), ConfirmOrderFormActivity.class)
                .putExtra("commodity_model", new Gson().fromJson(listed.toString(), CommodityModel.class)).putExtra("commodity_count", 2);
        final ConfirmOrderFormActivity form = startActivity(ConfirmOrderFormActivity.class, intent);
        // The bottom total is price times count: 45 × 2 = 90, shown with two decimals.
        assertEquals("¥90.00", ((TextView) form.findViewById(R.id.commodity_all_price_bottom_tv)).getText().toString());
        final TextView consignee = (TextView) form.findViewById(R.id.consignee_tv);
        // The consignee is filled only after the recipient is fetched, so the test waits for
        // non-empty text before comparing it.
        waitFor("the first recipient", () -> consignee.getText().length() > 0);
        assertEquals("李四 13900000001", consignee.getText().toString());

        form.findViewById(R.id.confirm_btn).performClick();
        final OrderRoutes orders = OrderRoutes.of(server);
        waitFor("the order", () -> form.isFinishing());
        // Only one order is placed in this test, so the first value of the server's order map is
        // that order.
        OrderRoutes.Order order = orders.orders.values().iterator().next();
        assertEquals(90, order.productAmount, 0.001);
        assertEquals(OrderRoutes.STATUS_WAIT_PAY, order.status);

        // The form only records the start of the result screen, so the test takes that intent and
        // launches the screen itself.
        Intent next = nextStartedActivity();
        assertEquals(PreBuyResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.orderCode, ((ResultModel) next.getSerializableExtra("result")).getOrderCode());
        PreBuyResultActivity result = startActivity(PreBuyResultActivity.class, next);
        assertEquals(order.orderCode, ((TextView) result.findViewById(R.id.form_code_tv)).getText().toString());
        assertEquals("张三汽配", ((TextView) result.findViewById(R.id.company_tv)).getText().toString());
        assertEquals("13900000002", ((TextView) result.findViewById(R.id.phone_tv)).getText().toString());
    }
}
