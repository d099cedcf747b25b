package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;

/** 
 * @Title:这个类返回的是服务类型下面的属性 
 * @Package com.teldefen.db 
 *      
 */
public class Categorybrand_Maintain_relatin_Entity_Two_Bean_11 extends DbEntity {
    /** 多个父级编码 */
	public String categoryCodes;
	/** 一个父级编码 */
	public String parentCode;
	/** 品牌ID **/
	public String brandId;
}
