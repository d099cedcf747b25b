/*
 * Holds a product's listing, store, review and pricing details as a mutable, serializable bean.
 * All state lives in private fields that are reached only through getter and setter pairs, which
 * store and return references unchanged, so any list passed in or handed out stays shared with the
 * caller. The no-arg constructor leaves almost everything at Java defaults, while the
 * five-argument constructor fills only the identity, name, price and thumbnail fields. Price is
 * kept in a boxed Double behind a primitive double getter, so it must be set before it is read.
 */
package com.teldefen.adapter.bean;

import com.teldefen.app.commodity.model.CarModels;
import com.teldefen.app.commodity.model.CommodityCategoryModel;
import com.teldefen.app.commodity.model.PictureModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No method here validates or derives a value. Keeping related fields consistent, such as storeID
 * with storeTitle, storeLogo and storeAreaID, is left to whoever fills the bean.
 */
public class Product implements Serializable {


    /**
     * Starts as an empty list, so getCarModels returns non-null until setCarModels is given null.
     */
    private List<CarModels> carModels = new ArrayList<>();
    /**
     * Defaults to 0. No accessor restricts it to any set of values.
     */
    private  int status;

    /**
     * Leaves price null, because the field is a boxed Double. Leaves pictures null as well.
     * carModels and attributes are already empty lists through their initializers.
     */
    public Product() {
    }

    /**
     * Only these five fields are assigned, and the double price is autoboxed into the Double
     * field. Every other field keeps its default: 0, null or an empty list.
     */
    public Product(int productID, long userID, String productName, double price, String picture) {
        this.productID = productID;
        this.userID = userID;
        this.productName = productName;
        this.price = price;
        this.picture = picture;

    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes this bean too.
     */
    public List<CarModels> getCarModels() {
        return carModels;
    }

    /**
     * Keeps the given reference without copying it. Passing null makes getCarModels return null.
     */
    public void setCarModels(List<CarModels> carModels) {
        this.carModels = carModels;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 商品编号
     */
    private int productID;
    /**
     * 卖家ID
     */
    private long userID;
    /**
     * 商品标题
     */
    private String productName;
    /**
     * 商品价格
     */
    private Double price;
    /**
     * 商品缩略图
     */
    private String picture;
    /**
     * 仓店ID
     */
    private int storeID;
    /**
     * 商品SKU编码
     */
    private String sku;
    /**
     * 商品类别类型
     */
    private int categoryType;

    /**
     * 商品类别Code
     */
    private String categoryCode;
    /**
     * 商品品牌ID
     */
    private int brandID;
    /**
     * 商品型号
     */
    private String productModel;
    /**
     * 商品单位
     */
    private String unit;
    /**
     * 商品库存
     */
    private int stock;
    /**
     * 商品图片列表
     */
    private List<PictureModel> pictures;

    /**
     * 商品扩展属性列表
     */
    private List<CommodityCategoryModel> attributes = new ArrayList<>();
    /**
     * 商品描述
     */
    private String productDesc;
    /**
     * 商品适用区域
     */
    private int areaID;

    /**
     * 创建时间
     */
    private String createDT;

    /**
     * 最后更新时间
     */
    private String lastUpdateDT;
    /**
     * 上架时间
     */
    private String onSaleDT;

    /**
     * 浏览量
     */
    private int viewCount;
    /**
     * 归档状态
     */
    private int archivedStatus;
    /**
     * 供货类型
     */
    private int supplyType;
    /**
     * 审核状态
     */
    private int reviewStatus;
    /**
     * 驳回标识
     */
    private int refuseFlag;
    /**
     * 审核结果(备注)
     */
    private String reviewResult;
    /**
     * 客户端最后更新时间
     */
    private String customUpdateDT;

    /**
     * 用户卖家活动
     */
    private int activities;

    /**
     * 仓店名称
     */
    private String storeTitle;
    /**
     * 仓店logo
     */
    private String storeLogo;
    /**
     * 仓店区域ID
     */
    private int storeAreaID;
    /**
     * 进货价
     */
    private double cheapPrice;
    /**
     * 进货价备注
     */
    private String cheapDesc;
    /**
     * 卖家帐号
     */
    private String userAccount;

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Unboxes the Double field. Price must therefore have been set, through the five-argument
     * constructor or either setPrice overload, before this is called; otherwise the unboxing
     * throws NullPointerException.
     */
    public double getPrice() {
        return price;
    }

    /**
     * Overload resolution picks this method for a primitive argument. A Double object or a null
     * literal goes to setPrice(Double) instead.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getStoreID() {
        return storeID;
    }

    public void setStoreID(int storeID) {
        this.storeID = storeID;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public int getBrandID() {
        return brandID;
    }

    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Accepts null, which clears the price. After that, getPrice can no longer unbox it.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * pictures has no initializer, so this returns null until setPictures is called, unlike
     * carModels and attributes.
     */
    public List<PictureModel> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureModel> pictures) {
        this.pictures = pictures;
    }

    /**
     * Starts as an empty list. The reference is returned as-is, so edits through it change this
     * bean.
     */
    public List<CommodityCategoryModel> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<CommodityCategoryModel> attributes) {
        this.attributes = attributes;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public String getCreateDT() {
        return createDT;
    }

    public void setCreateDT(String createDT) {
        this.createDT = createDT;
    }

    public String getLastUpdateDT() {
        return lastUpdateDT;
    }

    public void setLastUpdateDT(String lastUpdateDT) {
        this.lastUpdateDT = lastUpdateDT;
    }

    public String getOnSaleDT() {
        return onSaleDT;
    }

    public void setOnSaleDT(String onSaleDT) {
        this.onSaleDT = onSaleDT;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getArchivedStatus() {
        return archivedStatus;
    }

    public void setArchivedStatus(int archivedStatus) {
        this.archivedStatus = archivedStatus;
    }

    public int getSupplyType() {
        return supplyType;
    }

    public void setSupplyType(int supplyType) {
        this.supplyType = supplyType;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public int getRefuseFlag() {
        return refuseFlag;
    }

    public void setRefuseFlag(int refuseFlag) {
        this.refuseFlag = refuseFlag;
    }

    public String getReviewResult() {
        return reviewResult;
    }

    public void setReviewResult(String reviewResult) {
        this.reviewResult = reviewResult;
    }

    public String getCustomUpdateDT() {
        return customUpdateDT;
    }

    public void setCustomUpdateDT(String customUpdateDT) {
        this.customUpdateDT = customUpdateDT;
    }

    public int getActivities() {
        return activities;
    }

    public void setActivities(int activities) {
        this.activities = activities;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public void setStoreTitle(String storeTitle) {
        this.storeTitle = storeTitle;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public int getStoreAreaID() {
        return storeAreaID;
    }

    public void setStoreAreaID(int storeAreaID) {
        this.storeAreaID = storeAreaID;
    }

    public double getCheapPrice() {
        return cheapPrice;
    }

    public void setCheapPrice(double cheapPrice) {
        this.cheapPrice = cheapPrice;
    }

    public String getCheapDesc() {
        return cheapDesc;
    }

    public void setCheapDesc(String cheapDesc) {
        this.cheapDesc = cheapDesc;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
