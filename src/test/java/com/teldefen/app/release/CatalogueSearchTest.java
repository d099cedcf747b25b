/*
 * Checks the catalogue screens of the release module. Before each test, one product is put
 * straight into the shop routes' store. Keyword search, the category tables and the
 * applicable-models screen are then each expected to find that product. A keyword searched or a
 * category opened must appear as history on a fresh search screen, and tapping that entry reopens
 * the category with its code.
 */
package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ProductAdapterBean;
import com.bellatro.client.android.app.ProductDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import backend.ShopRoutes;

public class CatalogueSearchTest extends ReleaseTestCase {

    private long productId;

    /** A shop's brake pads for the Passat, as the shop screens publish them. */
    @Before
    public void publishProduct() throws Exception {
        JSONObject seller = newUser("13900000009", "123456", "张三", 1);
        // The id is drawn from the server so the tests can compare it with the ids the screens
        // show.
        productId = server.nextId();
        // The record holds a brand id and a single car model code; the brand name and the series
        // that the screens show are not stored in it.
        ShopRoutes.of(server).products.put(productId, new JSONObject().put("productID", productId)
                .put("storeID", seller.getJSONObject("store").getLong("storeID")).put("userID", seller.getLong("userID")).put("productName", "陶瓷刹车片").put("categoryCode", "100200001").put("brandID", 5)
                .put("productModel", "P85").put("price", 260.0).put("stock", 10).put("pics", new JSONArray())
                .put("carModels", new JSONArray().put("M040101")));
    }

    @Test
    public void keywordSearchListsProductsAndKeepsTheKeyword() throws Exception {
        signIn("钱七", 1);
        SearchGoodsActivity search = startActivity(SearchGoodsActivity.class);
        ((EditText) search.findViewById(R.id.search_layout_hint_text)).setText("刹车片");
        search.findViewById(R.id.btn_search).performClick();

        final ShowSearchGoodsActivity results = follow(ShowSearchGoodsActivity.class);
        // Idle time of 500 is advanced before the result list is waited on.
        idleFor(500);
        waitFor("products", () -> results.getAdapter().getCount() > 0);
        ProductAdapterBean product = (ProductAdapterBean) results.getListView().getItemAtPosition(0);
        assertEquals("陶瓷刹车片", product.productTitle);
        assertEquals("布雷博", product.productBrand);
        // Tapping the result opens the detail, which is waited on until it shows the product's
        // name.
        clickItem(results.getListView(), product);
        final ProductDetailActivity detail = follow(ProductDetailActivity.class);
        waitTimed("detail shown", () -> "陶瓷刹车片".equals(text(detail, R.id.commodity_name_tv)));

        // A fresh search screen must list the last keyword as its first history entry.
        SearchGoodsActivity again = startActivity(SearchGoodsActivity.class);
        LinearLayout history = (LinearLayout) again.findViewById(R.id.search_content);
        assertEquals("刹车片", ((TextView) history.getChildAt(0).findViewById(R.id.tv_key)).getText().toString());
    }

    @Test
    public void categoryOfTheTablesListsItsProductsAndComesBackFromHistory() throws Exception {
        signIn("钱七", 1);
        ClassficationSearchActivity tables = startActivity(ClassficationSearchActivity.class);
        // openBrakePads comes from the base class, and the first row must be the seeded product.
        GoodsDatabaseActivity products = openBrakePads(tables);
        assertEquals(productId, ((ProductAdapterBean) products.getListView().getItemAtPosition(0)).productID);

        SearchGoodsActivity search = startActivity(SearchGoodsActivity.class);
        LinearLayout history = (LinearLayout) search.findViewById(R.id.search_content);
        // The category opened above is now the first history entry, and tapping it reopens the
        // goods list with the category code under the extra categotyId.
        history.getChildAt(0).performClick();
        Intent reopened = follow(GoodsDatabaseActivity.class).getIntent();
        assertEquals("100200001", reopened.getStringExtra("categotyId"));
    }

    @Test
    public void applicableModelsOfAProductComeFromItsSeries() throws Exception {
        signIn("钱七", 1);
        // The product id is passed as a long extra.
        Intent intent = new Intent(app(), ApplicableModelsActivity.class).putExtra("extra_longProductId", productId);
        final ApplicableModelsActivity models = startActivity(ApplicableModelsActivity.class, intent);
        final LinearLayout rows = (LinearLayout) models.findViewById(R.id.view_content);
        waitFor("series rows", () -> rows.getChildCount() > 0);

        assertEquals("帕萨特", ((TextView) rows.getChildAt(0).findViewById(R.id.text_two)).getText().toString());
        // The model text ends in a newline after the single model found for M040101.
        assertEquals("2018款 帕萨特 330TSI 豪华版\n",
                ((TextView) rows.getChildAt(0).findViewById(R.id.text_three)).getText().toString());
    }
}
