/*
 * Parses product attribute data from JSON. The array constructor builds one child bean per array
 * element into list. The object constructor fills the string fields, and each missing key becomes
 * an empty string.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributesBean implements Serializable{
    public List<AttributesBean> list = new ArrayList<>();
    public String productAttributeID;
    public String attributeName;
    public String note;
    public String attributeUnit;
    public String value;

    public AttributesBean() {
    }

    public AttributesBean(JSONArray json) {
            // An element that is not a JSON object is logged and skipped, so list can end up
            // shorter than the array.
            for (int i = 0; i < json.length(); i++){
                JSONObject object = null;
                try {
                    object = json.getJSONObject(i);
                    AttributesBean bean = new AttributesBean(object);
                    list.add(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
    }

    public AttributesBean(JSONObject json) {
        productAttributeID = JSONUtils.getString(json , "productAttributeID", "");
        attributeName = JSONUtils.getString(json , "attributeName", "");
        note = JSONUtils.getString(json , "note", "");
        attributeUnit = JSONUtils.getString(json , "attributeUnit", "");
    }
}
