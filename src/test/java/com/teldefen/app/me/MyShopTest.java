/*
 * Robolectric tests of the seller's shop. They cover editing the store, publishing a product,
 * rejecting a lone decimal point as a price, deleting a product, reporting a refused product page,
 * and stopping a publish while the store has no address. seller signs in a user whose store has
 * the given title and address and seeds the saved category. openShop waits for the area list. The
 * wait helpers let the shop's own timed loads settle before a test acts, so that a late page
 * cannot overwrite the state under test. startForResult, pickBrakePads and pickAudiA4L drive the
 * pickers that the product form opens and hand their results back as the system would.
 */
package com.teldefen.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.adapter.bean.AttributesBean;
import com.teldefen.adapter.bean.ForMap;
import com.teldefen.adapter.bean.ProductListBeans;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import backend.BackendServer;
import backend.ShopRoutes;

public class MyShopTest extends AppTestCase {

    /**
     * The area ID a store gets when it has an address; products published from that store are
     * expected to carry the same ID.
     */
    private static final int CHAOYANG = 110105;

    /**
     * A seller signed in with this store (an empty title for a new one), and the category the app
     * keeps in prefs once "my categories" are saved.
     */
    private User seller(String title, String address) throws Exception {
        // The server record is created first so that its store can be filled in before signing in.
        JSONObject u = newUser("13900000001", "123456", "张三", 1);
        // An empty address leaves areaID 0, meaning the store has no area; any other address gets
        // CHAOYANG.
        u.getJSONObject("store").put("storeTitle", title).put("address", address).put("areaID", address.isEmpty() ? 0 : CHAOYANG);
        User user = signIn(u);
        // Seeds category code 100200001, the code that publish and pickBrakePads use, as if the
        // seller had saved it from my categories.
        app().getSharedPreferences("category_type_category", Context.MODE_PRIVATE).edit()
                .putString("100200001", "刹车片").commit();
        return user;
    }

