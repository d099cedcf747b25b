/*
 * Holds a single refresh flag, set once through the constructor.
 */
package com.teldefen.adapter.bean;

public class RefreshTab1{
	public boolean refresh;


	public RefreshTab1(boolean refresh) {
		this.refresh=refresh;
	}
}
