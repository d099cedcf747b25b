/*
 * Holds one evaluation record as a plain mutable bean. Top-level fields describe the evaluation
 * itself. Three non-static inner classes carry the related product, the user purchase (with its
 * own nested brand) and the user bid. Each member is a private field reached through a matching
 * getter and setter, with no validation, conversion or derived values, so a later read returns
 * exactly what a caller or mapper last wrote. Unset ints and the long read as 0, floats as 0.0,
 * and strings and nested objects as null. Fields that repeat across the nested objects are stored
 * and read independently, and nothing keeps them in step.
 */
package com.teldefen.adapter.bean;

public class EvaluationListBean {
    /**
     * Non-static inner class, so each instance is bound to an enclosing EvaluationListBean. Direct
     * construction needs an outer instance, as in outer.new ProductEntity(), and the new object
     * keeps a reference to that outer bean. It becomes this evaluation's product only when passed
     * to setProduct.
     */
    public class ProductEntity {
        private int activities;
        private int archivedStatus;
        private int areaID;
        private int brandID;
        private int categoryType;
        /**
         * Whole-number field, unlike price below, which is a float. A fractional original price
         * cannot be held here, and comparing the two promotes this int to float.
         */
        private int originalPrice;
        private String picture;
        /**
         * Stored as a 32-bit float, which keeps about seven significant decimal digits. A value
         * such as 0.1 has no exact binary form, so sums or equality checks on prices can show
         * small rounding differences.
         */
        private float price;
        private int productID;
        private String productName;
        /**
         * This and the following status-style fields are plain ints. The bean gives their values
         * no meaning and accepts any int, including negatives.
         */
        private int refuseFlag;
        private int reviewStatus;
        private int status;
        private int stock;
        private int storeAreaID;
        private int storeID;
        private int supplyType;
        private String unit;
        private int userID;
        private int viewCount;

        public int getActivities() {
            return activities;
        }

        public void setActivities(int activities) {
            this.activities = activities;
        }

        public int getArchivedStatus() {
            return archivedStatus;
        }

        public void setArchivedStatus(int archivedStatus) {
            this.archivedStatus = archivedStatus;
        }

        public int getAreaID() {
            return areaID;
        }

        public void setAreaID(int areaID) {
            this.areaID = areaID;
        }

        public int getBrandID() {
            return brandID;
        }

        public void setBrandID(int brandID) {
            this.brandID = brandID;
        }

        public int getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(int categoryType) {
            this.categoryType = categoryType;
        }

