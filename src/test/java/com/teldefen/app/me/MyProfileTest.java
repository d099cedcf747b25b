/*
 * Robolectric tests of the "me" tab as MainActivity hosts it, run against a backend whose data
 * each test arranges first. They check four things: that the dashboard shows the server's profile,
 * envelope, order, safety and cart figures; that each row starts its own screen; that the about
 * row makes one version check and shows the server's upgrade tip; and that sharing fetches the
 * link once before posting it. openMeTab reaches the tab's activity through the local activity
 * manager. nextStarted reads started intents one at a time, so each click is checked against the
 * start it caused.
 */
package com.teldefen.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.teldefen.app.me.MeScreens.dialogText;
import static com.teldefen.app.me.MeScreens.showingDialog;

import android.app.Activity;
import android.content.Intent;

import com.teldefen.AppTestCase;
import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.app.WebContentActivity;
import com.teldefen.app.webview.InviteCodeActivity;
import com.teldefen.image.ThirdPartyLogin;
import com.bellatro.client.android.service.User;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.MeRoutes;
import backend.OrderRoutes;
import main.com.bellatro.order_lib.activity.account.TabParentOrderList_Activity;
import main.com.bellatro.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;

public class MyProfileTest extends AppTestCase {

    /** The "me" tab as MainActivity hosts it (tab 5). */
    private MyProfileActivity openMeTab() {
        // Index 5 selects this tab, and the assert below then finds its activity under
        // MyProfileActivity's class name.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("extra_tabbarIndex", 5);
        MainActivity main = startActivity(MainActivity.class, intent);
        MyProfileActivity me = (MyProfileActivity) main.getLocalActivityManager().getActivity(MyProfileActivity.class.getName());
        // Fails right here if the tab was not created, instead of with a later
        // NullPointerException.
        assertNotNull(me);
        return me;
    }

