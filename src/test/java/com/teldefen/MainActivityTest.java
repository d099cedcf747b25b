/*
 * Drives MainActivity through a signed-in session against the test server. MainActivity acts as an
 * activity group whose tab bar swaps the hosted child activity. Each test signs in, starts the
 * activity, then clicks views, dispatches a key or posts an EventBus event. It then checks the
 * hosted child, the badge views, the started intents, the shared preferences and the requests the
 * server logged. After each post, idleFor(0) runs the main looper's pending work before the
 * asserts.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.service.UserImpl;
import com.teldefen.app.release.PurchaseCenterActivity;
import com.teldefen.entity.MsgBean;
import com.teldefen.event.ToggleBean;
import com.teldefen.message.MessageCenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen of a signed-in user: its five tabs, badges, back key, guide and logout. */
public class MainActivityTest extends AppTestCase {

    /**
     * Runs before every test in this class and grants the two storage and two location permissions
     * through the application's shadow, so MainActivity starts as if they had been allowed before.
     */
    @Before
    public void permissionsAllowedEarlier() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The child screen of the selected tab is the local activity manager's current activity; the
     * tests read it after each click to see which screen a tab hosts.
     */
    private static Activity hosted(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void fiveTabsEachHostTheirScreen() throws Exception {
        signIn("张三", 2);
        MainActivity main = startActivity(MainActivity.class);
        // The first tab shows on start, and its web view must have loaded the purchase-centre page
        // with the user's token and two fixed query parameters. The expected URL is built on
        // server.url(), so it follows the server's address.
        assertTrue(hosted(main) instanceof PurchaseCenterActivity);
        WebView page = (WebView) hosted(main).findViewById(R.id.webview);
        assertEquals(server.url() + "/h5/purchaseCenter?token=" + user()._TOKEN + "&deviceType=2&lastAppVersion=1.9.0",
                shadowOf(page).getLastLoadedUrl());

        // tabs and screens are parallel arrays: tabs[i] must host screens[i]. For example, i = 2
        // clicks tabbar4 and expects ShopListActivity. Screens are compared by class name as a
        // string.
        int[] tabs = {R.id.tabbar2, R.id.tabbar3, R.id.tabbar4, R.id.tabbar5};
        String[] screens = {"com.teldefen.app.purchase.TabView2Activity", "com.teldefen.app.purchase.TabView3Activity",
                "com.teldefen.app.purchase.ShopListActivity", "com.teldefen.app.me.MyProfileActivity"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(screens[i], hosted(main).getClass().getName());
        }
        // Opening the fifth tab records a visit on the server; the test waits for it in the
        // request log instead of asserting at once.
        waitFor("the visit of tab 5 counted", () -> !requests("/common/recordAPIRequest/5").isEmpty());
        main.findViewById(R.id.tabbar1).performClick();
        assertTrue(hosted(main) instanceof PurchaseCenterActivity);
    }

    @Test
    public void badgesCountWhatTheMessageCentreHolds() throws Exception {
        signIn("张三", 2);
        MainActivity main = startActivity(MainActivity.class);
        MessageCenter centre = user().mMessageCentre;
        // Counts are set straight in the user's message centre; MainActivity's badges are expected
        // to refresh only after the PhotoController post below.
        centre.setUnreadCount(7L, 2);
        centre.setGroupUnreadCount(9L, 1);
        centre.addSystemNoticeMessage(new MsgBean("{\"msgType\":1,\"msgContent\":\"系统通知\"}"));
        centre.setPurchaseCount(1);
        EventBus.getDefault().post(new PhotoController());
        idleFor(0);

        TextView tab1 = (TextView) main.findViewById(R.id.text_tabbar1_number);
        TextView tab5 = (TextView) main.findViewById(R.id.text_tabbar5_number);
        assertEquals("3", tab1.getText().toString());
        assertEquals(View.VISIBLE, tab1.getVisibility());
        assertEquals("1", tab5.getText().toString());
        // Tab 2's badge is only checked for visibility; tab 3, which has no count set above, must
        // stay INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_tabbar2_number).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text_tabbar3_number).getVisibility());
    }

    @Test
    public void backKeyAsksThenLeavesToTheHomeScreen() throws Exception {
        signIn("张三", 2);
        MainActivity main = startActivity(MainActivity.class);
        // The back key must be reported as consumed and must show a CommonDialog instead of
        // finishing at once.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dialog button 1 confirms leaving. The next started intent must carry the HOME category,
        // which is the launcher, and MainActivity must be finishing.
        dialog.getButton(1).performClick();
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstUseGuideLeadsTheBuyerToTheMeTab() throws Exception {
        // Signs in with 1 as the second argument instead of 2; with it, the guide overlay
        // page_root must show on start.
        signIn("张三", 1);
        MainActivity main = startActivity(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.page_root).getVisibility());
        // The default here is true, so this assert only passes if the guide wrote false to "isone"
        // in the welcome preferences.
        assertFalse(app().getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("isone", true));

        // The circle opens the me tab and the next guide page; clicking img_page2 then hides the
        // whole overlay.
        main.findViewById(R.id.layout_circle).performClick();
        assertEquals("com.teldefen.app.me.MyProfileActivity", hosted(main).getClass().getName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_page).getVisibility());
        main.findViewById(R.id.img_page2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.page_root).getVisibility());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToWelcome() throws Exception {
        signIn("张三", 2);
        MainActivity main = startActivity(MainActivity.class);
        // Seeds one category entry so the test can check that logout empties this preferences
        // file.
        app().getSharedPreferences("category_type_category", Context.MODE_PRIVATE).edit().putString("100100001", "机油滤清器").commit();

        EventBus.getDefault().post(new ToggleBean(true));
        idleFor(0);

        // The token must be gone in memory and in storage; a fresh UserImpl loaded from the app
        // shows what was persisted.
        assertFalse(user().hasToken());
        UserImpl saved = new UserImpl(app());
        saved.load();
        assertFalse(saved.hasToken());
        assertTrue(app().getSharedPreferences("category_type_category", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(WelcomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