        public int getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(int originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getProductID() {
            return productID;
        }

        public void setProductID(int productID) {
            this.productID = productID;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getRefuseFlag() {
            return refuseFlag;
        }

        public void setRefuseFlag(int refuseFlag) {
            this.refuseFlag = refuseFlag;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }

        public void setReviewStatus(int reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public int getStoreAreaID() {
            return storeAreaID;
        }

        public void setStoreAreaID(int storeAreaID) {
            this.storeAreaID = storeAreaID;
        }

        public int getStoreID() {
            return storeID;
        }

        public void setStoreID(int storeID) {
            this.storeID = storeID;
        }

        public int getSupplyType() {
            return supplyType;
        }

        public void setSupplyType(int supplyType) {
            this.supplyType = supplyType;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public int getViewCount() {
            return viewCount;
        }

        public void setViewCount(int viewCount) {
            this.viewCount = viewCount;
        }
    }

    /**
     * Inner class bound to an enclosing EvaluationListBean, like ProductEntity; it joins the
     * evaluation only through setUserPurchase. Its userID, userBidId, userPurchaseId and groupNo
     * also appear in UserbidEntity, but each object keeps its own copy.
     */
    public class UserPurchaseEntity {
        private int areaID;
        private int arrivalType;
        private int bidSum;
        /**
         * Held separately from productBrand.brandId. Setting one does not change the other, so the
         * two can disagree.
         */
        private int brandId;
        private String categoryTitle;
        private int categoryType;
        private int distance;
        private int evaluateStatus;
        /**
         * Latitude and longitude are ints and can hold only whole numbers. The bean applies no
         * scaling or conversion to them.
         */
        private int latitude;
        private int longitude;
        private String modelVersion;
        private int noticeSum;
        private String pic;
        /**
         * Held as a long, so values beyond the int range fit. MessageUpdateBean in this package
         * keeps its groupNo as a String, so moving a value between the two needs an explicit
         * conversion.
         */
        private long groupNo;
        /**
         * Null until setProductBrand is called, so reading the brand name through this reference
         * needs a null check first.
         */
        private ProductBrandEntity productBrand;
        private int purchaseCount;
        private int purchaseType;
        private int reviewStatus;
        private int status;
        private String unit;
        private int userBidId;
        private int userID;
        private int userPurchaseId;
        private int vType;

        public long getGroupNo() {
            return groupNo;
        }

        public void setGroupNo(long groupNo) {
            this.groupNo = groupNo;
        }

        public int getAreaID() {
            return areaID;
        }

        public void setAreaID(int areaID) {
            this.areaID = areaID;
        }

        public int getArrivalType() {
            return arrivalType;
        }

        public void setArrivalType(int arrivalType) {
            this.arrivalType = arrivalType;
        }

        public int getBidSum() {
            return bidSum;
        }

        public void setBidSum(int bidSum) {
            this.bidSum = bidSum;
        }

        public int getBrandId() {
            return brandId;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public String getCategoryTitle() {
            return categoryTitle;
        }

        public void setCategoryTitle(String categoryTitle) {
            this.categoryTitle = categoryTitle;
        }

        public int getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(int categoryType) {
            this.categoryType = categoryType;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getEvaluateStatus() {
            return evaluateStatus;
        }

        public void setEvaluateStatus(int evaluateStatus) {
            this.evaluateStatus = evaluateStatus;
        }

        public int getLatitude() {
            return latitude;
        }

        public void setLatitude(int latitude) {
            this.latitude = latitude;
        }

        public int getLongitude() {
            return longitude;
        }

        public void setLongitude(int longitude) {
            this.longitude = longitude;
        }

        public String getModelVersion() {
            return modelVersion;
        }

        public void setModelVersion(String modelVersion) {
            this.modelVersion = modelVersion;
        }

        public int getNoticeSum() {
            return noticeSum;
        }

        public void setNoticeSum(int noticeSum) {
            this.noticeSum = noticeSum;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public ProductBrandEntity getProductBrand() {
            return productBrand;
        }

        public void setProductBrand(ProductBrandEntity productBrand) {
            this.productBrand = productBrand;
        }

        public int getPurchaseCount() {
            return purchaseCount;
        }

        public void setPurchaseCount(int purchaseCount) {
            this.purchaseCount = purchaseCount;
        }

        public int getPurchaseType() {
            return purchaseType;
        }

        public void setPurchaseType(int purchaseType) {
            this.purchaseType = purchaseType;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }

        public void setReviewStatus(int reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getUserBidId() {
            return userBidId;
        }

        public void setUserBidId(int userBidId) {
            this.userBidId = userBidId;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public int getUserPurchaseId() {
            return userPurchaseId;
        }

        public void setUserPurchaseId(int userPurchaseId) {
            this.userPurchaseId = userPurchaseId;
        }

        /**
         * Under java.beans.Introspector naming, getVType and setVType describe a property named
         * VType, because a name whose first two letters are upper case is not lowercased. The
         * field itself is vType, so accessor-based and field-based tools see different property
         * names.
         */
        public int getVType() {
            return vType;
        }

        public void setVType(int vType) {
            this.vType = vType;
        }

        /**
         * Inner class of UserPurchaseEntity, one level deeper. Creating one directly needs a
         * UserPurchaseEntity instance, which itself needs an EvaluationListBean.
         */
        public class ProductBrandEntity {
            private int brandId;
            private String brandName;

            public int getBrandId() {
                return brandId;
            }

            public void setBrandId(int brandId) {
                this.brandId = brandId;
            }

            public String getBrandName() {
                return brandName;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }
        }
    }

    /**
     * Inner class for the bid side of the evaluation, attached through setUserbid. Like the other
     * nested types, it needs an enclosing EvaluationListBean instance to be created.
     */
    public class UserbidEntity {
        private String bidDesc;
        private int evaluateStatus;
        /**
         * Stored as an int flag rather than a boolean. Any int is accepted, and the meaning of
         * each value is left to callers.
         */
        private int isAtuoBid;
        /**
         * A float like ProductEntity.price, with the same limited precision.
         */
        private float price;
        private int productID;
        private int supplyType;
        private int userBidId;
        private int userID;
        private int userPurchaseId;
        private long groupNo;

        public long getGroupNo() {
            return groupNo;
        }

        public void setGroupNo(long groupNo) {
            this.groupNo = groupNo;
        }

        public String getBidDesc() {
            return bidDesc;
        }

        public void setBidDesc(String bidDesc) {
            this.bidDesc = bidDesc;
        }

        public int getEvaluateStatus() {
            return evaluateStatus;
        }

        public void setEvaluateStatus(int evaluateStatus) {
            this.evaluateStatus = evaluateStatus;
        }

        public int getIsAtuoBid() {
            return isAtuoBid;
        }

        public void setIsAtuoBid(int isAtuoBid) {
            this.isAtuoBid = isAtuoBid;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getProductID() {
            return productID;
        }

        public void setProductID(int productID) {
            this.productID = productID;
        }

        public int getSupplyType() {
            return supplyType;
        }

        public void setSupplyType(int supplyType) {
            this.supplyType = supplyType;
        }

        public int getUserBidId() {
            return userBidId;
        }

        public void setUserBidId(int userBidId) {
            this.userBidId = userBidId;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public int getUserPurchaseId() {
            return userPurchaseId;
        }

        public void setUserPurchaseId(int userPurchaseId) {
            this.userPurchaseId = userPurchaseId;
        }
    }
    /**
     * Creation time kept as raw text with no parsing or format check. Callers that need a time
     * value must parse it themselves and handle null or malformed text.
     */
    private String createDT;
    private int degree;
    private int evaluateFlag;
    private int evaluateID;
    private int evaluateType;
    private String evaluatedStoreName;
    private int evaluatedUserID;
    private String evaluatedUserName;
    private String otherEvaluate;
    /**
     * This field and userPurchase and userbid start as null and are filled only by their setters.
     * A chained read such as getProduct().getPrice() throws NullPointerException when the object
     * was never set.
     */
    private ProductEntity product;
    private int resourceID;
    /**
     * Status of the evaluation itself, separate from product.status and userPurchase.status. The
     * three are independent and can hold different values.
     */
    private int status;
    /**
     * Separate from the userID fields of product, userPurchase and userbid; nothing here checks
     * that they match.
     */
    private int userID;
    private UserPurchaseEntity userPurchase;
    private UserbidEntity userbid;

    public String getCreateDT() {
        return createDT;
    }

    public void setCreateDT(String createDT) {
        this.createDT = createDT;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getEvaluateFlag() {
        return evaluateFlag;
    }

    public void setEvaluateFlag(int evaluateFlag) {
        this.evaluateFlag = evaluateFlag;
    }

    public int getEvaluateID() {
        return evaluateID;
    }

    public void setEvaluateID(int evaluateID) {
        this.evaluateID = evaluateID;
    }

    public int getEvaluateType() {
        return evaluateType;
    }

    public void setEvaluateType(int evaluateType) {
        this.evaluateType = evaluateType;
    }

    public String getEvaluatedStoreName() {
        return evaluatedStoreName;
    }

    public void setEvaluatedStoreName(String evaluatedStoreName) {
        this.evaluatedStoreName = evaluatedStoreName;
    }

    public int getEvaluatedUserID() {
        return evaluatedUserID;
    }

    public void setEvaluatedUserID(int evaluatedUserID) {
        this.evaluatedUserID = evaluatedUserID;
    }

    public String getEvaluatedUserName() {
        return evaluatedUserName;
    }

    public void setEvaluatedUserName(String evaluatedUserName) {
        this.evaluatedUserName = evaluatedUserName;
    }

    public String getOtherEvaluate() {
        return otherEvaluate;
    }

    public void setOtherEvaluate(String otherEvaluate) {
        this.otherEvaluate = otherEvaluate;
    }

    public ProductEntity getProduct() {
        return product;
    }

    /**
     * Stores the given reference without copying it. Later changes made through the passed object
     * are therefore visible through getProduct.
     */
    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public UserPurchaseEntity getUserPurchase() {
        return userPurchase;
    }

    public void setUserPurchase(UserPurchaseEntity userPurchase) {
        this.userPurchase = userPurchase;
    }

    public UserbidEntity getUserbid() {
        return userbid;
    }

    public void setUserbid(UserbidEntity userbid) {
        this.userbid = userbid;
    }
}
