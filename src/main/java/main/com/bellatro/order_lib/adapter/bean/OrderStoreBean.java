/*
 * Builds a store summary from a JSON object, reading name and userAccount at the top level and
 * four further values from a nested store object.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

public class OrderStoreBean extends AbstractBaseAdapter.AdapterBean
{

    public String name;
    public String userAccount;
    public String storeName;
    public String logo;
    public String storeAddress;
    public int areaID;

    public OrderStoreBean(JSONObject jsonObject) {
        this.name = JSONUtils.getString(jsonObject,"name","");
        this.userAccount = JSONUtils.getString(jsonObject,"userAccount","");

        // If no store object is present, the EMPTY_JSONOBJECT default is used, so the four lookups
        // below fall back to their given defaults: empty strings and areaID 0.
        JSONObject store = JSONUtils.getJSONObject(jsonObject,"store",JSONUtils.EMPTY_JSONOBJECT);
        this.storeName = JSONUtils.getString(store,"storeTitle","");
        this.logo = JSONUtils.getString(store,"logo","");
        this.storeAddress = JSONUtils.getString(store,"address","");
        this.areaID = JSONUtils.getInt(store,"areaID",0);
    }

}
