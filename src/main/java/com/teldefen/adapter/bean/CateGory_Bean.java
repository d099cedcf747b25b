/*
 * Plain category holder with an id, a name and a categoryType code whose levels the field comment
 * lists.
 */
package com.teldefen.adapter.bean;

public class CateGory_Bean {

	public String id;
	public String name;
	/** 1:root, 2:qcj, 3:byj */
	public int categoryType;

	public CateGory_Bean() {

	}

	public CateGory_Bean(String id, String name, int categoryType) {
		this.id = id;
		this.name = name;
		this.categoryType = categoryType;
	}
}
