package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.teldefen.db
 * @Description:汽车车品牌
 *
 */
public class BrandBean_11 extends DbEntity {
	/** 编码 **/
	public  String code;
	/** 品牌集合 */
	public List<BrandEntityBean_11> data = new ArrayList<BrandEntityBean_11>();
}