    /** A product the seller published through the app's service, with one fitting car model. */
    private void publish(User seller, String name) throws Exception {
        final boolean[] done = {false};
        // Publishes through the service with the same name, category, price, stock, description
        // and car model M010101 that the UI test enters. Only completion is observed here.
        service().requestData(seller.storeID + "", name, "0", "100200001", "0", "", "120.5", "8", "原厂正品",
                seller.areaID + "", new ArrayList<String>(), "[]", "[M010101]", new ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        // done flips in onComplete, so the wait lasts until the request has answered.
        waitTimed("product published", () -> done[0]);
    }

    /** The shop as "me" opens it; the areas are loaded by then. */
    private MyShopActivity openShop() throws Exception {
        MyShopActivity shop = startActivity(MyShopActivity.class, new Intent(app(), MyShopActivity.class).putExtra("extra_tabbarIndex", 1));
        // The areas load into a shared static list, and tests that read area names need it filled.
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        return shop;
    }

    /** Waits until the shop has shown the store detail of a store without products. */
    private void waitForEmptyShop(MyShopActivity shop) throws Exception {
        waitTimed("store detail", () -> shop.findViewById(R.id.subnav_layout).getVisibility() == View.GONE);
    }

    /**
     * The on-sale tab loads itself as it starts, 100 ms after resuming and again 250 ms after its
     * creation (a refresh asked while one runs is dropped): lets those timers run and the load answer.
     */
    private void waitForOnSaleTabStarted(MyShopActivity shop) throws Exception {
        // 250 ms of idle time covers both timers, the 100 ms one from resuming and the 250 ms one
        // from creation; isLoading then covers the answer to whichever load ran.
        idleFor(250);
        waitTimed("on-sale tab loaded", () -> !onSaleTab(shop).isLoading());
    }

    private static Shop_AddadItem_Activity onSaleTab(MyShopActivity shop) {
        // The on-sale tab is a child activity in the shop's local activity manager, keyed by its
        // class name.
        return (Shop_AddadItem_Activity) shop.getLocalActivityManager().getActivity(Shop_AddadItem_Activity.class.getName());
    }

    /**
     * Names in adapter order, read from the adapter's products rather than from row views.
     */
    private static ArrayList<String> names(BaseShopItemActivity tab) {
        ArrayList<String> names = new ArrayList<String>();
        for (ProductListBeans p : tab.productAdapter.getProducts()) {
            names.add(p.productName);
        }
        return names;
    }

    /** The activity started for a result by this one, started as the system would. */
    private <T extends Activity> T startForResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] started) {
        // Stores the start record in the caller's slot so the caller can later return a result to
        // it under the same intent.
        started[0] = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " not started", started[0]);
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        // Started from the recorded intent so that its extras reach the new activity.
        return startActivity(type, started[0].intent);
    }

    /**
     * The three-argument form sets an EditText; the two-argument text used elsewhere in this class
     * reads text back.
     */
    private static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The category, as the category search returns it with its attributes from the server. */
    private void pickBrakePads(PonProductosActivity pon) throws Exception {
        pon.findViewById(R.id.product_type).performClick();
        // The category screen is never built: its start is taken here and an answer is handed
        // straight back.
        ShadowActivity.IntentForResult category = shadowOf(pon).getNextStartedActivityForResult();
        // The attributes come from the server's data for category 100200001, so the form builds
        // the same rows the server defines.
        AttributesBean attributes = new AttributesBean(server.data.getJSONObject("shop")
                .getJSONObject("productAttributes").getJSONArray("100200001"));
        // The answer the form receives from this pick is result code 20 with the attributes, the
        // category path, the type and the code.
        shadowOf(pon).receiveResult(category.intent, 20, new Intent().putExtra("bran_bean", attributes)
                .putExtra("brand_content", "易损件>刹车片").putExtra("categorya_type", "0")
                .putExtra("categoryCode", "100200001"));
        // 100 ms of idle time lets the form act on the result before its rows are read.
        idleFor(100);
    }

    /** A fitting car model: the model screen, its search, then save. */
    private void pickAudiA4L(PonProductosActivity pon) {
        pon.findViewById(R.id.txt_car).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Unlike the category search, the model screen is really started, because its save builds
        // the result the form gets.
        AddCarForShopActivity cars = startForResult(pon, AddCarForShopActivity.class, started);
        cars.findViewById(R.id.txt_add_car).performClick();
        ShadowActivity.IntentForResult search = shadowOf(cars).getNextStartedActivityForResult();
        HashMap<String, String> picked = new HashMap<String, String>();
        picked.put("M010101", "奥迪>奥迪A4L>2018款 奥迪A4L 40 TFSI 时尚型");
        // The model search is answered directly with result code 25 and a ForMap that maps model
        // ID M010101 to its display path.
        shadowOf(cars).receiveResult(search.intent, 25, new Intent().putExtra("car_id", new ForMap(picked, null)));
        cars.findViewById(R.id.nav_right_text).performClick();
        // Saving must close the model screen; its code and data then go back to the form under the
        // form's original start.
        assertTrue(cars.isFinishing());
        shadowOf(pon).receiveResult(started[0].intent, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
    }

    /** A small picture in the app's files, as the gallery hands back a path. */
    private String picture() throws Exception {
        // nanoTime makes each file name new, so no earlier picture is reused.
        File file = new File(app().getCacheDir(), "shop_" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // A small 40 by 30 PNG; the PNG format ignores the quality value of 100.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void editShopSavesNameAreaAddressAndPhoto() throws Exception {
        User user = seller("", "");
        // Read permission for storage is granted so that the picked file can be read.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyShopActivity shop = openShop();
        waitForEmptyShop(shop);

        shop.findViewById(R.id.my_shop).performClick();
        // The edit screen starts after the click, so the start is only peeked at here and left for
        // startForResult to take.
        waitTimed("edit screen", () -> shadowOf(shop).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Edit_Shop_Activity edit = startForResult(shop, Edit_Shop_Activity.class, started);

        text(edit, R.id.edit_shop_name, "张三汽配");
        text(edit, R.id.edit_address, "建国路1号");
        edit.findViewById(R.id.txt_chose_city).performClick();
        // Accepts whatever area the picker opens on; the test needs only a non-empty choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        String area = text(edit, R.id.txt_chose_city);
        assertFalse(area.isEmpty());

        // a photo from the gallery: the grid's first slot, then "from the album"
        GridView grid = (GridView) edit.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.product_image).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) choose.findViewById(R.id.button_layout);
        buttons.getChildAt(1).findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // 230 is the request code the edit screen uses for the gallery, and the result is returned
        // under it.
        assertEquals(230, gallery.requestCode);
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture());
        // The path is returned in gallery_list; the upload is done once the adapter holds one
        // image key.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", paths));
        waitTimed("photo uploaded", () -> edit.imageAdapter.getImageKeys().size() == 1);

        edit.findViewById(R.id.nav_right_text).performClick();
        waitTimed("shop saved", edit::isFinishing);

        JSONObject store = server.users.get(user.userID).getJSONObject("store");
        assertEquals("张三汽配", store.getString("storeTitle"));
        assertEquals("建国路1号", store.getString("address"));
        // The chosen text ends with the area name of the saved areaID, which ties the saved ID to
        // the pick.
        assertTrue(area.endsWith(CityAreaConstant.getCityArea(store.getInt("areaID")).areaName));
        assertEquals(edit.imageAdapter.getImageKeys().get(0), store.getJSONArray("pictures").getString(0));
        // The signed-in User object is updated in place as well as on the server.
        assertEquals("张三汽配", user.storeTitle);
        assertEquals(store.getInt("areaID"), user.areaID);

        // back on the shop, the header shows the saved store
        shadowOf(shop).receiveResult(started[0].intent, 20, null);
        waitTimed("shop reloaded", () -> "张三汽配".equals(text(shop, R.id.text_name)));
        assertTrue(text(shop, R.id.text_addr).endsWith("建国路1号"));
    }

    @Test
    public void publishedProductIsOnSaleInMyShop() throws Exception {
        User user = seller("张三汽配", "建国路1号");
        MyShopActivity shop = openShop();
        // a shop without products shows no tabs
        waitForEmptyShop(shop);
        // its own loads answer first: an empty page answered after the publish refresh would clear it
        waitForOnSaleTabStarted(shop);

        // The publish button opens the form straight away here because the store has an address;
        // the last test shows the case without one.
        shop.findViewById(R.id.btn_send_products).performClick();
        Intent next = started(PonProductosActivity.class);
        assertNotNull(next);
        PonProductosActivity pon = startActivity(PonProductosActivity.class, next);

        text(pon, R.id.edit_shop_name, "博世刹车片");
        pickBrakePads(pon);
        ViewGroup rows = (ViewGroup) pon.findViewById(R.id.layout_muilt);
        // Category 100200001 yields two rows, and the value typed into the first row is the one
        // the server later stores.
        assertEquals(2, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.product_name)).setText("前轮");

        pickAudiA4L(pon);

        text(pon, R.id.edit_how_money, "120.5");
        text(pon, R.id.edit_stock, "8");
        text(pon, R.id.edit_description, "原厂正品");
        pon.findViewById(R.id.btn_send).performClick();
        waitTimed("published", pon::isFinishing);

        // The only product on the server is the one just published.
        JSONObject product = ShopRoutes.of(server).products.values().iterator().next();
        assertEquals("博世刹车片", product.getString("productName"));
        assertEquals(user.storeID, product.getLong("storeID"));
        assertEquals(120.5, product.getDouble("price"), 0.001);
        // The product takes the store's area, CHAOYANG.
        assertEquals(CHAOYANG, product.getInt("areaID"));
        assertEquals("前轮", product.getJSONArray("attributes").getJSONObject(0).getString("value"));
        assertEquals("M010101", product.getJSONArray("carModels").getString(0));
        // not yet authenticated: the authentication screen follows
        Intent auth = started(AuthenticateAccountActivity.class);
        assertNotNull(auth);
        // The authentication start must carry visi set to true.
        assertTrue(auth.getBooleanExtra("visi", false));

        // the shop refreshes: tabs shown and the product on sale
        waitTimed("product on sale", () -> names(onSaleTab(shop)).contains("博世刹车片")
                && shop.findViewById(R.id.subnav_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLonePointIsNoPriceForAProduct() throws Exception {
        seller("张三汽配", "建国路1号");
        MyShopActivity shop = openShop();
        waitForEmptyShop(shop);
        shop.findViewById(R.id.btn_send_products).performClick();
        PonProductosActivity pon = startActivity(PonProductosActivity.class, started(PonProductosActivity.class));

        text(pon, R.id.edit_shop_name, "博世刹车片");
        pickBrakePads(pon);
        pickAudiA4L(pon);

        // a lone decimal point: the amount is asked again and nothing is published
        text(pon, R.id.edit_how_money, ".");
        pon.findViewById(R.id.btn_send).performClick();
        // The toast is read after a short idle.
        idleFor(100);
        // The toast must be exactly the string that asks for the amount again.
        assertEquals(pon.getString(R.string.text_input_money2), ShadowToast.getTextOfLatestToast());
        assertFalse(pon.isFinishing());
        assertTrue(ShopRoutes.of(server).products.isEmpty());
    }

    @Test
    public void deletedProductLeavesTheListAndTheServer() throws Exception {
        User user = seller("张三汽配", "建国路1号");
        publish(user, "博世刹车片");
        // Keeps the single product's server ID to check that it is gone after the delete.
        long id = ShopRoutes.of(server).products.keySet().iterator().next();
        MyShopActivity shop = openShop();
        Shop_AddadItem_Activity tab = onSaleTab(shop);
        waitTimed("product listed", () -> names(tab).contains("博世刹车片"));
        // its own loads answer first: a page answered after the delete would empty the list under the removal
        waitForOnSaleTabStarted(shop);

        // Long-clicks position 0 by calling the tab's handler directly with no row view; the
        // dialog it opens is then confirmed.
        tab.onItemLongClick(tab.getListView(), null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        waitTimed("product removed", () -> tab.productAdapter.getProducts().isEmpty());
        // The delete reached the server: the ID no longer maps to a product.
        assertNull(ShopRoutes.of(server).products.get(id));
    }

    @Test
    public void aRefusedPageIsToldAndEndsTheLoad() throws Exception {
        seller("张三汽配", "建国路1号");
        // Every product-page request fails with code 1 and a message, which the tab must show as a
        // toast.
        server.route("/product/getProductList", call -> BackendServer.fail(1, "系统繁忙"));
        MyShopActivity shop = openShop();

        // isLoading must clear even though the page failed, so this wait also checks that a
        // failure ends the load.
        waitForOnSaleTabStarted(shop);
        assertTrue(ShadowToast.showedToast("系统繁忙"));
    }

    @Test
    public void publishingWithoutAnAddressAsksForTheShopFirst() throws Exception {
        seller("张三汽配", "");
        MyShopActivity shop = openShop();
        waitForEmptyShop(shop);

        shop.findViewById(R.id.btn_send_products).performClick();
        // The shop is given time to react before any starts are read.
        idleFor(100);

        // Drains every start, and none of them may be the product form.
        for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
            assertNotEquals(PonProductosActivity.class.getName(), next.getComponent().getClassName());
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Instead, a dialog asks for all the store details.
        assertEquals(shop.getString(R.string.text_input_all_message),
                ((TextView) prompt.findViewById(R.id.text_message)).getText().toString());
    }
}
