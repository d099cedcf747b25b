/*
 * Category code, name and ordering index read from JSON. A missing orderIndex becomes -1, and
 * missing strings become empty.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

public class CategoryListBean {
	public String categoryCode;
	public String categoryName;

	public int orderIndex;

	public CategoryListBean() {
		super();
	}

	public CategoryListBean(JSONObject json) {
		super();
		this.categoryCode = JSONUtils.getString(json, "categoryCode", "");
		this.categoryName = JSONUtils.getString(json, "categoryName", "");
		this.orderIndex = JSONUtils.getInt(json, "orderIndex", -1);
		
	}

}
