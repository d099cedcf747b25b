/*
 * Opens each web page of the app from the screen that links to it. It checks the address the
 * WebView last loaded, built on the server's URL, and that the server answers that address with
 * the expected page. openMeTab starts MainActivity on tab 5 and returns its hosted profile
 * activity. fetch makes a real HTTP GET to the server. The group-deal test also feeds a product
 * link to the page's WebViewClient. It then checks that ProductDetailActivity starts and that the
 * click is counted on the server.
 */
package com.teldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.teldefen.AppTestCase;
import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.app.me.MyProfileActivity;
import com.teldefen.app.webview.DiscountGroupWebviewActivity;
import com.teldefen.app.webview.InviteCodeActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import backend.BackendServer;
import backend.ShopRoutes;

/** The web pages the app opens, each at the address it builds on BASE_URL. */
public class WebPagesTest extends AppTestCase {

    /** The "me" tab as MainActivity hosts it (tab 5). */
    private MyProfileActivity openMeTab() {
        // Tab index 5 opens MainActivity on the me tab. The hosted child is looked up with its
        // class name as the id, so MainActivity must register it under that name.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("extra_tabbarIndex", 5);
        MainActivity main = startActivity(MainActivity.class, intent);
        return (MyProfileActivity) main.getLocalActivityManager().getActivity(MyProfileActivity.class.getName());
    }

    private static String loadedUrl(WebView web) {
        // Robolectric's WebView shadow only records the URL given to loadUrl; the test reads it
        // rather than a rendered page.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page the server answers at this address (what the web view shows). */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Fails with the URL as the message unless the server answers 200; the body is read whole
        // and decoded as UTF-8.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(BackendServer.read(in), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theTradingContractOpensFromTheMeTab() throws Exception {
        signIn("张三", 1);
        MyProfileActivity me = openMeTab();

        me.findViewById(R.id.convention_layout).performClick();
        // The activity is started with the very intent the row sent, so its title and address come
        // from that row.
        Intent next = started(WebContentActivity.class);
        assertNotNull(next);
        WebContentActivity page = startActivity(WebContentActivity.class, next);

        assertEquals(me.getString(R.string.convention_title), page.getDialogHelper().titleView.getText().toString());
        String url = loadedUrl((WebView) page.findViewById(R.id.webView));
        // The contract page is a fixed path with no token in it.
        assertEquals(server.url() + "/h5/tradingContract.jsp", url);
        assertTrue(fetch(url).contains("<title>交易合同</title>"));
    }

    @Test
    public void theInviteCodePageIsTheSignedInUsers() throws Exception {
        User user = signIn("张三", 1);
        MyProfileActivity me = openMeTab();

        me.findViewById(R.id.invite_layout).performClick();
        InviteCodeActivity page = startActivity(InviteCodeActivity.class, started(InviteCodeActivity.class));

        String url = loadedUrl((WebView) page.findViewById(R.id.webview));
        // The expected address URL-encodes the token, so the app must encode it the same way for
        // the assert to hold.
        assertEquals(server.url() + "/user/inviteCode?token=" + URLEncoder.encode(user._TOKEN, "UTF-8"), url);
        // The server's page must name the signed-in user.
        assertTrue(fetch(url).contains("张三 的邀请码"));
    }

    @Test
    public void aProductOfTheGroupDealsOpensItsDetailAndCountsTheClickAsAGroupDeal() throws Exception {
        User seller = signIn("张三", 1);
        final boolean[] done = {false};
        // The product is published with an empty picture list; the flag array lets the callback
        // report completion.
        service().requestData(seller.storeID + "", "博世刹车片", "0", "100200001", "0", "", "120.5", "8", "原厂正品",
                "110105", new ArrayList<String>(), "[]", "[M010101]", new ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        waitFor("product published", () -> done[0]);
        long productId = ShopRoutes.of(server).products.keySet().iterator().next();

        // as the purchase centre's group-deal link opens it
        DiscountGroupWebviewActivity page = startActivity(DiscountGroupWebviewActivity.class,
                new Intent(app(), DiscountGroupWebviewActivity.class).putExtra("is_group", true));
        // With is_group true, the page must show the group title and load path
        // /common/discountGroup/2. The server's page must link the product through an href with
        // the product: scheme and its id.
        assertEquals("团购", page.getDialogHelper().titleView.getText().toString());
        WebView web = (WebView) page.findViewById(R.id.webview);
        String url = loadedUrl(web);
        assertEquals(server.url() + "/common/discountGroup/2", url);
        assertTrue(fetch(url).contains("href=\"product:" + productId + "\""));

        // the product's link, tapped in the page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "product:" + productId);

        // The WebViewClient was handed the product: link as a tap inside the page would hand it.
        // It must start ProductDetailActivity with the id as an int extra; the assert widens that
        // int to long to compare with productId.
        Intent detail = started(ProductDetailActivity.class);
        assertNotNull(detail);
        assertEquals(productId, detail.getIntExtra("extra_productId", 0));
        waitFor("click counted", () -> !requests("/common/countActives").isEmpty());
        // The logged request must carry type=2 as a whole field. The regex wants { or a space
        // before it and a comma or } after it, so type=20 or subtype=2 do not match.
        assertTrue(requests("/common/countActives").get(0).matches(".*[{ ]type=2[,}].*"));
    }
}
