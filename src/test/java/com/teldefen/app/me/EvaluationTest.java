/*
 * Follows a paid, shipped order from receipt to rating. The buyer confirms receipt in the order
 * detail, opens the evaluation list, taps the row's rate button, picks the first tag and a star
 * rating, and sends. Order setup and sign-in come from OrderTestCase, and MeRoutes on the fake
 * server holds the evaluation record checked at the end.
 */
package com.teldefen.app.me;

import static com.teldefen.app.me.MeScreens.showingDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.teldefen.R;
import com.bellatro.client.android.dialog.CommonDialog;

import org.json.JSONObject;
import org.junit.Test;

import backend.MeRoutes;
import backend.OrderRoutes;
import main.com.bellatro.order_lib.OrderTestCase;

public class EvaluationTest extends OrderTestCase {

    /** The row at this position as the list's adapter draws it. */
    private static View row(EvaluationListActivity list, int position) {
        // A fresh row view is built from the adapter on each call, so it reflects the current
        // data; the last check relies on this to see the button text change.
        return list.getAdapter().getView(position, null, list.getListView());
    }

    @Test
    public void ratesAReceivedOrderFromTheListWithATagAndStars() throws Exception {
        sellerAndBuyer();
        OrderRoutes.Order order = placePaidOrder();
        shipped(order);
        signInAsBuyer();
        openDetail(order, true, "卖家已发货").findViewById(R.id.btn_pay).performClick();
        dialog("confirm receipt").findViewById(R.id.btn_positive).performClick();
        // Confirming receipt moves the server's order to finished, which the evaluation list
        // needs.
        waitTimed("received", () -> order.status == OrderRoutes.STATUS_FINISHED);

        final EvaluationListActivity list = startActivity(EvaluationListActivity.class);
        idleFor(200);
        waitFor("evaluations", () -> list.getAdapter().getCount() > 0);
        assertEquals("博世刹车片", text(row(list, 0), R.id.txt_tip1_title));
        row(list, 0).findViewById(R.id.btn_eva).performClick();
        Intent asked = nextStartedActivity();
        // The rate button only records the start of the star screen, so the test launches it from
        // that intent.
        assertEquals(StarEvalutionActivity.class.getName(), asked.getComponent().getClassName());

        final StarEvalutionActivity star = startActivity(StarEvalutionActivity.class, asked);
        final GridView tags = (GridView) star.findViewById(R.id.grid_star_tag);
        // The tag grid is filled from the server, and the test waits for its 5 tags.
        waitFor("tags", () -> tags.getAdapter().getCount() == 5);
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.item_btn_tag).performClick();
        View stars = star.findViewById(R.id.ratingbar);
        // Running the main looper lays the rating bar out; with zero width the touch below would
        // land at 0.
        shadowOf(Looper.getMainLooper()).idle();
        // An ACTION_UP at 70% of the bar's width sets the rating, which the test expects the
        // server to record as degree 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, stars.getHeight() / 2f, 0));
        star.findViewById(R.id.btn_send).performClick();

        waitFor("thanks dialog", () -> showingDialog() instanceof CommonDialog);
        ((CommonDialog) showingDialog()).getButton(1).performClick();
        assertEquals(35, shadowOf(star).getResultCode());
        JSONObject todo = MeRoutes.of(server).evaluations.get(buyerAccount.getLong("userID")).get(0);
        assertEquals(2, todo.getInt("status"));
        assertEquals(4, todo.getInt("degree"));
        assertEquals(1, todo.getInt("evaluateFlag"));
        waitFor("row marked", () -> "已评价".equals(((Button) row(list, 0).findViewById(R.id.btn_eva)).getText().toString()));
    }
}
