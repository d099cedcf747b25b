package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;

/**
 * @Title: CategoryArticlesTwoBean.java
 * @Package com.teldefen.db
 * @Description:二级分类
 *
 */
public class CategoryArticlesTwoBean extends DbEntity {
	/** 编码 **/
	public  String categoryCode;
	/** 父类编码 **/
	public String parentCode;  
	/** 名称 **/  
	public String categoryName;
	/** 图标 **/
	public String categoryLogo;
}
