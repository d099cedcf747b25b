/*
 * Holds one car brand with its id, display name, logo key and sort letter; the logo address is
 * built by putting the shared upload base URL in front of the stored logo key.
 */
package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;
import com.bellatro.client.android.keyboard.QiniuUploader;

/**
 * @Package com.teldefen.db
 * @Description:品牌实体
 *
 */
public class BrandEntityBean_11 extends DbEntity {
	/** 品牌Id **/
	public  String brandId;
	/** 品牌名称 **/
	public String brandName="";  
	/** 品牌Logo **/  
	public String brandLogo;
	//获得别名
	private String sortLetters;
	
	public  String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/** 品牌图标网络地址 **/
	public String getBrandLogoUrl() {
	return QiniuUploader.baseUrl + this.brandLogo;
	}
}
