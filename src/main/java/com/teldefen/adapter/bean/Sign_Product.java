/*
 * Reads a store's id, title, price, picture and logo from one JSON object, falling back to -1 or
 * empty text for missing keys, and reformats the price for display on request.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 签到接口的商品详情
 */
public class Sign_Product extends AbstractBaseAdapter.AdapterBean {
    public int storeID;//店铺Id
    public String storeTitle;//店铺名称
    public String price;
    public String picture;
    public String logo;//店铺图片
    public Sign_Product(JSONObject json) {

        this.storeID = JSONUtils.getInt(json, "storeID", -1);
        this.storeTitle = JSONUtils.getString(json, "storeTitle", "");
        this.price = JSONUtils.getString(json, "price", "");
        this.picture = JSONUtils.getString(json, "picture", "");
        this.logo = JSONUtils.getString(json, "logo", "");

    }
    /**
     * Parses the text as a float on each call, so the empty default throws NumberFormatException,
     * and a large price such as 12345678.91 is held as 12345679 and prints as 12345679.00.
     */
    public String getPrice(){
        return new DecimalFormat("##0.00").format(Float.parseFloat(price));
    }
}
