/*
 * Extends UpCategoryBean with store, index and display-name fields. The JSON constructor lets the
 * superclass parse first, then reads the codes and the title again from the same object, so these
 * fields end up holding the values read here. The field constructor passes its values up and then
 * assigns them again. This also sets this class's own byjName, qcjName and brandName.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

/**
 * 缓存里面需要用到的品牌、分类和品牌数据
 *
 */
public class CacheCategoryBean extends UpCategoryBean  {

	
	/**
	 * 显示的保养自己的类型
	 */
	public  String categoryIndex;
	
	/**
	 * 门店ID
	 */
	public int storeID;
	/**
	 * 保养项的名称
	 */
	public String   byjName = "";
	/**
	 * 汽车名称
	 */
	public String   qcjName = "";
	/**
	 * 品牌的名称
	 */
	public String   brandName = "";
	
	public CacheCategoryBean(JSONObject json) {
		super(json);
		brandId = JSONUtils.getString(json, "brandId", "");
		byjCode  = JSONUtils.getString(json,  "byjCode", "");
		qcjCode  = JSONUtils.getString(json,  "qcjCode", "");
		categoryTitle =  JSONUtils.getString(json,  "categoryTitle", "");
		seriesCode = JSONUtils.getString(json,  "seriesCode", "");
		// storeID defaults to 0 when the key is missing.
		storeID = JSONUtils.getInt(json, "storeID", 0);
		categoryIndex = JSONUtils.getString(json,  "categoryIndex", "");
	}	
	
	
	public CacheCategoryBean(String brandId, String byjCode, String byjName,
			String categoryTitle, String qcjCode, String qcjName,
			String seriesCode, String brandName) {
		super(brandId, byjCode, byjName, categoryTitle, qcjCode, qcjName,
				seriesCode);
		
		this.brandId = brandId;
		this.byjCode = byjCode;
		this.byjName = byjName;
		this.byjCode = byjCode;
		this.categoryTitle = categoryTitle;
		this.qcjCode = qcjCode;
		this.qcjName = qcjName;
		this.seriesCode = seriesCode;
		this.brandName = brandName;
		
		
	}
	
}
