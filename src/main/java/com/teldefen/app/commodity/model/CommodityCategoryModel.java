/*
 * Carries one attribute of one product, such as a colour or a size, with its value and unit, as a
 * serializable bean. The three ids tie the entry to its product, to the attribute and to the
 * chosen value, and nothing here checks them. Instances are filled through the constructor or the
 * setters and are held in CommodityModel's attribute list.
 */
package com.teldefen.app.commodity.model;

import java.io.Serializable;

/**
 * 某一属性的商品控制类，如颜色， 大小
 * 
 */
public class CommodityCategoryModel implements Serializable{
    
    private int     productAttributeID;     // 商品属性id
    private int     productID;              // 商品id
    private int     productAttributeValueID; // 商品属性值的id
    private String  attributeName;          // 属性名字， 如颜色，大小
    private String  value;                  // 属性的具体值
    private String  attributeUnit;          // 属性单位

    /**
     * Leaves all three ids at 0 and the three strings null until the setters run.
     */
    public CommodityCategoryModel() {
        super();
    }
    
    /**
     * Arguments are stored as given, in field order. Null strings and any id values are accepted
     * without checks.
     */
    public CommodityCategoryModel(int productAttributeID, int productID,
            int productAttributeValueID, String attributeName, String value,
            String attributeUnit) {
        super();
        this.productAttributeID = productAttributeID;
        this.productID = productID;
        this.productAttributeValueID = productAttributeValueID;
        this.attributeName = attributeName;
        this.value = value;
        this.attributeUnit = attributeUnit;
    }



    /**
     * Every accessor below reads or writes one field directly, with no conversion or validation.
     */
    public int getProductAttributeID() {
        return productAttributeID;
    }

    public void setProductAttributeID(int productAttributeID) {
        this.productAttributeID = productAttributeID;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getProductAttributeValueID() {
        return productAttributeValueID;
    }

    public void setProductAttributeValueID(int productAttributeValueID) {
        this.productAttributeValueID = productAttributeValueID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAttributeUnit() {
        return attributeUnit;
    }

    public void setAttributeUnit(String attributeUnit) {
        this.attributeUnit = attributeUnit;
    }
}
