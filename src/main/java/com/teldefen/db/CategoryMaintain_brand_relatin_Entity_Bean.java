/*
 * Stores one service category's code with the ids of its brands, all held in one string.
 */
package com.teldefen.db;

import com.bellatro.client.android.db.DbEntity;

/**
 * @Title: CategoryMaintain_brand_relatin_Entity_Bean
 * @Package com.teldefen.db
 * @Description:服务分类与品牌之间的关联
 *
 */
public class CategoryMaintain_brand_relatin_Entity_Bean extends DbEntity {
    public String categoryCode;
    public String brandIds;

}
