/*
 * Builds a non-standard parts demand end to end. A product is seeded on the server, then the part
 * is picked through the category tables, the car series through the model picker and the brand
 * through the brand grid, each returning to the same form. After the form shows the three picks
 * and gets a cropped picture, releasing it must post one demand whose user, ids, series, brand,
 * car-type flag and picture count match the picks.
 */
package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.teldefen.R;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import backend.PurchaseRoutes;
import backend.ShopRoutes;

public class NonStandardDemandTest extends ReleaseTestCase {

    @Test
    public void pickedPartSeriesAndBrandArePostedWithThePicture() throws Exception {
        User user = signIn("孙八", 1);
        // The product is stored under a fresh id so that the posted categoryId can be matched
        // against it.
        final long productId = server.nextId();
        ShopRoutes.of(server).products.put(productId, new JSONObject().put("productID", productId).put("storeID", 1)
                .put("userID", 1).put("productName", "陶瓷刹车片").put("categoryCode", "100200001").put("brandID", 5)
                .put("productModel", "P85").put("stock", 10).put("pics", new JSONArray()).put("carModels", new JSONArray()));
        ReleaseNonStandardGoodsActivity form = startActivity(ReleaseNonStandardGoodsActivity.class);

        // the part: a product of a category of the tables
        form.findViewById(R.id.info_parts).performClick();
        ClassficationSearchActivity tables = follow(ClassficationSearchActivity.class);
        GoodsDatabaseActivity products = openBrakePads(tables);
        row(products.getListView(), 0).findViewById(R.id.img_purchase_car).performClick();
        idleFor(0);
        // Choosing a product closes the tables screen that hosted the search.
        assertTrue(tables.isFinishing());

        // the car: a series
        form.findViewById(R.id.info_model).performClick();
        final ModelSearchActivity models = follow(ModelSearchActivity.class);
        waitFor("brands", () -> models.getListView().getExpandableListAdapter().getGroupCount() > 0);
        clickSeries(models.getListView(), "大众", "帕萨特");

        // the brand
        form.findViewById(R.id.info_brand).performClick();
        final BrandSearchActivity brands = follow(BrandSearchActivity.class);
        waitFor("brands", () -> brands.getGridView().getAdapter().getCount() > 0);
        clickCell(brands.getGridView(), R.id.title, "博世");
        idleFor(0);

        assertEquals("布雷博 刹车片 P85", text(form, R.id.tv_non_parts));
        assertEquals("帕萨特 车系", text(form, R.id.tv_non_model));
        assertEquals("博世", text(form, R.id.tv_non_brand));
        // Hands the form an 8x8 bitmap as a cropped image with the code 200, so the demand carries
        // exactly one picture.
        form.onImageCropped(200, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        form.findViewById(R.id.btn_release_nonstandard).performClick();
        final PurchaseRoutes purchases = PurchaseRoutes.of(server);
        // The post is answered off the main thread, so the test polls the server's store of
        // non-standard demands.
        waitFor("posted demand", () -> !purchases.nonStandardDemands.isEmpty());

        JSONObject demand = purchases.nonStandardDemands.values().iterator().next();
        assertEquals(user.userID, demand.getLong("userID"));
        assertEquals(productId, demand.getLong("categoryId"));
        assertEquals("S0401", demand.getString("seriesId"));
        assertEquals("1", demand.getString("brandId"));
        // After a series pick the test expects selectCarTypeFlag to be 1.
        assertEquals(1, demand.getInt("selectCarTypeFlag"));
        assertEquals(1, demand.getJSONArray("pics").length());
    }
}
