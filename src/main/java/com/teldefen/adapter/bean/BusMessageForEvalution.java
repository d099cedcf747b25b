/*
 * Message that carries a refresh flag and, through the two-argument constructor, the userBidId it
 * concerns. With the one-argument constructor, userBidId stays null.
 */
package com.teldefen.adapter.bean;

/**
 * 提交评价后，需要刷新订单列表，通知
 *
 */
public class BusMessageForEvalution {

	public String userBidId;
	public boolean isNeedRefres;
	
	public BusMessageForEvalution(boolean isNeed){
		this.isNeedRefres = isNeed;
	}
	
	public BusMessageForEvalution(boolean isNeed, String userBid) {
		this.isNeedRefres = isNeed;
		this.userBidId = userBid;
	}
	
}
