/*
 * Bean for car model entries. It holds three text parts, a model id, a combined text and a nested
 * list of beans of the same type. The two-argument constructor sets only the model id and the
 * combined text.
 */
package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChildCarBulerBean extends AbstractBaseAdapter.AdapterBean {

	public String car_one;

	public String car_two;

	public String car_three;

	public String carModelId;

	public List<ChildCarBulerBean> list_data = new ArrayList<ChildCarBulerBean>();
	
	public String car_all;

	public ChildCarBulerBean() {
		super();
	}

	public ChildCarBulerBean(String carModelId,String car_all) {
		super();
		this.carModelId = carModelId;
		this.car_all = car_all;
	}
	
	

}
