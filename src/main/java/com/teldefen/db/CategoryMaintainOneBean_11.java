/*
 * Holds a first-level repair category together with its list of second-level children, and can be
 * built empty or filled from a JSON object. flag and number are plain state for callers to use,
 * and flag starts false in both constructors.
 */
package com.teldefen.db;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.db.DbEntity;
import com.bellatro.client.android.keyboard.QiniuUploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title:自由维修的一级分类
 * @Package com.teldefen.db
 */
public class CategoryMaintainOneBean_11 extends DbEntity {


	/** 编码 **/
	public  String categoryCode;
	/** 名称 **/
	public String categoryName;
	/** 图标**/
	public String categoryLogo;
	/**
	 * 类型
	 */
	public String categoryType;
	//获得别名
	private String sortLetters;
	public  String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	/** 所有二级分类集合 **/
	public List<CategoryMaintainTwoBean_11> childCategorys = new ArrayList<CategoryMaintainTwoBean_11>();

	/** 图片访问路径 **/
	public String getCategoryLogoUrl() {
		return QiniuUploader.baseUrl + this.categoryLogo;
	}


	public boolean flag;
	public int number;


	public CategoryMaintainOneBean_11() {
		super();
		flag = false;
	}



	/**
	 * Reads the four category strings from the JSON, each with an empty default and trimmed;
	 * childCategorys, sortLetters and number are not read here and keep their initial values.
	 */
	public CategoryMaintainOneBean_11(JSONObject object) {
		super();
		flag = false;
		this.categoryName = JSONUtils.getString(object, "categoryName", "").trim();
		this.categoryLogo = JSONUtils.getString(object, "categoryLogo", "").trim();
		this.categoryCode = JSONUtils.getString(object, "categoryCode", "").trim();
		this.categoryType = JSONUtils.getString(object, "categoryType", "").trim();


	}


}
