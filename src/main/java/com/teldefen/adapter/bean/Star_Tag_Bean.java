package com.teldefen.adapter.bean;

/**
 * 评价标签: key 为标签编号 (0 为 "其他", 需填写内容), value 为显示文字
 */
public class Star_Tag_Bean {

	private int key;
	private String value;

	public Star_Tag_Bean(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
