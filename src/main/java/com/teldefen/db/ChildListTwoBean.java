package com.teldefen.db;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: ChildListTwoBean.java
 * @Package com.teldefen.db
 * @Description:二级分类集合
 *
 */
public class ChildListTwoBean extends DbEntity {
	/** 品牌logoCode **/
	public String logoCode;
	/** 车系编码 **/
	public String seriesCode;
	/** 车系名称 **/
	public String seriesName;
	/** 车型编码 **/
	public  String carModelId;
	/** 车型名称 **/
	public String carModelName;


	public boolean flag;

	/** 所有车型集合 **/
	public List<ChildListThreeBean> childList = new ArrayList<ChildListThreeBean>();

/**
 * Only flag is set; childList is empty and the strings are null.
 */
public ChildListTwoBean(){
	this.flag = false;
}

	/**
	 * Builds the model list from "childList". A missing array falls back to EMPTY_JSONARRAY,
	 * leaving the list empty.
	 */
	public ChildListTwoBean(JSONObject object,String logoCode) {
		super();
		this.flag = false;
		this.logoCode=logoCode;
		this.logoCode = JSONUtils.getString(object, "logoCode", "").trim();
		this.seriesName = JSONUtils.getString(object, "seriesName", "").trim();
		this.seriesCode = JSONUtils.getString(object, "seriesCode", "").trim();
		JSONArray jsonArray = JSONUtils.getJSONArray(object, "childList", JSONUtils.EMPTY_JSONARRAY);
		childList.clear();
		for (int j = 0; j < jsonArray.length(); j++) {
			// optJSONObject never throws. A non-object entry gives null, which is passed on
			// unchanged.
			JSONObject jsonObject = jsonArray.optJSONObject(j);
			ChildListThreeBean childBean=new ChildListThreeBean(jsonObject);
			childList.add(childBean);
		}
	}

}
