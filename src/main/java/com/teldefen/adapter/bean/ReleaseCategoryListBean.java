/*
 * Groups a code, name, keyword and purchase id set by the constructor, while position is not set
 * there and stays 0 until assigned.
 */
package com.teldefen.adapter.bean;

public class ReleaseCategoryListBean{
	public String code;
	public String name;
	public String keyword;
        public long userPurchaseid;//(发布求购id 求购的删除传0)
	public int position;

	public ReleaseCategoryListBean(String code,String name,String keyword,long userPurchaseid) {
		this.code=code;
		this.name=name;
		this.keyword=keyword;
		this.userPurchaseid=userPurchaseid;
 	}
}
