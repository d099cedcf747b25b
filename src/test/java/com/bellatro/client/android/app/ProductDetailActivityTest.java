/*
 * Tests for the product detail screen against the test server's shop routes. Each test first signs
 * in a seller and publishes one product through sellerWithProduct, which records its server key.
 * openDetail then opens the screen with an "is_from" extra: the owner tests pass 0 as the seller,
 * and the buyer test passes 1 after signing in a second user. The tests check which controls each
 * viewer sees, the fitting-model list, an edit round trip back to the server, adding to the cart,
 * and the shop link.
 */
package com.bellatro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.app.commodity.ui.FitCarModelActivity;
import com.teldefen.app.me.PonProductosActivity;
import com.teldefen.app.purchase.ShopDetailActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import backend.ShopRoutes;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

public class ProductDetailActivityTest extends AppTestCase {

    /**
     * Server key of the published product, written by sellerWithProduct and read by openDetail and
     * the edit test.
     */
    private long productId;

    /** A seller with a store in Chaoyang who published one brake pad fitting one car model. */
    private User sellerWithProduct() throws Exception {
        JSONObject u = newUser("13900000001", "123456", "张三", 1);
        // The store fields are set on the server user before signIn, so the seller's store title
        // and area exist when the product is published.
        u.getJSONObject("store").put("storeTitle", "张三汽配").put("address", "建国路1号").put("areaID", 110105);
        User seller = signIn(u);
        // A one-element array lets the anonymous callback set a flag that the wait lambda reads,
        // since captured locals must be effectively final.
        final boolean[] done = {false};
        // The price 120.5, the stock 8, attribute 21 with its value, and the single car model code
        // are what the tests later assert on screen and on the server.
        service().requestData(seller.storeID + "", "博世刹车片", "0", "100200001", "0", "BP-01", "120.5", "8", "原厂正品",
                "110105", new ArrayList<String>(), "[{\"attributeID\":\"21\",\"value\":\"前轮\"}]", "[M010101]",
                new ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        // Waits only for onComplete, so a failed publish shows up later as a missing product key.
        waitTimed("product published", () -> done[0]);
        // iterator().next() takes an arbitrary key, so this relies on the shop routes holding just
        // this one product.
        productId = ShopRoutes.of(server).products.keySet().iterator().next();
        return seller;
    }

    /** The detail as a list row opens it: the product id, and where it was opened from. */
    private ProductDetailActivity openDetail(int from) throws Exception {
        // The id is put as an int extra; a key above Integer.MAX_VALUE would be truncated by the
        // cast.
        Intent intent = new Intent(app(), ProductDetailActivity.class).putExtra("extra_productId", (int) productId)
                .putExtra("is_from", from);
        final ProductDetailActivity detail = startActivity(ProductDetailActivity.class, intent);
        // Assertions run only after the global city list has loaded and the name field shows the
        // published name, so they see a fully loaded detail.
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        waitTimed("detail shown", () -> "博世刹车片".equals(text(detail, R.id.commodity_name_tv)));
        return detail;
    }

    @Test
    public void ownerSeesTheProductAndItsFittingModels() throws Exception {
        sellerWithProduct();
        ProductDetailActivity detail = openDetail(0);

        // contains allows other text around the price.
        assertTrue(text(detail, R.id.commodity_price_tv).contains("120.5"));
        assertEquals("张三汽配", text(detail, R.id.company_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pre_buy_ll).getVisibility());
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.category_ll);
        // The attribute row is taken as the last child of category_ll. Its title is not part of
        // the published data but is shown for the attribute id sent at publishing.
        View attribute = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("位置", ((TextView) attribute.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("前轮", ((TextView) attribute.findViewById(R.id.value_tv)).getText().toString().trim());

        detail.findViewById(R.id.select_complay_car_ll).performClick();
        // started returns the intent the click launched; Robolectric does not start that activity
        // itself, so the test starts it by hand.
        Intent fit = started(FitCarModelActivity.class);
        assertNotNull(fit);
        FitCarModelActivity models = startActivity(FitCarModelActivity.class, fit);
        ListView list = (ListView) models.findViewById(R.id.listView);
        // One row, matching the single car model code sent at publishing.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2018款 奥迪A4L 40 TFSI 时尚型", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("奥迪", ((TextView) row.findViewById(R.id.title_title)).getText().toString());
    }

    @Test
    public void ownerEditsTheProductFromTheDetail() throws Exception {
        sellerWithProduct();
        ProductDetailActivity detail = openDetail(0);

        detail.findViewById(R.id.edit_btn).performClick();
        Intent edit = started(PonProductosActivity.class);
        assertNotNull(edit);
        // Opening the editor finishes the detail screen.
        assertTrue(detail.isFinishing());
        final PonProductosActivity pon = startActivity(PonProductosActivity.class, edit);
        // The form fills asynchronously; the extra child check makes sure the attribute section is
        // built before the form is submitted.
        waitTimed("form filled", () -> "博世刹车片".equals(text(pon, R.id.edit_shop_name))
                && ((ViewGroup) pon.findViewById(R.id.layout_muilt)).getChildCount() > 0);
        assertEquals("8", text(pon, R.id.edit_stock));

        ((EditText) pon.findViewById(R.id.edit_how_money)).setText("99");
        pon.findViewById(R.id.btn_send).performClick();
        waitTimed("saved", pon::isFinishing);

        JSONObject product = ShopRoutes.of(server).products.get(productId);
        // Only the price was changed; the name and car model checks confirm the save keeps the
        // other fields.
        assertEquals(99, product.getDouble("price"), 0.001);
        assertEquals("博世刹车片", product.getString("productName"));
        assertEquals("M010101", product.getJSONArray("carModels").getString(0));
    }

    @Test
    public void buyerAddsToCartAndFollowsTheShopLink() throws Exception {
        // The store id is taken from the seller before a second user signs in.
        long storeId = sellerWithProduct().storeID;
        User buyer = signIn(newUser("13900000002", "123456", "李四", 2));
        ShoppingCartStore.setUserId(buyer.userID); // as the main screen does on start
        ProductDetailActivity detail = openDetail(1);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.pre_buy_ll).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.edit_btn).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_send_message).getVisibility());

        // add to cart: the quantity popup, then the product lands in the cart
        detail.findViewById(R.id.button_add_shopping_car).performClick();
        // Tapping add to cart opens a quantity popup, and confirming it is what puts the item in
        // the cart.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.confirm_btn).performClick();
        assertEquals(1, ShoppingCartStore.count());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_shopping_cart_anim).getVisibility());

        detail.findViewById(R.id.store_ll).performClick();
        Intent shop = started(ShopDetailActivity.class);
        assertNotNull(shop);
        // The store id travels as a String extra, hence the comparison with "" + storeId.
        assertEquals("" + storeId, shop.getStringExtra("put_key"));
    }
}
