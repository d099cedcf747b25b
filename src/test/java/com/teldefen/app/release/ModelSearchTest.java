/*
 * Drives the car-model picker in two ways. Opened from the demand form's stalls_type field,
 * tapping a brand's series closes the picker and writes the series name back into that field.
 * Opened alone, its right nav button leads to a keyword search whose first result must carry the
 * brand, series and full model from the server.
 */
package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ChildCarBulerBean;

import org.junit.Test;

public class ModelSearchTest extends ReleaseTestCase {

    @Test
    public void seriesPickedForTheDemandFormBecomesItsCar() throws Exception {
        signIn("赵六", 1);
        ReleaseDemandActivity form = startActivity(ReleaseDemandActivity.class);
        form.findViewById(R.id.stalls_type).performClick();
        final ModelSearchActivity models = follow(ModelSearchActivity.class);
        // Brands load asynchronously, so the expandable list has no groups until they arrive.
        waitFor("brands", () -> models.getListView().getExpandableListAdapter().getGroupCount() > 0);

        clickSeries(models.getListView(), "宝马", "宝马X5");
        // Lets the picker's finish and the form's update run before the assertions.
        idleFor(0);

        assertTrue(models.isFinishing());
        assertEquals("宝马X5", ((TextView) form.findViewById(R.id.stalls_type)).getText().toString());
    }

    @Test
    public void modelsAreFoundOnTheServerByKeyword() throws Exception {
        signIn("赵六", 1);
        ModelSearchActivity models = startActivity(ModelSearchActivity.class);
        clickRightButton(models);
        final SearchLocalActivity search = follow(SearchLocalActivity.class);

        ((EditText) search.findViewById(R.id.search_layout_hint_text)).setText("凯美瑞");
        search.findViewById(R.id.btn_search).performClick();
        waitFor("models", () -> search.getAdapter().getCount() > 0);

        ChildCarBulerBean found = (ChildCarBulerBean) search.getListView().getItemAtPosition(0);
        assertEquals("丰田", found.car_one);
        assertEquals("凯美瑞", found.car_two);
        assertEquals("2018款 凯美瑞 2.0G 豪华版", found.car_three);
    }
}
