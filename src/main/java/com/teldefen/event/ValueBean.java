/*
 * Holds a name, a value and an int type, all assigned by the constructor.
 */
package com.teldefen.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

public class ValueBean extends AbstractPhotoController {
	public String name;
	public String  value;
	public int type;

	/**
	 * The argument order is name, type, value, which differs from the field order.
	 */
	public ValueBean(String name, int type ,String  value) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

}
