/*
 * Carries an order's delivery information as a data bean of the AbstractBaseAdapter.AdapterBean
 * type: the delivery fee and number, the expected arrival as both an int and a string, a contact
 * mobile and name, and int status and type codes. Each field has a plain getter and setter with no
 * checks, and a nested static CanvassionEntity bean holds its own mobile and user name.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * Tip：订单详情物流信息bean
 */
public class OrderDetailLogisticsEntity extends AbstractBaseAdapter.AdapterBean {
	/**
	 * Null until setCanvassion is called, so readers of getCanvassion must handle a missing nested
	 * bean.
	 */
	private CanvassionEntity canvassion;
	private double deliveryMoney;
	private String deliveryNo;
	/**
	 * The int and string forms of the expected arrival are separate fields; setting one does not
	 * update the other.
	 */
	private int expectedArrival;
	private String expectedArrivalStr;
	private int logisticalStatus;
	private String mobile;
	private String name;
	private int orderLogisticID;
	private int orderStatus;
	private int type;
	private int viewStatus;
	public CanvassionEntity getCanvassion() {
		return canvassion;
	}
	public void setCanvassion(CanvassionEntity canvassion) {
		this.canvassion = canvassion;
	}
	public double getDeliveryMoney() {
		return deliveryMoney;
	}
	public void setDeliveryMoney(double deliveryMoney) {
		this.deliveryMoney = deliveryMoney;
	}
	public String getDeliveryNo() {
		return deliveryNo;
	}
	public void setDeliveryNo(String deliveryNo) {
		this.deliveryNo = deliveryNo;
	}
	public int getExpectedArrival() {
		return expectedArrival;
	}
	public void setExpectedArrival(int expectedArrival) {
		this.expectedArrival = expectedArrival;
	}
	/**
	 * Declared to return Object although the field is a String, so callers must cast or call
	 * toString to use it as text, while the setter still accepts only a String.
	 */
	public Object getExpectedArrivalStr() {
		return expectedArrivalStr;
	}
	public void setExpectedArrivalStr(String expectedArrivalStr) {
		this.expectedArrivalStr = expectedArrivalStr;
	}
	public int getLogisticalStatus() {
		return logisticalStatus;
	}
	public void setLogisticalStatus(int logisticalStatus) {
		this.logisticalStatus = logisticalStatus;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrderLogisticID() {
		return orderLogisticID;
	}
	public void setOrderLogisticID(int orderLogisticID) {
		this.orderLogisticID = orderLogisticID;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getViewStatus() {
		return viewStatus;
	}
	public void setViewStatus(int viewStatus) {
		this.viewStatus = viewStatus;
	}
	
	/**
	 * Static, so it can be created without an enclosing OrderDetailLogisticsEntity instance.
	 */
	public static class CanvassionEntity extends AbstractBaseAdapter.AdapterBean {
		private String canvassionMobile;
		private String userName;
		
		public String getCanvassionMobile() {
			return canvassionMobile;
		}
		public void setCanvassionMobile(String canvassionMobile) {
			this.canvassionMobile = canvassionMobile;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
	}
}
