/*
 * Wraps a list of OrderListItemEntity items that starts empty rather than null and that setData
 * replaces wholesale.
 */
package main.com.bellatro.order_lib.adapter.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderListEntity {
	private List<OrderListItemEntity> data = new ArrayList<>();

	public List<OrderListItemEntity> getData() {
		return data;
	}
	public void setData(List<OrderListItemEntity> data) {
		this.data = data;
	}
}
