/*
 * Holds a second-level category as an adapter item, linked to its parent by parentCode.
 */
package com.teldefen.db;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.keyboard.QiniuUploader;

/**
 * @Package com.teldefen.db
 * @Description:二级分类
 *
 */
public class CategoryAllTwoBean_11 extends AbstractBaseAdapter.AdapterBean {
	/** 商品编码 **/
	public  String categoryCode;
	/** 父类编码 **/
	public String parentCode;  
	/** 商品名称 **/  
	public String categoryName;
	/** 商品类别图标 **/
	public String categoryLogo;
	/** 分类类型 **/
	public int categoryType;

/** 图片访问路径 **/
public String getCategoryLogoUrl() {
	 	// Builds the icon address by appending the stored logo key to the shared upload base URL.
	 	return QiniuUploader.baseUrl + this.categoryLogo;
	}

}
