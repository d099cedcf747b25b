package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ChildCarBulerBean;
import com.teldefen.db.CategoryMaintainOneBean;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import backend.PurchaseRoutes;

public class FastDemandTest extends ReleaseTestCase {

    @Test
    public void fastDemandForAModelIsPostedWithItsParts() throws Exception {
        User user = signIn("李四", 1);
        // the car: a brand's series from the category database, then its models from the server
        final ModelSearchActivity models = startActivity(ModelSearchActivity.class);
        waitFor("brands", () -> models.getListView().getExpandableListAdapter().getGroupCount() > 0);
        clickSeries(models.getListView(), "奥迪", "奥迪A4L");
        final SearchLocalActivity carSearch = follow(SearchLocalActivity.class);
        waitFor("models of the series", () -> carSearch.getAdapter().getCount() > 1);
        ChildCarBulerBean car = (ChildCarBulerBean) carSearch.getListView().getItemAtPosition(0);
        assertEquals("2018款 奥迪A4L 40 TFSI 时尚型", car.car_three);
        clickItem(carSearch.getListView(), car);

        // the parts: a top-level category, then two of its parts
        ReleaseDemandNewActivity form = follow(ReleaseDemandNewActivity.class);
        form.findViewById(R.id.btn_category).performClick();
        final ChooseCategoryListActivity categories = followForResult(form, ChooseCategoryListActivity.class);
        final ListView categoryList = (ListView) categories.findViewById(R.id.listview);
        waitFor("part categories", () -> categoryList.getAdapter().getCount() > 0);
        clickRow(categoryList, indexOf(categories.categoryBeans, "保养件"));
        final SearchLocalActivity partSearch = followForResult(categories, SearchLocalActivity.class);
        waitFor("parts", () -> partSearch.getAdapter().getCount() > 2);
        row(partSearch.getListView(), 0).findViewById(R.id.layout_check).performClick();
        row(partSearch.getListView(), 1).findViewById(R.id.layout_check).performClick();
        clickRightButton(partSearch);
        returnResult(partSearch, categories);
        returnResult(categories, form);

        form.findViewById(R.id.btn_release).performClick();
        final PurchaseRoutes purchases = PurchaseRoutes.of(server);
        waitFor("posted demand", () -> !purchases.groupsOf(user.userID).isEmpty());

        List<JSONObject> posted = purchases.groupsOf(user.userID);
        JSONObject group = posted.get(0);
        assertEquals("M010101", group.getString("carModelCode"));
        JSONArray parts = group.getJSONArray("productCategoryList");
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < parts.length(); i++) {
            names.add(parts.getJSONObject(i).getString("categoryName"));
        }
        assertEquals(new TreeSet<String>(Arrays.asList("机油滤清器", "空气滤清器")), names);
    }

    private static int indexOf(List<CategoryMaintainOneBean> categories, String name) {
        for (int i = 0; i < categories.size(); i++) {
            if (name.equals(categories.get(i).categoryName)) {
                return i;
            }
        }
        throw new AssertionError("no category " + name);
    }
}
