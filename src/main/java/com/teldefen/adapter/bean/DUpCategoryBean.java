/*
 * Serializable holder of a logo code, a maintenance item title and a code, all set together by its
 * only constructor.
 */
package com.teldefen.adapter.bean;

import java.io.Serializable;

public class DUpCategoryBean implements Serializable{
	
	public String logoCode; // 品牌logo
	public String categoryTitle; // 保养项名称
	public String byjCode;
	
	
	
	public DUpCategoryBean(String logoCode, String categoryTitle, String byjCode) {
		super();
		this.logoCode = logoCode;
		this.categoryTitle = categoryTitle;
		this.byjCode = byjCode;
	}
	
	
}
