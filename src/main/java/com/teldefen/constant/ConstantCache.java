/*
 * Static lists shared across the app; of them only itemNames is filled here, by loadNames, which
 * sends a request through the activity's user service and, once onFinish is called with a
 * successful, non-empty reply, replaces the list with each entry's "name" field. The list changes
 * inside the callback, so it is updated whenever the service calls onFinish, not necessarily
 * before loadNames returns.
 */
package com.teldefen.constant;

import com.teldefen.adapter.bean.BrandAdapterBean;
import com.teldefen.adapter.bean.IdentityBean;
import com.teldefen.adapter.bean.PartCategoryAdapterBean;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConstantCache {

    /**
     * An empty list is what makes loadNames send a request without being asked to reload.
     */
    public static ArrayList<String> itemNames = new ArrayList<String>();
    public static ArrayList<String> optionNames = new ArrayList<String>();
    public static ArrayList<String> tagNames = new ArrayList<String>();
    public static ArrayList<String> labelNames = new ArrayList<String>();

    public static ArrayList<PartCategoryAdapterBean> partCategories = new ArrayList<PartCategoryAdapterBean>();
    public static ArrayList<ArrayList<PartCategoryAdapterBean>> partCategoryGroups = new ArrayList<ArrayList<PartCategoryAdapterBean>>();
    public static ArrayList<BrandAdapterBean> brands = new ArrayList<BrandAdapterBean>();
    public static ArrayList<IdentityBean> identities = new ArrayList<IdentityBean>();

    /**
     * Same as loadNames; force maps directly onto reload.
     */
    public static final void reloadNames(AbstractBaseActivity activity, boolean force) {
        loadNames(activity, force);
    }

    public static final void loadNames(AbstractBaseActivity activity, boolean reload) {
        // Sends a request when nothing is cached yet or a reload is asked for; with names present
        // and reload false it does nothing.
        if (itemNames.isEmpty() || reload) {
            activity.getUserService().hasData(new ProxyCallback() {
                @Override
                public void onFinish(Object result, RequestCallback.ResponseData responseData) throws JSONException {
                    handleResponse((ImApiResponse) result, responseData);
                }

                public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws JSONException {
                    // A failed or empty reply leaves the previous names as they were, because
                    // clear runs only once there is data to replace them.
                    if(response.isSuccess() && JSONUtils.isNotEmpty(response.dataArray)){
                        itemNames.clear();
                        for (int i = 0; i < response.dataArray.length(); i++) {
                            JSONObject ojb =  response.dataArray.getJSONObject(i);
                            // An entry without "name" becomes an empty string, so the list keeps
                            // one slot per returned object, in reply order.
                            itemNames.add(JSONUtils.getString(ojb, "name", ""));
                        }
                    }
                }


            });
        }
    }
}
