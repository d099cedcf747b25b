/*
 * Holds one compile-time flag for debug mode, currently switched off.
 */
package com.bellatro.client.android.entity;

public final class Constant {

	/** 是否调试模式 */
	public static final boolean DEBUG = false;

}
