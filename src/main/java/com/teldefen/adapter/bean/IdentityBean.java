/*
 * Adapter item built from one JSON object, holding an int code and a name. Both are read through
 * JSONUtils with the fallback values given in each call.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

public class IdentityBean extends AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = -4347822703921114756L;

    public int code;
    public String name;

    public IdentityBean(JSONObject jsonData) {
        code = JSONUtils.getInt(jsonData, "code", 0);
        name = JSONUtils.getString(jsonData, "name" ,"");
    }

}
