package com.teldefen.app.purchase;

import android.widget.ListView;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.app.release.ReleaseTestCase;

import org.json.JSONObject;
import org.junit.Test;

import backend.PurchaseRoutes;

public class ScratchTest extends ReleaseTestCase {
    @Test
    public void hall() throws Exception {
        JSONObject buyer = newUser("13900000001", "123456", "买家", 1);
        PurchaseRoutes p = PurchaseRoutes.of(server);
        JSONObject g = new JSONObject().put("groupNo", "5001").put("userID", buyer.getLong("userID")).put("areaID", 110108)
            .put("status", 0).put("carModelName", "2018款 奥迪A4L").put("carModelCode", "M010101").put("refreshDT", "2024-01-01 10:00:00")
            .put("productCategoryList", new org.json.JSONArray().put(new JSONObject().put("userPurchaseId", 5002).put("categoryName", "机油滤清器").put("categoryCode", "100100001")));
        p.groups.put("5001", g);
        signIn("张三", 2);
        MainActivity main = startActivity(MainActivity.class);
        main.findViewById(R.id.tabbar2).performClick();
        TabView2Activity hall = (TabView2Activity) main.getLocalActivityManager().getCurrentActivity();
        for (int i = 0; i < 40; i++) { Thread.sleep(50); idleFor(100); }
        System.out.println("CHILD " + hall.getLocalActivityManager().getCurrentActivity());
        PurchaseAllListActivity all = (PurchaseAllListActivity) hall.getLocalActivityManager().getActivity(PurchaseAllListActivity.class.getName());
        ListView list = all.getListView();
        System.out.println("COUNT " + list.getAdapter().getCount());
        System.out.println("LOG " + requests("/purchaseBidGroup/getNewPurchaseGroupList"));
    }
}
