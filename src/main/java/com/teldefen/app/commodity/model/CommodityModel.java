/*
 * Holds one product record as a mutable bean: identity, store and owner, pricing, stock, pictures,
 * attributes, review and listing status codes, store display fields and compatible car models. It
 * extends the adapter bean type so that CommodityListAdapter can keep instances as its items and
 * cast them back. Values go in through the long constructor or the setters and come out through
 * the getters unchanged. Nothing here validates, converts or derives one field from another. The
 * two list fields start as empty lists, while pictures and every String field start null.
 */
package com.teldefen.app.commodity.model;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品model 
 * 
 */
public class CommodityModel extends AbstractBaseAdapter.AdapterBean {

	/**
	 * Pinned so that, under Java serialization, instances written earlier still match this class
	 * after compatible field changes.
	 */
	private static final long serialVersionUID = -1836029702892081189L;

    /**
     * 商品的ID
     */
    private long productID;

    /**
     * 商店的id
     */
    private int storeID;

    /**
     * 上架的用户ID
     */
    private long userID;

    /**
     * 商品编号
     */
    private String sku;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品分类
     */
    private int categoryType;

    /**
     * 商品分类编码
     */
    private String categoryCode;

    /**
     * 品牌
     */
    private int brandID;

    /**
     * model
     */
    private String productModel;

    /**
     * 单位
     */
    private String unit;

    /**
     * 价格
     */
    private String price;

    /**
     * 库存
     */
    private int stock;

    /**
     * 图片
     */
    private List<PictureModel> pictures;
    /**
     * Single picture string that CommodityListAdapter hands to the image helper as the row
     * thumbnail. It is set separately from the pictures list, and nothing here keeps the two in
     * step.
     */
    private String picture;
    /**
     * 属性 颜色 大小等
     */
    private List<CommodityCategoryModel> attributes = new ArrayList<CommodityCategoryModel>();

    /**
     * 描述
     */
    private String productDesc;

    /**
     * 区域id
     */
    private int areaID;

    /**
     * 创建时间
     */
    private String createDT;

    /**
     * 最后一次操作时间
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
     * 是否已下架
     */
    private int archivedStatus;

    /**
     * 配置方式
     */
    private int supplyType;

    /**
     * 规格是否已配置
     */
    private int status;

    /**
     * 审核状态
     */
    private int reviewStatus;

    /**
     * 修改是否拒绝
     */
    private int refuseFlag;

    /**
     * 审核不通过的结果
     */
    private String reviewResult;

    /**
     * 用户自定义时间
     */
    private String customUpdateDT;

    private int activities;

    private String  storeTitle;             // 代表店铺名字
    private String  storeLogo;              // 店铺logo
    private int     storeAreaID;            // 区域id
    
    /**
     * A double, unlike the text price field. No code here computes it from price or from
     * originalPrice.
     */
    private double  cheapPrice;             // 降价
    private String  cheapDesc;              // 降幅的文字描述
    private String userAccount; //商家用户名
    private long userBidID;  //商家对接的bidid
    private String categoryName;
    /**
     * These three flags and originalPrice are not parameters of the long constructor, so they stay
     * 0 unless their setters are called.
     */
    private int shadowTag; //在活动页面是否是影子
    private int isSellSign;//是否是爆款
    private int isCashTag;//是否是优惠商品
    private double originalPrice;//原价
    /**
     * Starts as an empty list and is left alone by both constructors, so it is non-null unless
     * setCarModels stores null. Its element type is the one CarModelAdapter lists.
     */
    private List<CarModels> carModels = new ArrayList<CarModels>();

    /**
     * All numbers start at 0, every String and the pictures list at null, and attributes and
     * carModels as empty lists.
     */
    public CommodityModel() {
        super();
    }

