/*
 * Posts a single-part demand starting from the maintenance category grid. A category, then its
 * brake-pads part, then a brand's series in the model picker lead on to the demand form. The test
 * sets a count, sends the form, and checks the posted group's series, category, title and count.
 * It then follows the success dialog to the detail screen of the posted purchase.
 */
package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.teldefen.R;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.PurchaseRoutes;

public class SinglePartDemandTest extends ReleaseTestCase {

    @Test
    public void partOfACategoryIsPostedForTheChosenSeries() throws Exception {
        User user = signIn("王五", 1);
        // the part: a maintenance category, then one of its parts, from the category database
        Intent intent = new Intent(app(), CategoryMaintain_Activity_ForMain_Activity.class).putExtra("extra_from_type", 5);
        CategoryMaintain_Activity_ForMain_Activity kinds = startActivity(CategoryMaintain_Activity_ForMain_Activity.class, intent);
        clickCell(kinds.getGridView(), R.id.base_item_title, "易损件");
        CategoryMaintainTwo_Activity_ForMain_Activity parts = follow(CategoryMaintainTwo_Activity_ForMain_Activity.class);
        clickCell(parts.getGridView(), R.id.base_item_title, "刹车片");
        // the car
        final ModelSearchActivity models = follow(ModelSearchActivity.class);
        waitFor("brands", () -> models.getListView().getExpandableListAdapter().getGroupCount() > 0);
        clickSeries(models.getListView(), "大众", "帕萨特");

        ReleaseDemandActivity form = follow(ReleaseDemandActivity.class);
        // The form arrives already holding the part chosen on the earlier screens.
        assertEquals("刹车片", form.categoryEdit.getText().toString());
        ((EditText) form.findViewById(R.id.tv_count)).setText("4");
        form.findViewById(R.id.btn_send).performClick();
        final PurchaseRoutes purchases = PurchaseRoutes.of(server);
        // Sending posts in the background, so the test polls the buyer's posted groups.
        waitFor("posted demand", () -> !purchases.groupsOf(user.userID).isEmpty());

        JSONObject group = purchases.groupsOf(user.userID).get(0);
        assertEquals("S0401", group.getString("seriesCode"));
        JSONObject part = group.getJSONArray("productCategoryList").getJSONObject(0);
        assertEquals("100200001", part.getString("categoryCode"));
        // The title joins the part name with the series name in brackets.
        assertEquals("刹车片[帕萨特]", part.getString("productTitle"));
        assertEquals(4, part.getInt("purchaseCount"));

        // the success dialog's OK opens the purchase posted
        // the 正在发布… loading dialog shows first: wait for the dialog that holds the OK button
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        final PurchaseDetail_ForMyPurchase_Activity detail = follow(PurchaseDetail_ForMyPurchase_Activity.class);
        // The detail loads from the server, so the test waits for the part name to appear.
        waitTimed("the purchase", () -> "刹车片".equals(text(detail, R.id.addr_content_item)));
    }
}
