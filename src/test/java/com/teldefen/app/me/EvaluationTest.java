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

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;

import backend.MeRoutes;

public class EvaluationTest extends AppTestCase {

    /** The row at this position as the list's adapter draws it. */
    private static View row(EvaluationListActivity list, int position) {
        return list.getAdapter().getView(position, null, list.getListView());
    }

    @Test
    public void ratesADealFromTheListWithATagAndStars() throws Exception {
        User user = signIn("张三", 1);
        JSONObject todo = MeRoutes.of(server).addEvaluation(user.userID, new JSONObject()
                .put("evaluateType", 3).put("evaluatedUserName", "李四").put("evaluatedStoreName", "四哥汽配")
                .put("userbid", new JSONObject().put("userBidId", 501).put("price", 120.5).put("bidDesc", "原厂刹车片").put("groupNo", 9001)));

        final EvaluationListActivity list = startActivity(EvaluationListActivity.class);
        idleFor(200);
        waitFor("evaluations", () -> list.getAdapter().getCount() > 0);
        row(list, 0).findViewById(R.id.btn_eva).performClick();
        Intent asked = nextStartedActivity();
        assertEquals(StarEvalutionActivity.class.getName(), asked.getComponent().getClassName());

        final StarEvalutionActivity star = startActivity(StarEvalutionActivity.class, asked);
        final GridView tags = (GridView) star.findViewById(R.id.grid_star_tag);
        waitFor("tags", () -> tags.getAdapter().getCount() == 5);
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.item_btn_tag).performClick();
        View stars = star.findViewById(R.id.ratingbar);
        shadowOf(Looper.getMainLooper()).idle();
        stars.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, stars.getHeight() / 2f, 0));
        star.findViewById(R.id.btn_send).performClick();

        waitFor("thanks dialog", () -> showingDialog() instanceof CommonDialog);
        ((CommonDialog) showingDialog()).getButton(1).performClick();
        assertEquals(35, shadowOf(star).getResultCode());
        assertEquals(2, todo.getInt("status"));
        assertEquals(4, todo.getInt("degree"));
        assertEquals(1, todo.getInt("evaluateFlag"));
        waitFor("row marked", () -> "已评价".equals(((Button) row(list, 0).findViewById(R.id.btn_eva)).getText().toString()));
    }
}
