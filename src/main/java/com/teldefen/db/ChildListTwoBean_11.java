/*
 * Holds one car series and all its models, parsing the series from a JSON object and turning each
 * nested childList entry into a ChildListThreeBean_11.
 */
package com.teldefen.db;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: ChildListTwoBean_11.java
 * @Package com.teldefen.db
 * @Description:二级分类集合
 *
 */
public class ChildListTwoBean_11 extends DbEntity {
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
	public List<ChildListThreeBean_11> childList = new ArrayList<ChildListThreeBean_11>();

public ChildListTwoBean_11(){
	this.flag = false;
}

	public ChildListTwoBean_11(JSONObject object,String logoCode) {
		super();
		this.flag = false;
		this.logoCode=logoCode;
		// The JSON logoCode wins over the argument, which serves only as the fallback: JSON
		// without logoCode and argument "A1" gives "A1", and a null argument gives an empty
		// default.
		this.logoCode = JSONUtils.getString(object, "logoCode", logoCode == null ? "" : logoCode).trim();
		this.seriesName = JSONUtils.getString(object, "seriesName", "").trim();
		this.seriesCode = JSONUtils.getString(object, "seriesCode", "").trim();
		JSONArray jsonArray = JSONUtils.getJSONArray(object, "childList", JSONUtils.EMPTY_JSONARRAY);
		childList.clear();
		for (int j = 0; j < jsonArray.length(); j++) {
			// optJSONObject returns null for an entry that is not an object, and that null is
			// passed to the model constructor as is.
			JSONObject jsonObject = jsonArray.optJSONObject(j);
			ChildListThreeBean_11 childBean=new ChildListThreeBean_11(jsonObject);
			childList.add(childBean);
		}
	}

}
