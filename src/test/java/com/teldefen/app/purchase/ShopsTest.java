/*
 * Exercises tab 4 of the main screen, the shop list, against a test server. shop() seeds a seller
 * with a saved store, one part category and some products, and openShops() then signs in a buyer
 * and opens the tab. The tests read titles and product names out of the adapters through shops()
 * and products(). They narrow the list by category through ShopTypeActivity and by city through a
 * drop-down read with shownList() and pick(), search products across shops, and check which
 * ShopDetailActivity or ProductDetailActivity intent each tap starts. The last shop request is
 * checked to carry both filters at once.
 */
package com.teldefen.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.ShopDetailAdapter;
import com.teldefen.adapter.ShopListAdapter;
import com.teldefen.adapter.bean.ProductListBeans;
import com.teldefen.adapter.bean.ShopListBean;
import com.bellatro.client.android.app.ProductDetailActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Tab 4: the shops that sellers saved, filtered, searched by product, and opened. */
public class ShopsTest extends AppTestCase {

    /**
     * Two area ids in different cities, so the city filter can tell the seeded shops apart.
     */
    private static final int CHAOYANG = 110105;
    private static final int PUDONG = 310115;

    /** A seller who saved a shop in the area selling one part category, with these products on sale. */
    private JSONObject shop(String phone, String title, int areaId, String code, String category, String... products) throws Exception {
        JSONObject seller = newUser(phone, "123456", title, 1);
        // The store is saved with the given area before its category is set, with pics as an empty
        // JSON array.
        post(seller, "/store/saveORUpdateStoreInfo", "storeTitle", title, "areaID", String.valueOf(areaId), "address", "一号", "pics", "[]");
        // as the app saves a part category: "0" for the car brand it has not
        JSONArray cats = new JSONArray().put(new JSONObject().put("categoryTitle", category).put("byjCode", code)
                .put("logoCode", "0"));
        // categorys is sent as the string of a one-entry JSON array.
        post(seller, "/store/updateStoreCategory", "categorys", cats.toString());
        for (String name : products) {
            // Each product reuses the store's id and area and the shop's category code, with price
            // 120.5 and stock 8.
            post(seller, "/product/saveProductInfo", "storeID", seller.getJSONObject("store").getString("storeID"),
                    "productName", name, "categoryCode", code, "price", "120.5", "stock", "8", "areaID", String.valueOf(areaId),
                    "pics", "[]", "attributesArray", "[]", "carModelsArray", "[]");
        }
        return seller;
    }

