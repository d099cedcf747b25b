/*
 * Groups the category code records returned for one brand, keyed by brandId, into a single object.
 */
package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

/**   
 * @Title:根据品牌返回的服务类型的code建立一个对象 
 * @Package com.teldefen.db 
 *     
 */
public class Categorybrand_Maintain_relatin_Entity_One_Bean_11 extends  DbEntity {


	/**
	 * Brand that these category records belong to.
	 */
	public String brandId;
	//需要一个数组来进行存储
	public List<Categorybrand_Maintain_relatin_Entity_Two_Bean_11> cates = new ArrayList<Categorybrand_Maintain_relatin_Entity_Two_Bean_11>();
}
