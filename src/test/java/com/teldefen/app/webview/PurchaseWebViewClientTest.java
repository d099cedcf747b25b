/*
 * Exercises the link handler of the purchase centre's web page by calling it directly with the
 * page's link schemes. A purchase: link asks for a receipt area when none is kept, and opens the
 * model picker once one is. The product:, store: and https links open their screens, and product
 * clicks are counted on the server. A helper: link opens a chat with the purchase supporter, and a
 * finished page load pops up the operation's red envelopes. Each test starts from a signed-in
 * user's purchase centre.
 */
package com.teldefen.app.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teldefen.R;
import com.teldefen.app.me.ChooseReceiptAddressActivity;
import com.teldefen.app.purchase.ShopDetailActivity;
import com.teldefen.app.release.ModelSearchActivity;
import com.teldefen.app.release.PurchaseCenterActivity;
import com.teldefen.app.release.ReleaseTestCase;
import com.teldefen.widget.ClearEditText;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.PurchaseRoutes;

public class PurchaseWebViewClientTest extends ReleaseTestCase {

    private PurchaseCenterActivity centre;
    private WebView page;
    /**
     * The client the page was given, taken from the WebView's shadow so that links can be fed to
     * it without loading anything.
     */
    private PurchaseWebViewClient links;

    /** The purchase centre of a signed-in user, its page in. */
    @Before
    public void openPurchaseCentre() throws Exception {
        signIn("周九", 1);
        centre = startActivity(PurchaseCenterActivity.class);
        page = (WebView) centre.findViewById(R.id.webview);
        links = (PurchaseWebViewClient) shadowOf(page).getWebViewClient();
    }

    @Test
    public void purchaseLinkAsksForTheReceiptAreaFirst() throws Exception {
        // Loads the area table and waits for it, so that a picked place can be resolved to an area
        // id.
        CityAreaConstant.initRawCityArea(centre, false);
        waitFor("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        // Removing the kept area makes the next purchase: link ask for one.
        centre.sharedPrefs.edit().remove("share_addr_areaid").commit();

        links.shouldOverrideUrlLoading(page, "purchase:");
        idleFor(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The dialog's positive button starts the receipt-address picker for a result, which the
        // test opens here.
        final ChooseReceiptAddressActivity choose = followForResult(centre, ChooseReceiptAddressActivity.class);
        ((ClearEditText) choose.findViewById(R.id.search_layout_hint_text)).setText("汽配城");
        final ListView places = (ListView) choose.findViewById(R.id.list_address);
        waitFor("places", () -> places.getAdapter().getCount() > 0);
        clickRow(places, 0);
        // Passing the picker's result back lets the centre store the area of the first place,
        // which is 110105 in this test.
        returnResult(choose, centre);
        assertEquals(110105, centre.sharedPrefs.getInt("share_addr_areaid", -1));

        links.shouldOverrideUrlLoading(page, "purchase:");
        // With an area now kept, the same link goes straight to the model picker.
        follow(ModelSearchActivity.class);
    }

    @Test
    public void productStoreAndWebLinksOpenTheirScreensAndProductClicksAreCounted() throws Exception {
        links.shouldOverrideUrlLoading(page, "product:12");
        assertEquals(12, follow(ProductDetailActivity.class).getIntent().getIntExtra("extra_productId", 0));
        links.shouldOverrideUrlLoading(page, "store:5");
        Intent store = nextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), store.getComponent().getClassName());
        // The store id reaches the shop screen as a string extra, not as a number.
        assertEquals("5", store.getStringExtra("put_key"));
        links.shouldOverrideUrlLoading(page, "https://www.partsapi.example/h5/activity.do");
        Intent web = nextStartedActivity();
        assertEquals(DiscountGroupWebviewActivity.class.getName(), web.getComponent().getClassName());

        final PurchaseRoutes purchases = PurchaseRoutes.of(server);
        // Click counts are sent in the background. The test waits for two entries and checks that
        // the one keyed 1:12:12 was counted once.
        waitFor("click counts", () -> purchases.clicks.size() == 2);
        assertEquals(1, purchases.clicks.get("1:12:12").get());
    }

    @Test
    public void helperLinkOpensTheChatWithAPurchaseSupporter() throws Exception {
        JSONObject supporter = newUser("13900000001", "123456", "采购助手", 1).put("isPurchaseSupporter", 1);

        links.shouldOverrideUrlLoading(page, "helper:");
        // Finding the supporter takes a server round trip, so the chat screen starts later.
        waitFor("chat", () -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent chat = nextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must be with the user flagged as purchase supporter.
        assertEquals(supporter.getLong("userID"), chat.getLongExtra("extra_longUid", 0));
    }

    @Test
    public void redEnvelopesOfTheOperationPopUpOnceThePageIsIn() throws Exception {
        // Calling onPageFinished as the WebView would once the page is in triggers the red
        // envelope popup.
        links.onPageFinished(page, page.getUrl());
        waitFor("red envelope popup", () -> {
            PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        ListView envelopes = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_pop);
        // The popup's list must hold exactly one envelope.
        assertEquals(1, envelopes.getAdapter().getCount());
    }
}
