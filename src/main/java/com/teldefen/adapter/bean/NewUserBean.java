/*
 * Builds a user, with that user's store name, area and address, from a JSON object with a nested
 * "store" object. getAddressInfo joins the area name and the street address for display.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import java.io.Serializable;

import org.json.JSONObject;

public class NewUserBean extends AbstractBaseAdapter.AdapterBean implements Serializable {
    private static final long serialVersionUID = -2027336570927768686L;
    public long userID;
    public String avatar;
    public String name;
    public String userAccount;
    public int isSellSign;//门店是否认证
    public int isCashTag;//是否担保
    public int isWarrant;//是否质保
    public int isAfterService;//是否包邮
    public String storeTitle;//门店名称
    public int areaID;
    public String address;
    public int storeId;

    public NewUserBean (JSONObject jsonObject){
        userID = JSONUtils.getLong(jsonObject,"userID",0);
        avatar = JSONUtils.getString(jsonObject,"avatar","");
        name = JSONUtils.getString(jsonObject,"name","");
        userAccount = JSONUtils.getString(jsonObject,"userAccount","");
        isSellSign = JSONUtils.getInt(jsonObject,"isSellSign",0);
        isCashTag = JSONUtils.getInt(jsonObject,"isCashTag",0);
        isWarrant = JSONUtils.getInt(jsonObject,"isWarrant",0);
        isAfterService = JSONUtils.getInt(jsonObject,"isAfterService",0);

        // The store fields come from the nested "store" object, with EMPTY_JSONOBJECT as the
        // fallback; storeId is read from the key "storeID".
        JSONObject storeObject = JSONUtils.getJSONObject(jsonObject, "store", JSONUtils.EMPTY_JSONOBJECT);
        storeTitle = JSONUtils.getString(storeObject,"storeTitle","");
        areaID = JSONUtils.getInt(storeObject,"areaID",0);
        address = JSONUtils.getString(storeObject,"address","");
        storeId = JSONUtils.getInt(storeObject,"storeID",0);
    }

    /**
     * A positive areaID adds the province/city/area names from CityAreaConstant and a space before
     * the address; areaID 0 or below returns the address alone.
     */
    public String getAddressInfo(){
        if(this.areaID > 0){
            return CityAreaConstant.getShowProvinceCityAreaNameInfo(this.areaID) + " " + this.address;
        }else{
            return this.address;
        }
    }
}
