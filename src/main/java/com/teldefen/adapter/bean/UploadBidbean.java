/*
 * Holds one purchase request item: a type code and name, price, car model brand name, supply type,
 * purchase id and bid fields. The JSON constructor fills seven of these with defaults for missing
 * keys, while bidDesc and bidTypeName are never read from JSON and stay null until assigned.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

/**
 * 发布求购
 */
public class UploadBidbean extends AbstractBaseAdapter.AdapterBean{
    /***标品/配件00类型编码 可以根据 名称 来获取 getType()*/
    public int code;            //标品/配件00类型编码
    public String name;         //标品/配件00类型名
    public double price;        //标品价（元）
    public String categoryName; //车型品牌名
    public int supplyType;      //供货方式（现货：1，代下单：2）
    public long userPurchaseId; //发布求购id(发布求购id 求购的删除传0)
    /** 求购 0 带上单个车系名**/
    public int bidType; /** 0 带上单个车系名**/
    /** 求购 0 带上单个车系名**/
    public String bidDesc;
    /** 车系名**/
    public String bidTypeName;

    /**
     * Leaves every field at its Java default, so bidType and supplyType start at 0 here rather
     * than the -1 the JSON constructor uses.
     */
    public UploadBidbean(){}

    /**
     * bidType and supplyType default to -1 when absent, so a missing key can be told apart from a
     * sent 0; price defaults to 0.0 and userPurchaseId to 0.
     */
    public UploadBidbean(JSONObject json) {
        this.code = JSONUtils.getInt(json, "code", 0);
        this.name = JSONUtils.getString(json, "name", "");
        this.categoryName = JSONUtils.getString(json, "categoryName", "");
        this.bidType = JSONUtils.getInt(json, "bidType", -1);
        this.supplyType = JSONUtils.getInt(json, "supplyType", -1);
        this.price = JSONUtils.getDouble(json, "price", 0.0);
        this.userPurchaseId = JSONUtils.getLong(json, "userPurchaseId", 0L);
    }
}
