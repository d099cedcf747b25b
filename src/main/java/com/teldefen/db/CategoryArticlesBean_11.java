package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:CategoryArticlesBean_11.java
 * @Package com.teldefen.db
 * @Description:一级分类
 *
 */
public class CategoryArticlesBean_11 extends DbEntity {
	/** 编码 **/
	public  String code;
	/**获得商品一级分类**/
	public List<CategoryArticlesOneBean>data=new ArrayList<CategoryArticlesOneBean>();

}
