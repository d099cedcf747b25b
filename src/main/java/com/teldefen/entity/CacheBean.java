/*
 * Keeps process-wide static strings (names, codes, province, city, district and brand ids) that
 * any class may read or overwrite.
 */
package com.teldefen.entity;

public class CacheBean {
	
	public static String byjName;
	public static String byjCode;
	
	public static String qcjName;
	public static String qcjCode;
	
	public static String Province;//省
	public static String City;//市
	public static String District;//区/县
	
	public static String brandName_Main;//品牌名
	public static String brandId_Main;//品牌Id
	
	public static String brandId;
}
