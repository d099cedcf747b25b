/*
 * A stored first-level article category with its code, name, logo path, a sort key for a letter
 * index, and its second-level categories in childCategorys.
 */
package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;
import com.bellatro.client.android.keyboard.QiniuUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: CategoryArticlesOneBean.java
 * @Package com.teldefen.db
 * @Description:一级分类
 *
 */
public class CategoryArticlesOneBean extends DbEntity {
	/** 编码 **/
	public  String categoryCode;
	/** 名称 **/
	public String categoryName;
	/** 图标**/
	public String categoryLogo;

	//获得别名
	private String sortLetters;
	public  String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	/** 所有二级分类集合 **/
	public List<CategoryArticlesTwoBean> childCategorys = new ArrayList<CategoryArticlesTwoBean>();

/** 图片访问路径 **/
public String getCategoryLogoUrl() {
	 	// Joins the uploader's base address and the stored logo path as they are, with nothing
	 	// added between them.
	 	return QiniuUploader.baseUrl + this.categoryLogo;
}
}