    /** The class of the next activity started, skipping none. */
    private String nextStarted() {
        Intent next = nextStartedActivity();
        // Returns null when nothing was started, so an assert against a class name fails with a
        // readable null instead of throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void dashboardShowsServerProfileSafetyCountsAndCart() throws Exception {
        User user = signIn("张三", 1);
        // The server name now differs from the one used to sign in, so seeing it in text_name
        // shows that the tab fetched the profile again.
        server.users.get(user.userID).put("name", "张三丰");
        // The expected total of 30.00 depends on what the route gives for these two envelope
        // calls.
        MeRoutes.of(server).giveEnvelope(user.userID, 1, null);
        MeRoutes.of(server).giveEnvelope(user.userID, 2, null);
        // One order with this user as buyer, which text_push_number is expected to show as 1.
        OrderRoutes.Order order = new OrderRoutes.Order();
        order.orderID = server.nextId();
        order.buyerID = user.userID;
        OrderRoutes.of(server).orders.put(order.orderID, order);
        // The cart store is bound to the user before the save, so the item counts toward this
        // user's cart, which is shown as 1.
        ShoppingCartStore.setUserId(user.userID);
        ShoppingCartProductBean item = new ShoppingCartProductBean();
        item.productId = 7;
        item.orderQuantity = 1;
        ShoppingCartStore.save(item);

        final MyProfileActivity me = openMeTab();

        // Each figure is awaited on its own because each may arrive separately; the push number is
        // read without a wait, after the cart count has shown.
        waitFor("red envelope amount", () -> "30.00".equals(text(me, R.id.txt_red_price)));
        waitFor("refreshed profile", () -> "张三丰".equals(text(me, R.id.text_name)));
        waitFor("safety state", () -> me.getString(R.string.text_issafe_yes).equals(text(me, R.id.isSafe)));
        waitFor("cart count", () -> "1".equals(text(me, R.id.text_number)));
        assertEquals("1", text(me, R.id.text_push_number));
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        signIn("张三", 1);
        MyProfileActivity me = openMeTab();
        // Drains the starts made while the tab opened, so each nextStarted below sees only the
        // start its own click caused.
        while (nextStartedActivity() != null) {
            // what the start itself opened
        }

        me.findViewById(R.id.red_envelope_layout).performClick();
        assertEquals(MyRedEnvelopesListActivity.class.getName(), nextStarted());
        me.findViewById(R.id.layout_my_orderlist).performClick();
        assertEquals(TabParentOrderList_Activity.class.getName(), nextStarted());
        me.findViewById(R.id.nav_right_layout).performClick();
        assertEquals(ShoppingCartListActivity.class.getName(), nextStarted());
        me.findViewById(R.id.layout_shop).performClick();
        assertEquals(MyShopActivity.class.getName(), nextStarted());
        me.findViewById(R.id.layout_evaluation).performClick();
        assertEquals(EvaluationListActivity.class.getName(), nextStarted());
        me.findViewById(R.id.cell_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted());
        me.findViewById(R.id.invite_layout).performClick();
        assertEquals(InviteCodeActivity.class.getName(), nextStarted());
        me.findViewById(R.id.safe_layout).performClick();
        assertEquals(SafeActivity.class.getName(), nextStarted());
        me.findViewById(R.id.authenticate_layout).performClick();
        assertEquals(AuthenticateAccountActivity.class.getName(), nextStarted());
        me.findViewById(R.id.my_profile).performClick();
        // A one-slot array lets the lambda keep the intent it found. The profile editor is
        // awaited, whereas the rows above are read at once.
        final Intent[] edit = {null};
        waitFor("profile editor", () -> (edit[0] = nextStartedActivity()) != null);
        assertEquals(PerfectProfileActivity.class.getName(), edit[0].getComponent().getClassName());
        // With true as the default, a missing extra fails the check, so the editor must be told
        // explicitly that the user is not a signed provider.
        assertFalse(edit[0].getBooleanExtra(PerfectProfileActivity.EXTRA_IS_SIGNED_PROVIDER, true));

        me.findViewById(R.id.convention_layout).performClick();
        Intent contract = nextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), contract.getComponent().getClassName());
        // The page URLs are built on the server's base URL followed by the page path.
        assertEquals(server.url() + "/h5/tradingContract.jsp", contract.getStringExtra("extra_url"));
        me.findViewById(R.id.protocol_layout).performClick();
        assertEquals(server.url() + "/h5/privacypolicy.jsp", nextStartedActivity().getStringExtra("extra_url"));

        me.findViewById(R.id.layout_us_phone).performClick();
        // The phone row opens a dialog that shows the number instead of dialing at once.
        waitFor("dial dialog", () -> showingDialog() != null && dialogText(showingDialog()).contains(me.getString(R.string.us_phone)));
    }

    @Test
    public void versionCheckAsksForTheServersRequiredRelease() throws Exception {
        signIn("张三", 1);
        // forceCurVersion is set above the app's release, so the check should offer an upgrade
        // with forceSysTips as its text.
        server.data.getJSONObject("me").getJSONObject("version").put("forceCurVersion", "2.0.0").put("forceSysTips", "新版本上线");
        final MyProfileActivity me = openMeTab();

        me.findViewById(R.id.cell_about_us).performClick();

        waitFor("upgrade dialog", () -> showingDialog() != null && dialogText(showingDialog()).contains("新版本上线"));
        // Exactly one version request is made for the single tap.
        assertEquals(1, requests("/common/versionCheck").size());
    }

    @Test
    public void versionCheckOffersAReleaseWithATwoDigitMinorNumber() throws Exception {
        signIn("张三", 1);
        // 1.10.0 comes after the app's 1.9.0
        server.data.getJSONObject("me").getJSONObject("version").put("forceCurVersion", "1.10.0").put("forceSysTips", "1.10版本上线");
        final MyProfileActivity me = openMeTab();

        me.findViewById(R.id.cell_about_us).performClick();

        // The dialog shows only if the minor parts are compared as numbers, 10 against 9; compared
        // as text, "1" sorts before "9".
        waitFor("upgrade dialog", () -> showingDialog() != null && dialogText(showingDialog()).contains("1.10版本上线"));
        assertEquals(1, requests("/common/versionCheck").size());
    }

    @Test
    public void shareSendsToTheChosenChannelAfterFetchingTheLink() throws Exception {
        signIn("张三", 1);
        final MyProfileActivity me = openMeTab();
        final List<Object> shared = new ArrayList<Object>();
        // A stub social service replaces the share helper. postShare records the platform, title
        // and URL and reports success at once; OAuth does nothing.
        me.shareHelper = new ThirdPartyLogin(me, new UMSocialService() {
            @Override
            public void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
            }

            @Override
            public void postShare(Activity activity, SHARE_MEDIA platform, int imageRes, String content, String title, String url,
                    SocializeListeners.SnsPostListener listener) {
                shared.addAll(Arrays.asList(platform, title, url));
                listener.onComplete(platform, SocializeListeners.SHARE_OK);
            }
        });
        // initPlatforms runs after the stub is in place, so the platforms are set up on the
        // replacement helper.
        me.shareHelper.initPlatforms();

        me.findViewById(R.id.share_wei_moment).performClick();

        waitFor("share", () -> !shared.isEmpty());
        JSONObject link = server.data.getJSONObject("me").getJSONObject("share");
        // Expects the platform, then the title from the server's share data, then the server base,
        // the share path and ?userID= with the signed-in user's ID.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN_CIRCLE, link.getString("shareTitle"),
                server.url() + link.getString("path") + "?userID=" + user().userID), shared);
        // A single shareLink request shows that the link came from the server, and only once.
        assertEquals(1, requests("/common/shareLink").size());
    }
}
