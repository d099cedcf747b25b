/*
 * A first-level category or brand with its code, name, logo path, hot mark, sort key and
 * second-level entries, built empty or from a JSON object whose childList entries each take this
 * entry's code as their parent.
 */
package com.teldefen.db;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.db.DbEntity;
import com.bellatro.client.android.keyboard.QiniuUploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ChildListOneBean.java
 * @Package com.teldefen.db
 * @Description:一级分类/品牌集合，下面包含该一级分类下的所有二级分类集合
 *
 */
public class ChildListOneBean extends DbEntity {
	/** 品牌编码 **/
	public  String logoCode;
	/** 品牌类型标志 **/
	public boolean isHot;
	/**品牌名称 **/
	public String logoName;
	/**品牌图片 **/
	public String logo;
	public boolean flag;
	//获得别名
	private String sortLetters;
	public  String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	
	

/** 二级分类集合 **/
public List<ChildListTwoBean_11> childList = new ArrayList<ChildListTwoBean_11>();
public ChildListOneBean(){
	this.flag = false;
}

public ChildListOneBean(JSONObject object) {
	super();
	this.flag = false;
	try {
		this.logoName = JSONUtils.getString(object, "logoName", "").trim();
		this.logoCode = JSONUtils.getString(object, "logoCode", "").trim();
		this.logo = JSONUtils.getString(object, "logo", "").trim();
		// brandName is read last and overwrites the logoName value read two lines above.
		this.logoName = JSONUtils.getString(object, "brandName", "").trim();
		JSONArray jsonArray = JSONUtils.getJSONArray(object, "childList", JSONUtils.EMPTY_JSONARRAY);
		childList.clear();
		for (int j = 0; j < jsonArray.length(); j++) {
			// A child that is not an object throws, ending the loop; the entries added before it
			// stay, and the error is only printed.
			JSONObject jsonObject = jsonArray.getJSONObject(j);
			// Each child gets the logoCode read above as its parent code, so that field must be
			// set before this loop runs.
			ChildListTwoBean_11 childBean=new ChildListTwoBean_11(jsonObject,this.logoCode);
			childList.add(childBean);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
}

/** 图片访问路径 **/
public String getLogoUrl() {
	 	return QiniuUploader.baseUrl + this.logo;
	}
}
