/*
 * Holds a second-level repair category as an adapter item, built empty or from a JSON object, with
 * a head letter and an index string used for alphabetic grouping and sorting.
 */
package com.teldefen.db;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.keyboard.QiniuUploader;

import org.json.JSONObject;

/**
 * @Title: CategoryMaintainTwoBean_11.java
 * @Package com.teldefen.db
 * @Description:二级分类
 *
 */
public class CategoryMaintainTwoBean_11 extends AbstractBaseAdapter.AdapterBean {
	/** 商品编码 **/
	public  String categoryCode;
	/** 父类编码 **/
	public String parentCode;
	/** 商品名称 **/
	public String categoryName;
	/** 商品类别图标 **/
	public String categoryLogo;
	/** 分类类型 **/
	public String categoryType;
	public boolean flag;

	//区分按字母排序
	public String categoryNameHead;
	//获得索引
	public String categoryNameIndex;

	public CategoryMaintainTwoBean_11() {
		super();
		flag = false;
	}

	/**
	 * Copies seven string fields from the JSON, each with an empty default and trimmed, so
	 * parentCode links the item to its first-level category; flag always starts false.
	 */
	public CategoryMaintainTwoBean_11(JSONObject object) {
		super();
		flag = false;
		this.categoryName = JSONUtils.getString(object, "categoryName", "").trim();
		this.categoryCode = JSONUtils.getString(object, "categoryCode", "").trim();
		this.categoryLogo = JSONUtils.getString(object, "categoryLogo", "").trim();
		this.categoryType = JSONUtils.getString(object, "categoryType", "").trim();
		//父级编码
		this.parentCode = JSONUtils.getString(object, "parentCode", "").trim();
		//分类名称排序用
		this.categoryNameIndex = JSONUtils.getString(object, "categoryNameIndex","").trim();
		//获得别名
		this.categoryNameHead = JSONUtils.getString(object, "categoryNameHead","").trim();

	}


/** 图片访问路径 **/
public String getCategoryLogoUrl() {
	 	// Prefixes the shared upload base URL to the stored logo key to give the icon address.
	 	return QiniuUploader.baseUrl + this.categoryLogo;
	}

}
