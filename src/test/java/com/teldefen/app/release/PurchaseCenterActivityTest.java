/*
 * Checks how the purchase centre gets the delivery area it keeps under share_addr_areaid. The area
 * comes either from a district the app located at start, or, when none is kept, from an address
 * the user picks after a posting link asks for one.
 */
package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.tencent.map.geolocation.TencentLocationManager;
import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tab 1: the delivery area that posting a purchase needs, from the location or picked by the user. */
public class PurchaseCenterActivityTest extends AppTestCase {

    /**
     * Reads the kept area id, or -1 when none is stored.
     */
    private int deliveryArea() {
        return app().getSharedPreferences("share_addr_file_name", Context.MODE_PRIVATE).getInt("share_addr_areaid", -1);
    }

    @Test
    public void locatedDistrictBecomesTheDeliveryArea() throws Exception {
        // The property gives the location manager a fix in 朝阳区, and the finally block clears it so
        // later tests start without a position.
        System.setProperty(TencentLocationManager.FIX_PROPERTY, "39.91,116.46,北京市,北京市,朝阳区,建国路");
        try {
            app().onCreate(); // the Application locates the device at start
            idleFor(0);
        } finally {
            System.clearProperty(TencentLocationManager.FIX_PROPERTY);
        }
        assertEquals("朝阳区", app().getSharedPreferences("location_file", Context.MODE_PRIVATE).getString("districe", ""));
        startActivity(WelcomeActivity.class);
        idleFor(100);
        // Area data loads asynchronously after the welcome screen, and the district can only map
        // to an id once the area for 110105 is present.
        waitFor("the areas", () -> CityAreaConstant.getCityArea(110105) != null);

        startActivity(PurchaseCenterActivity.class);
        assertEquals(110105, deliveryArea());
    }

    @Test
    public void withoutDeliveryAreaPostingAsksForOneAndKeepsThePick() throws Exception {
        signIn("张三", 1);
        PurchaseCenterActivity centre = startActivity(PurchaseCenterActivity.class);
        WebView page = (WebView) centre.findViewById(R.id.webview);
        // Follows a purchase: link as the page would. With no area kept, this shows a dialog whose
        // button at index 1 opens the receipt-address picker.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "purchase:");
        idleFor(0);
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButton(1).performClick();
        Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("com.teldefen.app.me.ChooseReceiptAddressActivity", pick.getComponent().getClassName());

        // Returns area 440305 under request code 10, as the picker would, and the centre must
        // store it.
        shadowOf(centre).receiveResult(pick, 10, new Intent().putExtra("areaid", 440305).putExtra("addr", "科技园"));
        assertEquals(440305, deliveryArea());
    }
}
