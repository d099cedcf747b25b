/*
 * Holds one car model within a series, built empty or from a JSON object, with an index and head
 * string for sorting and grouping.
 */
package com.teldefen.db;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.db.DbEntity;

import org.json.JSONObject;

/**
 * @Title: ChildListThreeBean_11.java
 * @Package com.teldefen.db
 * @Description:车系所有车型集合
 *
 */
public class ChildListThreeBean_11 extends DbEntity {
	/** 车型ID **/
	public  String carModelId;
	/** 车型名称 **/
	public String carModelName;
	/** 车系编码 **/
	public String seriesCode;
	/** 排序用 **/
	public String carModelNameIndex;
	//获得索引

	public String carModelNameHead;

	/**
	 * Empty constructor leaves every field null.
	 */
	public ChildListThreeBean_11(){}
		/**
		 * Reads the five model strings, each defaulting to empty and trimmed; ChildListTwoBean_11
		 * calls this once for each entry of its childList array.
		 */
		public ChildListThreeBean_11(JSONObject object) {
			super();
			this.carModelId = JSONUtils.getString(object, "carModelId", "").trim();
			this.carModelName = JSONUtils.getString(object, "carModelName", "").trim();
			this.seriesCode = JSONUtils.getString(object, "seriesCode", "").trim();
			this.carModelNameIndex = JSONUtils.getString(object, "carModelNameIndex", "").trim();
		    this.carModelNameHead = JSONUtils.getString(object, "carModelNameHead", "").trim();
		}

}
