package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.db.ChildListOneBean;
import com.teldefen.db.ChildListTwoBean;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Helpers of the demand and catalogue tests: following the app from screen to screen and handing
 * results back as the system would.
 */
@Config(shadows = InstantScroller.class)
abstract class ReleaseTestCase extends AppTestCase {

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

    /** Expands the brand and taps its series with this name. */
    protected void clickSeries(ExpandableListView list, String brand, String series) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (brand.equals(((ChildListOneBean) adapter.getGroup(g)).logoName)) {
                list.expandGroup(g);
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (series.equals(((ChildListTwoBean) adapter.getChild(g, c)).seriesName)) {
                        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                        list.performItemClick(null, flat, adapter.getChildId(g, c));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no series " + brand + " " + series);
    }

    /** A row view of the list's adapter, as the list would show it at this position. */
    protected View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
