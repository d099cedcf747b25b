/*
 * Walks the launch path one screen at a time. Each step starts an activity, idles the main looper
 * for some virtual time, then takes the next started intent and starts its activity with that
 * intent. A new user goes from welcome to advertising to the guide. A signed-in user goes from
 * advertising straight to MainActivity.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.custommsg.ContactInfoFilter;
import com.teldefen.constant.ConstantCache;

import org.junit.Test;

/** The start path of the manifest: welcome, advertising, then the guide or the main screen. */
public class StartTest extends AppTestCase {

    @Test
    public void newUserSeesWelcomeThenAdvertisingThenGuide() throws Exception {
        WelcomeActivity welcome = startActivity(WelcomeActivity.class);
        idleFor(100);
        // WelcomeActivity loads areas, hot cities and contact-info filter words from the server.
        // The wait checks one lookup of each kind before more virtual time lets its timer run.
        waitFor("areas, hot cities and filter words", () -> CityAreaConstant.getCityArea(110105) != null
                && ConstantCache.itemNames.contains("深圳市") && ContactInfoFilter.containsContactInfo("可以代开发票"));
        // 1500 ms more of virtual time (1600 ms in all since start) passes before the started
        // intent is read.
        idleFor(1500);
        Intent next = nextStartedActivity();
        assertEquals(AdvertisingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        startActivity(AdvertisingActivity.class, next);
        // The ad image URL is kept in the adImg preferences for the next start; the wait compares
        // it with the picture address on this server.
        waitFor("the ad kept for the next start", () -> app().getSharedPreferences("adImg", Context.MODE_PRIVATE)
                .getString("img", "").equals(server.url() + "/common/advertPic/start.png"));
        idleFor(3000);
        next = nextStartedActivity();
        assertEquals(WelcomeGuideActivity.class.getName(), next.getComponent().getClassName());
        // After advertising, version_token must hold the string "190".
        assertEquals("190", app().getSharedPreferences("version_token", Context.MODE_PRIVATE).getString("version", ""));

        WelcomeGuideActivity guide = startActivity(WelcomeGuideActivity.class, next);
        // The guide must have four pages, and each of its two buttons starts its screen, checked
        // by class name.
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
        guide.findViewById(R.id.btn_login_phone).performClick();
        assertEquals("com.teldefen.app.me.LoginActivity", nextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.btn_regist_phone).performClick();
        assertEquals("com.teldefen.app.me.RegistActivity", nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesFromAdvertisingToMainScreen() throws Exception {
        signIn("张三", 2);
        startActivity(AdvertisingActivity.class);
        // The same 3000 ms of virtual time as in the first test; for a signed-in user the next
        // intent is MainActivity instead of the guide.
        idleFor(3000);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
