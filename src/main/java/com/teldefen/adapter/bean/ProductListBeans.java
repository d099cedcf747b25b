/*
 * One class plays two roles. The JSONArray constructor builds a container whose list holds one
 * item per array element, and the JSONObject constructor fills the fields of a single item. String
 * fields are trimmed and default to "", and price is stored as preformatted text.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表数据
 */
public class ProductListBeans {
    /**
     * 商品编号
     */
    public int productID;
    /**
     * 商品标题
     */
    public String productName;
    /**
     * 品牌
     */
    public int brandID;
    /**
     *型号
     */
    public String productModel;
    /**
     * 缩略图
     */
    public String picture;
    /**
     *商品描述
     */
    public String productDesc;
    /**
     * 审核结果（备注）
     */
    public String reviewResult;
    /**
     * 商品库存
     */
    public int stock;
    /**
     * 商品适用地域
     */
    public int areaID;

    /**
     * 商品状态
     */
    public int status;
    /**
     * 商品价格
     */
    public String price;

    /**
     * Never null. Only the array constructor adds to it, so in item instances it stays empty.
     */
    public List<ProductListBeans> list = new ArrayList<ProductListBeans>();

    /**
     * jsonArray must be non-null. An element that is not an object makes getJSONObject throw; the
     * exception is printed and the element is skipped, so the list can be shorter than the array.
     */
    public ProductListBeans(JSONArray jsonArray){
        for (int i = 0;i < jsonArray.length();i++){
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                ProductListBeans productListBeans=new ProductListBeans(jsonObject);
                list.add(productListBeans);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public ProductListBeans(JSONObject jsonObject){
        productID = JSONUtils.getInt(jsonObject,"productID",0);
        // Every string field defaults to "" and is trimmed, so none of them is null.
        productName = JSONUtils.getString(jsonObject,"productName","").trim();
        brandID = JSONUtils.getInt(jsonObject,"brandID",0);
        productModel = JSONUtils.getString(jsonObject,"productModel","").trim();
        picture = JSONUtils.getString(jsonObject,"picture","").trim();
        productDesc = JSONUtils.getString(jsonObject,"productDesc","").trim();
        reviewResult = JSONUtils.getString(jsonObject,"reviewResult","").trim();
        stock = JSONUtils.getInt(jsonObject,"stock",0);
        areaID = JSONUtils.getInt(jsonObject,"areaID",0);
        status = JSONUtils.getInt(jsonObject,"status",0);
        // Formats with two decimals and no grouping: 12.5 gives "12.50", 1234.5 gives "1234.50",
        // and a missing price gives "0.00". DecimalFormat uses the default locale's decimal
        // separator.
        price = new DecimalFormat("##0.00").format(JSONUtils.getFloat(jsonObject,"price",0f));
    }

}
