/*
 * Turns one purchase-request JSON object into a flat list row by copying twenty-one keys into
 * public fields in its constructor. Only userPurchaseId, status and unreadCount are read as ints,
 * with 0 as the fallback. Every other value, including counts and dates, stays a string with an
 * empty fallback, so callers must parse those themselves.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

public class My_Purchase_All_AdapterBean extends AbstractBaseAdapter.AdapterBean {

	public int userPurchaseId;
	public String modelVersion;
	public String brandId;
	public String pic;
	public String carModelCode;
	public String seriesCode;
	public String categoryCode;
	public String categoryType;
	public String categoryTitle;
	public String categoryIndex;
	public String unit;
	public String purchaseCount;
	public String purchaseDesc;
	public String purchaseType;
	public int status;
	public String createDT;
	public String updateDT;
	public String bidSum;
	public String arrivalType;
	public String reviewResult;
	public int unreadCount;

	/**
	 * Each field is read on its own from json_object, so a missing or mistyped key affects only
	 * that field; no value is trimmed or checked here.
	 */
	public My_Purchase_All_AdapterBean(JSONObject json_object) {
		userPurchaseId = JSONUtils.getInt(json_object, "userPurchaseId", 0);
		modelVersion = JSONUtils.getString(json_object, "modelVersion", "");
		brandId = JSONUtils.getString(json_object, "brandId", "");
		pic = JSONUtils.getString(json_object, "pic", "");
		carModelCode = JSONUtils.getString(json_object, "carModelCode", "");
		seriesCode = JSONUtils.getString(json_object, "seriesCode", "");
		categoryCode = JSONUtils.getString(json_object, "categoryCode", "");
		categoryType = JSONUtils.getString(json_object, "categoryType", "");
		categoryTitle = JSONUtils.getString(json_object, "categoryTitle", "");
		categoryIndex = JSONUtils.getString(json_object, "categoryIndex", "");
		unit = JSONUtils.getString(json_object, "unit", "");
		purchaseCount = JSONUtils.getString(json_object, "purchaseCount", "");
		purchaseDesc = JSONUtils.getString(json_object, "purchaseDesc", "");
		purchaseType = JSONUtils.getString(json_object, "purchaseType", "");
		// status keeps the server's numeric code, and a missing key also yields 0, so an absent
		// status and a real 0 look the same.
		status = JSONUtils.getInt(json_object, "status", 0);
		createDT = JSONUtils.getString(json_object, "createDT", "");
		updateDT = JSONUtils.getString(json_object, "updateDT", "");
		bidSum = JSONUtils.getString(json_object, "bidSum", "");
		arrivalType = JSONUtils.getString(json_object, "arrivalType", "");
		reviewResult = JSONUtils.getString(json_object, "reviewResult", "");
		unreadCount = JSONUtils.getInt(json_object, "unreadCount", 0);
	}

}
