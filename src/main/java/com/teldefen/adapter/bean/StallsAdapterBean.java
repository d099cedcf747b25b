/*
 * Builds one store list item from a JSON object: scalar fields fall back to 0 or empty text,
 * picture urls and contact numbers are copied into lists, and the category titles are joined with
 * "、" into two display strings. The title passed in as storeCategorys is moved to the front of one
 * of those strings, while the other keeps JSON order. Category beans are parsed separately through
 * User.parseStoreCategorys. A JSONException stops construction where it occurs, leaving the fields
 * before it filled and the rest at their defaults; getAddressInfo later prefixes the region name
 * when an area id is present.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StallsAdapterBean extends AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = 3840290177763861269L;
    public long storeID;  //店铺的ID
    public int bestCode;    //最佳代码
    public String storeName;   //店铺的名称
    public String logo;    //店铺照片链接
    public String storeAddress;   //店铺地址信息
    public int areaID;   //所在地区ID
    public int storeProductCount;
    public String storeCategoryName; //店铺的品牌
    /**
     * Title supplied by the caller; a matching category title is placed first in
     * storeCategoryName.
     */
    public String mCheckStoreCategorys;//设置已选择品牌
    /**
     * All non-empty titles in JSON order; this and storeCategoryName stay null when storeCategorys
     * is missing or empty.
     */
    public String storeDetailCategoryName; //店铺的品牌
    /**
     * Created empty, so it is never null even when the JSON has no contacts.
     */
    public ArrayList<String> storeContacts = new ArrayList<String>();//店铺联系电话列表
    public ArrayList<CacheCategoryBean> categoryList;        //缓存店铺品牌分类

    public ArrayList<String> pic_list = new ArrayList<String>(); // 循环店铺图片


    /**
     * Stops at the first JSONException; the catch only prints it, so callers always get an object,
     * possibly partly filled.
     */
    public StallsAdapterBean(JSONObject json, String storeCategorys) {
        try {
            this.storeID = JSONUtils.getLong(json, "storeID", 0L);
            //店铺的最佳代码
            this.bestCode = JSONUtils.getInt(json, "bestCode", 0);
            //店铺的名称
            this.storeName = JSONUtils.getString(json, "storeTitle", "");
            //店铺的图标
            this.logo = JSONUtils.getString(json, "logo", "");
            //店铺的地址信息
            this.storeAddress = JSONUtils.getString(json, "address", "");

            //所在城市
            this.areaID = JSONUtils.getInt(json, "areaID", 0);


            this.storeProductCount = JSONUtils.getInt(json, "storeProductCount", 0);


            JSONArray picArray = JSONUtils.getJSONArray(json, "pictures", JSONUtils.EMPTY_JSONARRAY);

            for (int j = 0; j < picArray.length(); j++) {
                JSONObject item = picArray.getJSONObject(j);
                // Uses the strict getString, so a picture entry without url throws, and later
                // fields are then never read; urls added before it stay in pic_list.
                String url = item.getString("url");
                pic_list.add(url);
            }


            this.mCheckStoreCategorys = storeCategorys;

            //店铺品牌
            JSONArray storeCategorysJSONArray = JSONUtils
                    .getJSONArray(json, "storeCategorys",JSONUtils.EMPTY_JSONARRAY);
            // Skipped for an empty or missing array, which leaves both category name fields null
            // instead of empty.
            if(JSONUtils.isNotEmpty(storeCategorysJSONArray)){
                String storeCategoryName = "";
                StringBuilder storeDetailCategoryName = new StringBuilder();
                for(int i=0; i<storeCategorysJSONArray.length(); i++){
                    JSONObject obj = storeCategorysJSONArray.getJSONObject(i);
                    String categoryTitle = JSONUtils.getString(obj, "categoryTitle","");
                    if(StringUtils.isNotEmpty(categoryTitle)){
                        // Example with titles A, B, C and storeCategorys B: the loop gives "A、",
                        // then "B、A、", then "B、A、C、", and the trim below yields "B、A、C".
                        if(StringUtils.isNotEmpty(mCheckStoreCategorys)&&mCheckStoreCategorys.equals(categoryTitle)){
                            storeCategoryName = categoryTitle+"、"+storeCategoryName;
                        }else{
                            storeCategoryName += categoryTitle+"、";
                        }
                        storeDetailCategoryName.append(categoryTitle).append("、");
                    }
                }
                // Every append ends in "、", so deleting the last character removes the trailing
                // separator; the builder is empty only when every title was empty.
                if(StringUtils.isNotEmpty(storeDetailCategoryName.toString())){
                    this.storeDetailCategoryName = storeDetailCategoryName.deleteCharAt(storeDetailCategoryName.length()-1).toString();
                }else{
                    this.storeDetailCategoryName = storeDetailCategoryName.toString();
                }

                // Each branch above leaves a "、" at the end, so dropping the last character always
                // removes a separator, never part of a title.
                if(StringUtils.isNotEmpty(storeCategoryName)){
                    this.storeCategoryName = storeCategoryName.substring(0, storeCategoryName.length()-1);
                }else{
                    this.storeCategoryName = storeCategoryName;
                }
            }

            // Runs whether or not storeCategorys was present and reads the same JSON object
            // independently of the name strings built above.
            this.categoryList = User.parseStoreCategorys(json);
            // 店铺联系人: 例、 11232
            final JSONArray storeContacts = JSONUtils.getJSONArray(json, "storeContacts", JSONUtils.EMPTY_JSONARRAY);
            if (JSONUtils.isNotEmpty(storeContacts)) {
                for (int i = 0; i < storeContacts.length(); i++) {
                    // Contacts are taken as strings in array order and appended to the pre-created
                    // list.
                    final String contact = storeContacts.getString(i);
                    this.storeContacts.add(contact);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取地址信息
     */
    public String getAddressInfo() {
        // When areaID is 0, the default for a missing key, only the street address is returned;
        // otherwise the region name, a space and the address are joined.
        return areaID > 0 ? CityAreaConstant.getShowProvinceCityAreaNameInfo(areaID) + " " + storeAddress : storeAddress;
    }
}
