package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.adapter.bean.ChildCarBulerBean;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.db.ChildListOneBean;
import com.teldefen.db.ChildListTwoBean_11;
import com.teldefen.image.LocationHelper;
import com.tencent.map.geolocation.TencentLocationManager;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.Predicate;

import backend.PurchaseRoutes;

/**
 * Helpers of the demand and catalogue tests: following the app from screen to screen and handing
 * results back as the system would.
 */
public abstract class ReleaseTestCase extends AppTestCase {

    /** Where the device is, as the location stand-in reads it. */
    static final String FIX = "39.98,116.30,北京市,北京市,海淀区,中关村大街";

    /** The device has a position, and the app has located it as it does at its start. */
    @Before
    public void locate() {
        System.setProperty(TencentLocationManager.FIX_PROPERTY, FIX);
        new LocationHelper(app()).locate(null);
        idleFor(0);
    }

    @After
    public void forgetPosition() {
        System.clearProperty(TencentLocationManager.FIX_PROPERTY);
    }

    /** Opens the screen that the app started last, checking its class. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the caller started for a result. */
    protected <T extends Activity> T followForResult(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("no screen was started for a result", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that asked for it. */
    protected void returnResult(Activity finished, Activity caller) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    protected void clickRightButton(Activity activity) {
        activity.findViewById(R.id.nav_right_text).performClick();
    }

    /** Taps the row of the list showing this item. */
    protected void clickItem(ListView list, Object item) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == item) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + item);
    }

    /** Taps the row at this position. */
    protected void clickRow(ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Taps the cell of the grid whose text view (of this id) shows this text. */
    protected void clickCell(GridView grid, int textId, String text) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i)) {
                TextView shown = (TextView) adapter.getView(i, null, grid).findViewById(textId);
                if (shown != null && text.equals(shown.getText().toString())) {
                    grid.performItemClick(null, i, adapter.getItemId(i));
                    return;
                }
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Expands the brand and taps its series with this name. */
    protected void clickSeries(ExpandableListView list, String brand, String series) {
        clickChild(list, g -> brand.equals(((ChildListOneBean) g).logoName),
                c -> series.equals(((ChildListTwoBean_11) c).seriesName));
    }

    /** Expands the first group that the test names and taps its first child that the test names. */
    protected void clickChild(ExpandableListView list, Predicate<Object> group, Predicate<Object> child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (group.test(adapter.getGroup(g))) {
                list.expandGroup(g);
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (child.test(adapter.getChild(g, c))) {
                        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                        list.performItemClick(null, flat, adapter.getChildId(g, c));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no such child");
    }

    /**
     * Posts the app's fast demand for an Audi A4L as the buyer does: the car (a brand's series from
     * the category database, then its models from the server), then a top-level category and two of
     * its parts (its oil and air filters); answers the demand as the server keeps it.
     */
    protected JSONObject postFastDemand(User buyer) throws Exception {
        final ModelSearchActivity models = startActivity(ModelSearchActivity.class);
        waitFor("brands", () -> models.getListView().getExpandableListAdapter().getGroupCount() > 0);
        clickSeries(models.getListView(), "奥迪", "奥迪A4L");
        final SearchLocalActivity carSearch = follow(SearchLocalActivity.class);
        waitFor("models of the series", () -> carSearch.getAdapter().getCount() > 1);
        ChildCarBulerBean car = (ChildCarBulerBean) carSearch.getListView().getItemAtPosition(0);
        assertEquals("2018款 奥迪A4L 40 TFSI 时尚型", car.car_three);
        clickItem(carSearch.getListView(), car);

        final ReleaseDemandNewActivity form = follow(ReleaseDemandNewActivity.class);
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
        waitFor("posted demand", () -> !purchases.groupsOf(buyer.userID).isEmpty() && form.isFinishing());
        return purchases.groupsOf(buyer.userID).get(0);
    }

    private static int indexOf(List<CategoryMaintainOneBean_11> categories, String name) {
        for (int i = 0; i < categories.size(); i++) {
            if (name.equals(categories.get(i).categoryName)) {
                return i;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /**
     * In the tables (the category search), picks the brake pads of the wearing parts and waits for
     * the products list that this opens.
     */
    protected GoodsDatabaseActivity openBrakePads(ClassficationSearchActivity tables) throws Exception {
        final ClassFicationTable2 maintain = (ClassFicationTable2) tables.getLocalActivityManager()
                .getActivity(ClassFicationTable2.class.getName());
        waitFor("categories", () -> maintain.listView.getExpandableListAdapter().getGroupCount() > 0);
        clickChild(maintain.listView, g -> "易损件".equals(((CategoryMaintainOneBean_11) g).categoryName),
                c -> "刹车片".equals(((CategoryMaintainTwoBean_11) c).categoryName));
        final GoodsDatabaseActivity products = follow(GoodsDatabaseActivity.class);
        idleFor(500);
        waitFor("products", () -> products.getAdapter().getCount() > 0);
        return products;
    }

    /** A row view of the list's adapter, as the list would show it at this position. */
    protected View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
