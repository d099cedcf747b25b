/*
 * Holds one refresh flag, set by its constructor.
 */
package com.teldefen.adapter.bean;

public class NotifiBean {
	public boolean isRefresh;

	public NotifiBean(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
}
