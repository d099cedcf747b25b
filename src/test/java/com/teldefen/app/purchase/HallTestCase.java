package com.teldefen.app.purchase;

import android.widget.ListView;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.release.ReleaseTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Helpers of the purchase hall's tests: purchases posted by other users, the hall as a seller opens it. */
public abstract class HallTestCase extends ReleaseTestCase {

    @After
    public void forgetPickedCity() {
        TabView2Activity.selectedCityId = 0;
    }

    /** Posts to the server as the user, the way the app sends a form; answers the JSON. */
    protected JSONObject post(JSONObject user, String path, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder("token=").append(server.login(user.getLong("userID")));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(server.url() + path).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(BackendServer.read(con.getInputStream()), "UTF-8"));
    }

    /** A fast demand of the buyer for a car and one part, in an area; answers its group number. */
    protected String postPurchase(JSONObject buyer, int areaId, String carModelCode, String carModelName,
                                  String categoryCode, String categoryName) throws Exception {
        JSONArray parts = new JSONArray().put(new JSONObject().put("categoryCode", categoryCode).put("categoryName", categoryName));
        return post(buyer, "/purchaseBid/deployPurchaseList", "categorys", parts.toString(), "carModelCode", carModelCode,
                "carModelName", carModelName, "areaID", String.valueOf(areaId), "purchaseDesc", "").getString("data");
    }

    /** The main screen's tab 2 of the signed-in user. */
    protected TabView2Activity openHall() {
        MainActivity main = startActivity(MainActivity.class);
        main.findViewById(R.id.tabbar2).performClick();
        return (TabView2Activity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The purchases a list shows. */
    protected static List<NewPurchaseAdapterBean> shown(ListView list) {
        List<NewPurchaseAdapterBean> shown = new ArrayList<NewPurchaseAdapterBean>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NewPurchaseAdapterBean) {
                shown.add((NewPurchaseAdapterBean) list.getAdapter().getItem(i));
            }
        }
        return shown;
    }

    /** Waits, running the main looper's timers too (lists load after a short delay). */
    protected void waitTimed(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, () -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }
}
