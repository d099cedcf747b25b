package com.teldefen.app.purchase;

import android.widget.ListView;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.release.ReleaseTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the purchase hall's tests: purchases posted by other users, the hall as a seller opens it. */
public abstract class HallTestCase extends ReleaseTestCase {

    @After
    public void forgetPickedCity() {
        TabView2Activity.selectedCityId = 0;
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

}
