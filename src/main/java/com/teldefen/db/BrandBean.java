package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.teldefen.db
 * @Description:汽车车品牌
 *
 */
public class BrandBean extends DbEntity {
	/** 编码 **/
	public  String code;
	/** 品牌集合 */
	public List<BrandEntityBean> data = new ArrayList<BrandEntityBean>();
}
