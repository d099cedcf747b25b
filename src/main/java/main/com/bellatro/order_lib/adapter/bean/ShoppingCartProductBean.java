/*
 * Holds one cart or order line: store, product, bid, price, unit and quantity, plus a checked flag
 * and IDs for a one-key order. Three filling constructors set overlapping subsets of the fields,
 * and the rest keep Java defaults. getOriginalPirce picks which of two prices to report, and
 * toString prints a subset of the fields.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

public class ShoppingCartProductBean extends AbstractBaseAdapter.AdapterBean
{

    /**
     * The no-arg constructor leaves every field at its default, so callers set the public fields
     * directly.
     */
    public ShoppingCartProductBean()
    {
    }

    /**
     * 构造了一个ShoppingCartProductBean实例
     * @param storeId
     * @param storeName
     * @param productId
     * @param userBidId
     * @param productPic
     * @param productName
     * @param productPrice
     * @param productUnit
     * @param productQuantity
     */
    public ShoppingCartProductBean(long storeId,
                                   String storeName,
                                   long productId,
                                   long userBidId,
                                   String productPic,
                                   String productName,
                                   double productPrice,
                                   String productUnit,
                                   int productQuantity,
                                   double originalPirce,
                                   int isYwBjTag,
                                   int isSellSign)
    {
        // The productQuantity argument is stored in orderQuantity; categoryName, the one-key IDs
        // and alreadyUsed keep their defaults with this constructor.
        this.storeId = storeId;
        this.storeName = storeName;
        this.productId = productId;
        this.userBidId = userBidId;
        this.productPic = productPic;
        this.productName = productName;
        this.productPrice = productPrice;
        this.productUnit = productUnit;
        this.orderQuantity = productQuantity;
        this.originalPirce=originalPirce;
        this.isYwBjTag = isYwBjTag;
        this.isSellSign = isSellSign;
    }


    /**
     * Sets the same fields as the previous constructor plus categoryName, both one-key IDs and
     * alreadyUsed; in the argument order, categoryName comes before isYwBjTag.
     */
    public ShoppingCartProductBean(long storeId,
                                   String storeName,
                                   long productId,
                                   long userBidId,
                                   String productPic,
                                   String productName,
                                   double productPrice,
                                   String productUnit,
                                   int productQuantity,
                                   double originalPirce,
                                   String categoryName,
                                   int isYwBjTag,
                                   int isSellSign,
                                   int oneKeyOrderID,
                                   int oneKeyOrderDetailID,
                                   int alreadyUsed)
    {
        this.storeId = storeId;
        this.storeName = storeName;
        this.productId = productId;
        this.userBidId = userBidId;
        this.productPic = productPic;
        this.productName = productName;
        this.productPrice = productPrice;
        this.productUnit = productUnit;
        this.orderQuantity = productQuantity;
        this.originalPirce=originalPirce;
        this.categoryName=categoryName;
        this.isYwBjTag = isYwBjTag;
        this.isSellSign = isSellSign;
        this.oneKeyOrderID = oneKeyOrderID;
        this.oneKeyOrderDetailID = oneKeyOrderDetailID;
        this.alreadyUsed = alreadyUsed;
    }

    /**
     * 构造了一个ShoppingCartProductBean实例
     * @param storeId
     * @param productId
     * @param productPrice
     * @param productQuantity
     */
    public ShoppingCartProductBean(long storeId,
                                   long productId,
                                   double productPrice,
                                   int productQuantity)
    {
        // Only four fields are set: storeName, productPic, productName and productUnit stay null,
        // which toString prints as null, and originalPirce stays 0, so getOriginalPirce returns
        // productPrice.
        this.storeId = storeId;
        this.productId = productId;
        this.productPrice = productPrice;
        this.orderQuantity = productQuantity;
    }

    // ------ My variables --------------------------------
    public boolean isChecked;


    //接口字段
    public String orderCode;

    /**
     * orderId, orderCode and orderTime are set by none of the constructors and must be assigned
     * directly.
     */
    public long orderId;

    public String orderTime;

    public long storeId;

    public String storeName;

    public String storeMemo;

    public long productId;

    public long userBidId;

    public String productPic;

    public String productName;

    public double productPrice;

    public String productUnit;

    public int orderQuantity;

    public int pay_type;

    public double originalPirce;

    public String categoryName; //产品分类

    public int alreadyUsed; //0:表示没有使用，1：表示已经使用


    /** 是否是一口价详情 */
    public int isYwBjTag;

    /** 是否标识[0:下架 1:上架] */
    public int isSellSign;
    // ------ JSON api variables --------------------------------

    public int oneKeyOrderID, oneKeyOrderDetailID;//对应充值中心

    /**
     * Returns originalPirce only when it is positive and userBidId is positive; otherwise it
     * returns productPrice. Example: originalPirce 120, userBidId 7 and productPrice 99 give 120,
     * and the same values with userBidId 0 give 99.
     */
    public double getOriginalPirce() {
        if(originalPirce>0) {
            if(userBidId>0) {
                return originalPirce;
            }
        }

        return productPrice;
    }

    @Override
    public String toString() {
        // Leaves out userBidId, originalPirce, the flags and the order fields, so two beans that
        // differ only in those print the same text.
        return "ShoppingCartProductBean{" +
                "storeId=" + storeId +
                ", storeName='" + storeName + '\'' +
                ", productId=" + productId +
                ", productPic='" + productPic + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice=" + productPrice +
                ", productUnit='" + productUnit + '\'' +
                ", orderQuantity=" + orderQuantity +
                '}';
    }
}
