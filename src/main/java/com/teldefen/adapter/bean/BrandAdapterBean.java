/*
 * Brand record read from JSON with empty-string defaults, plus a sort letter that is set from
 * outside. convertData turns a JSON array into a list of these records.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌完整数据
 *
 */
public class BrandAdapterBean extends AbstractBaseAdapter.AdapterBean {

	/** 名称 */
	public String brandName;
	/** 品牌ID */
	public String brandId;
	/** 品牌logo */
	public String brandLogo;
	/** 排序索引 */
	private String sortLetters; // 显示数据拼音的首字母
	
	
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}


	public BrandAdapterBean() {
	}

	public BrandAdapterBean(JSONObject json) {
		brandName = JSONUtils.getString(json, "brandName", "");
		brandId = JSONUtils.getString(json, "brandId", "");
		brandLogo = JSONUtils.getString(json, "brandLogo", "");
	}

	public static final ArrayList<BrandAdapterBean> convertData(JSONArray dataArray) {
		ArrayList<BrandAdapterBean> list = new ArrayList<BrandAdapterBean>();
		// A new list is always returned, empty when the array check fails. Elements that fail the
		// isNotEmpty check are skipped.
		if (JSONUtils.isNotEmpty(dataArray)) {
			for (int i = 0, len = dataArray.length(); i < len; i++) {
				JSONObject d = dataArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(d)) {
					list.add(new BrandAdapterBean(d));
				}
			}
		}
		return list;

	}

}
