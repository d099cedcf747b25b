/*
 * Turns a JSON array of objects into a list of strings by reading each element's title, for use as
 * a single adapter item.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotModelAdapterBean extends AbstractBaseAdapter.AdapterBean {
    public String title;
    public ArrayList<String> models = new ArrayList<String>();

    public HotModelAdapterBean(JSONArray jsonDataArray) {
        // When JSONUtils.isNotEmpty reports false, models stays the empty list from its
        // initializer and title stays null.
        if (JSONUtils.isNotEmpty(jsonDataArray)) {
            models.clear();
            for (int i = 0; i < jsonDataArray.length(); i++) {
                JSONObject jsonData = jsonDataArray.optJSONObject(i);
                // title is overwritten on every pass, so after the loop it holds the last
                // element's title, while models keeps every title in array order.
                title = JSONUtils.getString(jsonData, "title", "");
                models.add(title);
            }
        }
    }

}
