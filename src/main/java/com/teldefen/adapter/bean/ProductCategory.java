/*
 * Parses one category node from JSON and recursively builds its childCategorys subtree, one
 * ProductCategory per non-empty child object, so the result mirrors the nesting of the JSON.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配件分类
 */
public class ProductCategory extends AbstractBaseAdapter.AdapterBean{

   public String categoryName;

   public long userPurchaseId ;

   /**
    * 配件树型结构代码
    */
   public String categoryCode;

   /**
    * 父分类代码
    */
   public String parentCode;

   /**
    * 配件分类Logo
    */
   public String categoryLogo;

   /**
    * 类别类型
    */
   public int categoryType;

   /**
    * Stays null when the JSON has no non-empty childCategorys array, so callers must check for
    * null rather than for an empty list.
    */
   public List<ProductCategory> childCategorys;

    public ProductCategory(JSONObject obj) {
        categoryName = JSONUtils.getString(obj, "categoryName", "");
        categoryCode = JSONUtils.getString(obj, "categoryCode", "");
        parentCode = JSONUtils.getString(obj, "parentCode", "");
        categoryLogo = JSONUtils.getString(obj, "categoryLogo", "");
        // Defaults to -1 rather than 0, so a missing categoryType can be told apart from a real 0.
        categoryType = JSONUtils.getInt(obj, "categoryType", -1);
        userPurchaseId = JSONUtils.getLong(obj, "userPurchaseId",0);

        JSONArray childArr = JSONUtils.getJSONArray(obj, "childCategorys", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(childArr)) {
            childCategorys = new ArrayList<>();
            ProductCategory productCategory = null;
            JSONObject childObj = null;

            for (int i = 0; i < childArr.length(); i++) {
                childObj = childArr.optJSONObject(i);
                if (JSONUtils.isNotEmpty(childObj)) {
                    // Recurses once for each nesting level in the JSON.
                    productCategory = new ProductCategory(childObj);
                    childCategorys.add(productCategory);
                }
            }
        }

    }
}
