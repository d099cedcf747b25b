/*
 * City id, name and ordering index read from JSON. A missing id or index becomes -1, and a missing
 * name becomes an empty string.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

public class CityListBean {
	public int cityId;
	public String cityName;
	public int orderIndex;
	
	public CityListBean() {
	}

	public CityListBean(JSONObject json) {
		cityId = JSONUtils.getInt(json, "cityId", -1);
		cityName = JSONUtils.getString(json, "cityName", "");
		orderIndex = JSONUtils.getInt(json, "orderIndex", -1);
	}

}
