/*
 * Wraps a single boolean, set once in the constructor, so it can be passed around as an object.
 */
package com.teldefen.adapter.bean;

public class NeedDialog {
	public NeedDialog(boolean isNeed) {
		this.isNeed = isNeed;
	}

	public boolean isNeed;//是否需要弹出对话框
}