    /**
     * Parameters follow field order up to cheapDesc. userAccount, userBidID, categoryName, the
     * three flags, originalPrice and carModels are not covered and keep their defaults. productID
     * arrives as an int and is widened to the long field, so passing 7 stores 7L.
     */
    public CommodityModel(int productID, int storeID, long userID,
            String sku, String productName, int categoryType,
            String categoryCode, int brandID, String productModel,
            String unit, String price, int stock, List<PictureModel> pictures,
            String picture,List<CommodityCategoryModel> attributes, String productDesc, int areaID,
            String createDT, String lastUpdateDT, String onSaleDT,
            int viewCount, int archivedStatus, int supplyType, int status,
            int reviewStatus, int refuseFlag, String reviewResult,
            String customUpdateDT, int activities,String storeTitle,String storeLogo,int storeAreaID,double cheapPrice,String cheapDesc) {
        super();
        this.productID = productID;
        this.storeID = storeID;
        this.userID = userID;
        this.sku = sku;
        this.productName = productName;
        this.categoryType = categoryType;
        this.categoryCode = categoryCode;
        this.brandID = brandID;
        this.productModel = productModel;
        this.unit = unit;
        this.price = price;
        this.stock = stock;
        this.pictures = pictures;
        this.picture = picture;
        // Replaces the default empty list with the argument itself, so passing null makes
        // getAttributes return null.
        this.attributes = attributes;
        this.productDesc = productDesc;
        this.areaID = areaID;
        this.createDT = createDT;
        this.lastUpdateDT = lastUpdateDT;
        this.onSaleDT = onSaleDT;
        this.viewCount = viewCount;
        this.archivedStatus = archivedStatus;
        this.supplyType = supplyType;
        this.status = status;
        this.reviewStatus = reviewStatus;
        this.refuseFlag = refuseFlag;
        this.reviewResult = reviewResult;
        this.customUpdateDT = customUpdateDT;
        this.activities = activities;
        this.storeTitle = storeTitle;
        this.storeLogo = storeLogo;
        this.storeAreaID = storeAreaID;
        this.cheapPrice = cheapPrice;
        this.cheapDesc = cheapDesc;
    }
    /**
     * Returns the stored list itself, not a copy, so a caller that adds to it changes this
     * product.
     */
    public List<CarModels> getCarModels() {
        return carModels;
    }

    /**
     * Stores the given reference, null included, replacing the initial empty list.
     */
    public void setCarModels(List<CarModels> carModels) {
        this.carModels = carModels;
    }

    public int getShadowTag() {
        return shadowTag;
    }

    public int getIsSellSign() {
        return isSellSign;
    }

    public int getIsCashTag() {
        return isCashTag;
    }

    public void setIsCashTag(int isCashTag) {
        this.isCashTag = isCashTag;
    }

    public void setIsSellSign(int isSellSign) {
        this.isSellSign = isSellSign;
    }

    public void setShadowTag(int shadowTag) {
        this.shadowTag = shadowTag;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Returned as a long, although the long constructor can only supply values in int range.
     */
    public long getProductID() {
        return productID;
    }

    /**
     * The only way here to store a product id beyond int range.
     */
    public void setProductID(long productID) {
        this.productID = productID;
    }

    public int getStoreID() {
        return storeID;
    }

    public void setStoreID(int storeID) {
        this.storeID = storeID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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
     * Returned verbatim as text. CommodityListAdapter prefixes the yuan sign without parsing it,
     * so its format is whatever was stored.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * CommodityListAdapter shows this number through a string resource pattern in each list row.
     */
    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * Null after the no-arg constructor, since this field has no initializer, unlike attributes
     * and carModels.
     */
    public List<PictureModel> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureModel> pictures) {
        this.pictures = pictures;
    }

    /**
     * This string, not the pictures list, is what the list row loads as its thumbnail.
     */
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    /**
     * Returns the live attribute list, not a copy; it is empty by default but null if null was
     * stored.
     */
    public List<CommodityCategoryModel> getAttributes() {
        return attributes;
    }

    /**
     * Stores the reference as given, so later changes by the caller to that list show up here.
     */
    public void setAttributes(List<CommodityCategoryModel> attributes) {
        this.attributes = attributes;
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

    /**
     * Plain double with no rounding applied here; 0.0 unless set by the constructor or this
     * setter.
     */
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

	/**
	 * Set only through this setter; neither constructor fills it.
	 */
	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	/**
	 * A long like productID. Neither constructor sets it, so it is 0 until this setter runs.
	 */
	public long getUserBidID() {
		return userBidID;
	}

	public void setUserBidID(long userBidID) {
		this.userBidID = userBidID;
	}

    /**
     * Held apart from categoryType and categoryCode, and only this setter fills it; nothing here
     * checks that the three agree.
     */
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
