package com.teldefen.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.adapter.bean.CityNamesAdapterBean;
import com.teldefen.adapter.bean.StallsAdapterBean;
import com.teldefen.view.CityFilterActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SellerListTest extends AppTestCase {

    /** A user whose store has this name, address and area. */
    private JSONObject store(String phone, String title, String address, int areaId) throws Exception {
        JSONObject u = newUser(phone, "123456", title, 1);
        u.getJSONObject("store").put("storeTitle", title).put("address", address).put("areaID", areaId);
        return u;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof StallsAdapterBean) {
                names.add(((StallsAdapterBean) item).storeName);
            }
        }
        return names;
    }

    /** The areas of this tree (and their children) that have a name, as the app keeps them. */
    private static int named(JSONArray areas) throws Exception {
        int count = 0;
        for (int i = 0; areas != null && i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            count += (area.optString("areaName").isEmpty() ? 0 : 1) + named(area.optJSONArray("child"));
        }
        return count;
    }

    @Test
    public void storesFilteredByCityOpenTheirDetail() throws Exception {
        store("13900000001", "张三汽配", "建国路1号", 110105);
        store("13900000002", "浦东配件城", "世纪大道8号", 310115);
        signIn(newUser("13900000003", "123456", "李四", 2));

        // the list is a page of a tab group (its getActivity() is the group), so a group hosts it here
        ActivityGroup group = startActivity(ActivityGroup.class);
        group.setContentView(group.getLocalActivityManager().startActivity("sellers", new Intent(group, SellerListActivity.class)).getDecorView());
        SellerListActivity sellers = (SellerListActivity) group.getLocalActivityManager().getActivity("sellers");
        ListView list = sellers.getListView();
        // a first page shorter than 10 rows asks for the next page at once (onLoadSuccess ->
        // loadMore), and a refresh asked while that runs is dropped: wait until it has answered
        waitTimed("stores listed", () -> names(list).containsAll(Arrays.asList("张三汽配", "浦东配件城"))
                && !sellers.isLoading());

        // the city filter: pick 上海市 in the city list
        sellers.findViewById(R.id.ln_top_search_city).performClick();
        CityFilterActivity cities = startActivity(CityFilterActivity.class, started(CityFilterActivity.class));
        ListView cityList = (ListView) cities.findViewById(R.id.city_list);
        waitTimed("cities", () -> cityList.getAdapter().getCount() > 1);
        // the area list is filled on an HTTP thread, one area after another: wait for all of them,
        // or the city's id may be looked up (and its city list cached) while Shanghai is missing
        int areas = named(server.data.getJSONArray("areas"));
        waitTimed("areas", () -> CityAreaConstant.ALL_CITIES.size() == areas);
        int position = -1;
        for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
            Object item = cityList.getAdapter().getItem(i);
            if (item instanceof CityNamesAdapterBean && "上海市".equals(((CityNamesAdapterBean) item).mName)) {
                position = i;
            }
        }
        cityList.performItemClick(null, position, position);
        assertTrue(cities.isFinishing());

        waitTimed("stores of Shanghai", () -> names(list).size() == 1 && names(list).get(0).equals("浦东配件城"));
        assertEquals("上海市", ((TextView) sellers.findViewById(R.id.tx_top_search_city)).getText().toString());

        list.performItemClick(null, 0, 0);
        SellerDetailActivity detail = startActivity(SellerDetailActivity.class, started(SellerDetailActivity.class));
        waitTimed("store detail", () -> "浦东配件城".equals(((TextView) detail.findViewById(R.id.text_name)).getText().toString()));
        assertTrue(((TextView) detail.findViewById(R.id.text_address)).getText().toString().endsWith("世纪大道8号"));
        ViewGroup tels = (ViewGroup) detail.findViewById(R.id.view_tel);
        assertEquals("13900000002", ((TextView) tels.getChildAt(0).findViewById(R.id.text_tel)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.view_category).getVisibility());
    }
}
