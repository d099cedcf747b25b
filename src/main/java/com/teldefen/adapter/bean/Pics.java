/*
 * Holds one picture record from JSON; NewPurchaseAdapterBean copies its url into a list of plain
 * picture URLs.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Pics implements Serializable {
	public int resourceID;
	public int type;//1门头照;2车辆照;3 logo,4 店内照;5营养证;7身份证（反）;8身份证（正)
	public String url;
	public String pictureID;

	public Pics(){

	}

	public Pics(JSONObject picsArrayObject){
		// pictureID and url are trimmed of surrounding whitespace; type and resourceID are read as
		// ints.
		pictureID=JSONUtils.getString(picsArrayObject,"pictureID","").trim();
		url=JSONUtils.getString(picsArrayObject,"url","").trim();
		type=JSONUtils.getInt(picsArrayObject,"type",0);
		resourceID=JSONUtils.getInt(picsArrayObject,"resourceID",0);
	}
}
