/*
 * Covers what happens when the main screen opens. The car database is downloaded only when the
 * server's version is newer than the one kept in update_car. Hot brands and the upload prefix are
 * saved to preferences and set on the uploader, and a profile the server lacks is sent again. Each
 * test waits on preferences or recorded requests, since this work runs in the background.
 */
package com.teldefen.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.client.android.keyboard.QiniuUploader;
import com.teldefen.AppTestCase;
import com.teldefen.MainActivity;
import com.teldefen.db.ChildListOneBean;

import org.json.JSONObject;
import org.junit.Test;

/** What MainPresenter does when the main screen opens: car database, hot brands, upload prefix, profile. */
public class MainPresenterTest extends AppTestCase {

    /**
     * Opens one of the app's private preferences files by name.
     */
    private SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void newerCarDatabaseIsDownloadedAndApplied() throws Exception {
        signIn("张三", 2);
        startActivity(MainActivity.class);
        // The kept version reaches 1155 only after the new database has been applied.
        waitFor("car database version 1155", () -> prefs("update_car").getLong("version", 0) == 1155L);

        boolean found = false;
        for (ChildListOneBean brand : new CategoryDbPresenter().loadCarBrands()) {
            // Looks for the brand B07 named 比亚迪, which the test expects to come from the
            // downloaded database.
            found |= "B07".equals(brand.logoCode) && "比亚迪".equals(brand.logoName);
        }
        assertTrue(found);
        // Together the two series must hold two models.
        assertEquals(2, CategoryDbPresenter.loadModelsBySeries("S0701").size() + CategoryDbPresenter.loadModelsBySeries("S0702").size());
    }

    @Test
    public void currentCarDatabaseIsNotDownloadedAgain() throws Exception {
        signIn("张三", 2);
        // Marks 1155 as already applied, so the version check should find nothing newer.
        prefs("update_car").edit().putLong("version", 1155L).commit();
        startActivity(MainActivity.class);
        waitFor("the version check and the hot brands", () -> !requests("/common/updateDatabase").isEmpty()
                && prefs("hotCar").contains("hotjson"));
        // A download request, if there were one, would follow the version check; the pause and the
        // idle give it time to appear before the test asserts that none was made.
        Thread.sleep(300);
        idleFor(0);
        assertTrue(requests("/common/getCarDatabase").isEmpty());
    }

    @Test
    public void hotBrandsAndUploadPrefixAreKept() throws Exception {
        signIn("张三", 2);
        startActivity(MainActivity.class);
        waitFor("hot brands and upload prefix", () -> prefs("hotCar").contains("hotjson") && prefs("qiniufix").contains("fix")
                && (server.url() + "/upload/").equals(QiniuUploader.baseUrl));
        String hot = prefs("hotCar").getString("hotjson", "");
        assertTrue(hot.contains("奥迪"));
        assertFalse(hot.contains("奔驰"));
        assertEquals(server.url() + "/upload/", prefs("qiniufix").getString("fix", ""));
        assertEquals(server.url() + "/upload/", QiniuUploader.baseUrl);
    }

    @Test
    public void profileMissingOnTheServerIsSentAgain() throws Exception {
        JSONObject account = newUser("13800138000", "123456", "王五", 2);
        signIn(account);
        // Blanks the name in the account record after sign-in, so the server's copy lacks it while
        // the app still holds 王五.
        account.put("name", "");
        startActivity(MainActivity.class);
        waitFor("the profile saved", () -> !requests("/user/saveProfileAndStore").isEmpty());
        String saved = requests("/user/saveProfileAndStore").get(0);
        // The resent form must carry the kept name and identity 2.
        assertTrue(saved, saved.contains("name=王五") && saved.contains("identity=2"));
    }
}