    /** The main screen's tab 4 of a signed-in buyer. */
    private ShopListActivity openShops() throws Exception {
        // Tab 4 is reached through the main screen's tab bar, and its list is the current child
        // activity.
        signIn("李四", 2);
        MainActivity main = startActivity(MainActivity.class);
        main.findViewById(R.id.tabbar4).performClick();
        return (ShopListActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private static List<String> shops(ShopListActivity list) {
        List<String> titles = new ArrayList<String>();
        // Titles come from the adapter's ShopListBean in data order, so comparing the joined
        // string also checks the order.
        ShopListBean shown = ((ShopListAdapter) list.getAdapter()).getShopList();
        for (ShopListBean.DataEntity shop : shown.getData()) {
            titles.add(shop.getStoreTitle());
        }
        return titles;
    }

    private static List<String> products(List<ProductListBeans> shown) {
        List<String> names = new ArrayList<String>();
        for (ProductListBeans p : shown) {
            names.add(p.productName);
        }
        return names;
    }

    /** Taps the text of the row of a drop-down list. */
    private static void pick(ListView list, int position) {
        // The click goes to the txt_item view of a row built fresh by getView, rather than through
        // performItemClick on the list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.txt_item).performClick();
    }

    @Test
    public void savedShopFoundInTab4AndOpened() throws Exception {
        shop("13900000001", "张三汽配", CHAOYANG, "100200001", "刹车片", "博世刹车片");
        ShopListActivity list = openShops();
        waitTimed("shops", () -> !list.isLoading() && shops(list).size() == 1);
        assertEquals("[张三汽配]", shops(list).toString());

        ListView rows = list.getListView();
        // The row view is built and passed to performItemClick, and the intent it starts is then
        // run as ShopDetailActivity.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShopDetailActivity detail = startActivity(ShopDetailActivity.class, started(ShopDetailActivity.class));
        // The wait ends only once the header is visible and the products have arrived.
        waitTimed("shop shown", () -> detail.headerView.getVisibility() == View.VISIBLE && !detail.productAdapter.getProducts().isEmpty());
        assertEquals("张三汽配", detail.shopNameText.getText().toString());
        assertEquals("刹车片", detail.allCategoriesText.getText().toString());
        assertEquals("[博世刹车片]", products(detail.productAdapter.getProducts()).toString());

        GridView grid = detail.getGridView();
        // onItemClick is called directly with grid position 0, and the started intent must carry
        // that product's id under extra_productId.
        detail.onItemClick(grid, null, 0, 0);
        Intent product = started(ProductDetailActivity.class);
        assertEquals(detail.productAdapter.getProducts().get(0).productID, product.getIntExtra("extra_productId", 0));
    }

    @Test
    public void shopsFilteredByWhatTheySellAndByCity() throws Exception {
        shop("13900000001", "张三汽配", CHAOYANG, "100200001", "刹车片", "博世刹车片");
        shop("13900000002", "王五机油", PUDONG, "100300001", "机油", "壳牌机油");
        ShopListActivity list = openShops();
        waitTimed("shops", () -> !list.isLoading() && shops(list).size() == 2);

        list.findViewById(R.id.layout_category).performClick();
        Intent pickType = started(ShopTypeActivity.class);
        ShopTypeActivity types = startActivity(ShopTypeActivity.class, pickType);
        GridView hot = (GridView) types.findViewById(R.id.purchase_hot_type_gv);
        // One category for each seeded shop, and none under all_car_gv.
        waitTimed("categories", () -> hot.getAdapter().getCount() == 2);
        assertEquals(0, ((GridView) types.findViewById(R.id.all_car_gv)).getAdapter().getCount());
        // Position 1 is the oil category, and tapping it must finish ShopTypeActivity.
        hot.getAdapter().getView(1, null, hot).findViewById(R.id.shop_type_fl).performClick();
        assertTrue(types.isFinishing());
        // The type screen's result code and intent are handed to the list by the test itself
        // through receiveResult.
        shadowOf(list).receiveResult(pickType, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        waitTimed("oil shops", () -> !list.isLoading() && shops(list).toString().equals("[王五机油]"));
        assertEquals("机油", ((TextView) list.findViewById(R.id.txt_category)).getText().toString());

        // Both filters at once: there is no oil shop in Beijing.
        list.findViewById(R.id.layout_city).performClick();
        // More than one row means the cities have loaded, and row 1 is picked next.
        waitTimed("the cities that the screen asks for", () -> shownList().getAdapter().getCount() > 1);
        pick(shownList(), 1);
        waitTimed("oil shops in Beijing", () -> !list.isLoading() && shops(list).isEmpty());
        // The empty list shows its message in the pull-to-refresh frame's content view.
        assertEquals("暂无店铺", ((TextView) ((PtrFrameLayout) list.findViewById(R.id.ptr_frame)).getContentView()).getText().toString());
        List<String> asked = requests("/store/getStoreAndProductList");
        // The last shop request must carry the picked city's areaID and the oil category's byjCode
        // together; the request text serves as the failure message.
        assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).contains("areaID=110100")
                && asked.get(asked.size() - 1).contains("byjCode=100300001"));
    }

    @Test
    public void productsSearchedAcrossShops() throws Exception {
        shop("13900000001", "张三汽配", CHAOYANG, "100200001", "刹车片", "博世刹车片");
        // This shop sells two products, but only one of them matches the keyword, so two brake
        // pads are found across both shops.
        shop("13900000002", "王五汽配", PUDONG, "100200001", "刹车片", "菲罗多刹车片", "壳牌机油");
        ShopListActivity list = openShops();
        list.findViewById(R.id.img_search).performClick();
        ShopSearchListActivity search = startActivity(ShopSearchListActivity.class, started(ShopSearchListActivity.class));
        ShopDetailAdapter found = (ShopDetailAdapter) search.getAdapter();

        ((TextView) search.findViewById(R.id.search_shop_item)).setText("刹车片");
        waitTimed("brake pads", () -> !search.isLoading() && products(found.getProducts()).size() == 2);

        search.findViewById(R.id.layout_city).performClick();
        // More than two rows, so that row 2 exists; picking it leaves only the product of the shop
        // in PUDONG.
        waitTimed("the cities that the screen asks for", () -> shownList().getAdapter().getCount() > 2);
        pick(shownList(), 2);
        waitTimed("brake pads in Shanghai", () -> !search.isLoading() && products(found.getProducts()).toString().equals("[菲罗多刹车片]"));

        // The first product found must open ProductDetailActivity with its id.
        search.onItemClick(search.getGridView(), null, 0, 0);
        assertEquals(found.getProducts().get(0).productID, started(ProductDetailActivity.class).getIntExtra("extra_productId", 0));
    }

    /** The list of the drop-down that was shown last. */
    private ListView shownList() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The popup must still be showing, so a closed drop-down fails here rather than returning
        // a list that is no longer on screen.
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.pop_listview);
    }
}
