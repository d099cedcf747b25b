/*
 * Holds one category entry with brand id, title and several classification codes, all as strings.
 * It is built either from a JSON object, where each of the six keys falls back to empty text, or
 * from explicit string arguments.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

public class UpCategoryBean {
    public String brandId;
    public String byjCode;
    public String categoryTitle;
    public String qcjCode;//汽程价 分类编码
    public String logoCode;//LOGO分类编码
    /***系列分类编码**/
    public String seriesCode;//系列分类编码

    /**
     * Missing keys become empty strings, never null, so callers can call string methods on every
     * field.
     */
    public UpCategoryBean(JSONObject json) {
        this.brandId = JSONUtils.getString(json, "brandId", "");
        this.byjCode = JSONUtils.getString(json, "byjCode", "");//编码
        this.qcjCode = JSONUtils.getString(json, "qcjCode", "");//汽程价 分类编码
        this.categoryTitle = JSONUtils.getString(json, "categoryTitle", "");
        this.seriesCode = JSONUtils.getString(json, "seriesCode", "");//系列分类编码
        this.logoCode = JSONUtils.getString(json, "logoCode", "");//分类LOGO编码
    }

    /**
     * Stores the arguments as given, so null arguments stay null, unlike the JSON constructor,
     * which substitutes empty text.
     */
    public UpCategoryBean(String brandId,String byjCode,String categoryIndex,String categoryTitle
            ,String qcjCode,String logoCode,String seriesCode) {
        this.brandId=brandId;
        this.byjCode=byjCode;//编码
        this.categoryTitle=categoryTitle;
        this.qcjCode=qcjCode;//汽程价 分类编码
        this.logoCode=logoCode;//分类LOGO编码
        this.seriesCode=seriesCode;//系列分类编码
    }


}
