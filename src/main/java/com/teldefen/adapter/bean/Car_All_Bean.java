/*
 * Plain holder of a series id, a series name and a parent id.
 */
package com.teldefen.adapter.bean;

public class Car_All_Bean {

	public String seriseId;
	
	public String seriseName;
	
	public String parentId;

	public Car_All_Bean() {
		super();
	}
	
}
