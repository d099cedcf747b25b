/*
 * Holds list filter criteria as public mutable fields: a category, a tag list, a sort key and a
 * keyword, plus three boolean switches that default to false.
 */
package com.teldefen.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

import java.util.List;

public class FilterBean extends AbstractPhotoController {
    /** 分类ID */
    public String category;
    /** 标签列表 */
    public List<String> tags;
    /** 排序关键字 */
    public String sortOrder;
    /** 关键字 */
    public String keyword;
    /** 只看有货 */
    public boolean onlyOnSale;
    /** 免运费 */
    public boolean freeShipping;
    /** 有图片商品 */
    public boolean hasImage;
}
