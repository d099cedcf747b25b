/*
 * Holds a category code, a category name and a related userPurchaseId in private fields. These
 * fields are set only through the three-argument constructor.
 */
package com.teldefen.adapter.bean;

public class CategoryCacheListBean {
	private long categoryCode;
	private String categoryName;
	private long userPurchaseId;

	public CategoryCacheListBean() {
		super();
	}

	

	public CategoryCacheListBean(long categoryCode, String categoryName,
			long userPurchaseId) {
		super();
		this.categoryCode = categoryCode;
		this.categoryName = categoryName;
		this.userPurchaseId = userPurchaseId;
	}
	
	
}
