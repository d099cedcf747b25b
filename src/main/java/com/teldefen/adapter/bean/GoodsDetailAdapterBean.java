/*
 * Adapter item with four public string fields. The constructor fills each one from the given
 * JSONObject through a separate JSONUtils.getString call, so the item is ready for a list as soon
 * as it is constructed.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

/**
 * 商品详情 Adapter Bean
 */
public class GoodsDetailAdapterBean extends AbstractBaseAdapter.AdapterBean {

    public String brand;
    public String classic;
    public String standard;
    public String applyModel;

    public GoodsDetailAdapterBean(JSONObject jsonObj) {
        brand = JSONUtils.getString(jsonObj, "", "");
        classic = JSONUtils.getString(jsonObj, "", "");
        standard = JSONUtils.getString(jsonObj, "", "");
        applyModel = JSONUtils.getString(jsonObj, "", "");

    }

}
