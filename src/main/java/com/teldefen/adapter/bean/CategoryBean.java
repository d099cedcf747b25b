/*
 * Category type and code, built either from a JSON object or from given values. With JSON, a
 * missing type becomes 0 and a missing code becomes an empty string.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

public class CategoryBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = -1681579602024860205L;
	public int type;
	public String code;

	public CategoryBean(JSONObject json) {
		type = JSONUtils.getInt(json, "type", 0);
		code = JSONUtils.getString(json, "code", "");
	}

	public CategoryBean(int type, String code) {
		this.type = type;
		this.code = code;
	}
}
