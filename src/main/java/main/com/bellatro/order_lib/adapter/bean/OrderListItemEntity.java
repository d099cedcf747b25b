/*
 * Holds one order row for a list: order header values, refund and review flags, a typed list of
 * detail lines that each carry a product, and a refund record that may be absent. Every method
 * here either reads or overwrites a single field, with no validation, conversion or cross-field
 * check, so whoever fills the object must keep related values consistent. The three nested types
 * are inner, not static, classes, so each instance is bound to an enclosing outer object. Unset
 * fields keep Java defaults, zero for numbers and null for references, except the detail list,
 * which starts as an empty list.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared as a subtype of the adapter's bean type, but nothing in this class overrides or calls
 * anything from that base.
 */
public class OrderListItemEntity extends AbstractBaseAdapter.AdapterBean
{

    // ------ My variables --------------------------------
    private List<OrderDetailListEntity> orderDetailList = new ArrayList<>();

    /**
     * A raw int code with no enum or constant limiting its values; the setter accepts any number,
     * and an item that was never filled reports 0.
     */
    private int                         refundType;

    /** 买家是否发货给卖家 */
    private int                         buyerShippedFlag;

    /** 卖家是否对用户退单审核 */
    private int                         sellerCheckFlag;

    /** 卖家是否对用户退单收货审核 */
    private int                         sellerCheckReceiptFlag;

    /*******************************
     * 标识订单是否新老数据 <-- 1:为新数据, 0:老数据 -->
     **************************************/
    private int                         newAndOldDataTag;

    /** 退款单ID */
    private long                        refundID;

    /**
     * Kept as a String, unlike the double-typed amount and actualPayment, so any arithmetic needs
     * the caller to parse it, and it stays null until setRefundAmount runs.
     */
    private String                      refundAmount;

    /** 0:一个申请中 既没有探讨邀约用户也没有税保支付佣金 1：税保支付佣金 2：申请探讨邀约用户 */
    private int                         cashTag;

    public int getRefundType()
    {
        return refundType;
    }

    public void setRefundType(int refundType)
    {
        this.refundType = refundType;
    }

    /**
     * Returns the stored int untouched, and nothing limits it to 0 and 1, so a check such as flag
     * == 1 treats every other value, including the default 0, as not set; the two seller flags
     * below behave the same way.
     */
    public int getBuyerShippedFlag()
    {
        return buyerShippedFlag;
    }

    public void setBuyerShippedFlag(int buyerShippedFlag)
    {
        this.buyerShippedFlag = buyerShippedFlag;
    }

    public int getSellerCheckFlag()
    {
        return sellerCheckFlag;
    }

    public void setSellerCheckFlag(int sellerCheckFlag)
    {
        this.sellerCheckFlag = sellerCheckFlag;
    }

    public int getSellerCheckReceiptFlag()
    {
        return sellerCheckReceiptFlag;
    }

    public void setSellerCheckReceiptFlag(int sellerCheckReceiptFlag)
    {
        this.sellerCheckReceiptFlag = sellerCheckReceiptFlag;
    }

    /**
     * An item whose tag was never set reads 0, which is the code the field comment gives for old
     * data, so an unfilled item looks like old data.
     */
    public int getNewAndOldDataTag()
    {
        return newAndOldDataTag;
    }

    public void setNewAndOldDataTag(int newAndOldDataTag)
    {
        this.newAndOldDataTag = newAndOldDataTag;
    }

    /**
     * A fresh item reads 0 here, the first of the three codes listed on the field, until
     * setCashTag stores something else.
     */
    public int getCashTag()
    {
        return cashTag;
    }

    public void setCashTag(int cashTag)
    {
        this.cashTag = cashTag;
    }

    /**
     * The refund ID is a long, while this class keeps orderID as an int, so the two cannot be
     * swapped without a cast.
     */
    public long getRefundID()
    {
        return refundID;
    }

    public void setRefundID(long refundID)
    {
        this.refundID = refundID;
    }

    // ------ JSON api variables --------------------------------

    public int getOrderType()
    {
        return orderType;
    }

    public void setOrderType(int orderType)
    {
        this.orderType = orderType;
    }

    public String getStatusName()
    {
        return statusName;
    }

    public void setStatusName(String statusName)
    {
        this.statusName = statusName;
    }

    /**
     * Declaring these fields after their accessors is legal Java; the position of instance fields
     * only matters for initializers, and these have none.
     */
    private int    orderType;
    private String statusName;

    public long getOrderDetailID()
    {
        return orderDetailID;
    }

    public void setOrderDetailID(long orderDetailID)
    {
        this.orderDetailID = orderDetailID;
    }

    private long            orderDetailID;
    /**
     * Null until setRefundBean is called, so readers must check it before reaching into the nested
     * refund values.
     */
    private RefundBeanEntity refundBean;

    public RefundBeanEntity getRefundBean()
    {
        return refundBean;
    }

    public void setRefundBean(RefundBeanEntity refundBean)
    {
        this.refundBean = refundBean;
    }

    /**
     * As an inner class, its implicit constructor takes an enclosing instance (outer.new
     * RefundBeanEntity()), and each object keeps a reference to that outer item for as long as it
     * lives.
     */
    public class RefundBeanEntity
    {

        /**
         * This orderId is independent of the outer item's orderID; nothing copies one into the
         * other or compares them.
         */
        public int getOrderId()
        {
            return orderId;
        }

        public void setOrderId(int orderId)
        {
            this.orderId = orderId;
        }

        /**
         * This amount is a separate double from the outer item's amount, so changing one leaves
         * the other as it was.
         */
        public double getAmount()
        {
            return amount;
        }

        public void setAmount(double amount)
        {
            this.amount = amount;
        }

        public int getRefundStatus()
        {
            return refundStatus;
        }

        public void setRefundStatus(int refundStatus)
        {
            this.refundStatus = refundStatus;
        }

        /**
         * Returned exactly as stored; the class does no date parsing, so the text is in whatever
         * format it was set with.
         */
        public String getAutoHandleDT()
        {
            return autoHandleDT;
        }

        public void setAutoHandleDT(String autoHandleDT)
        {
            this.autoHandleDT = autoHandleDT;
        }

        private int    orderId;
        private double amount;
        private int    refundStatus;
        private String autoHandleDT;
    }

    /** 购买者/卖家账号 */
    private String linkAccount;

    public String getLinkAccount()
    {
        return linkAccount;
    }

    public void setLinkAccount(String linkAccount)
    {
        this.linkAccount = linkAccount;
    }

    /** 申请金额 */
    public String getRefundAmount()
    {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount)
    {
        this.refundAmount = refundAmount;
    }

    /**
     * The account text and this user id are stored separately with no link between them; setting
     * one leaves the other unchanged.
     */
    private String linkUserid;

    public String getLinkUserid()
    {
        return linkUserid;
    }

    public void setLinkUserid(String linkUserid)
    {
        this.linkUserid = linkUserid;
    }

    /**
     * Fields typed Object (app, recepient, orderPayCode, statusDT, updateDT, orderDetails,
     * orderTransactionLogs) hold whatever value was assigned, so a reader must check the runtime
     * type before casting.
     */
    private Object app;
    private int    source;
    private int    orderID;
    private int    guid;
    private int    recepientID;
    private Object recepient;
    private String orderCode;
    private Object orderPayCode;
    /**
     * amount and actualPayment are stored independently; no code here checks that one bounds or
     * matches the other.
     */
    private double amount;
    private double actualPayment;
    private int    status;
    private Object statusDT;
    private int    payType;
    private String memo;
    private String createDT;
    private Object updateDT;
    /**
     * orderDetails is untyped and separate from orderDetailList, so setting one does not update
     * the other.
     */
    private Object orderDetails;
    private Object orderTransactionLogs;
    private String storeTitle;
    private int    productCount;

    public Object getApp()
    {
        return app;
    }

    public void setApp(Object app)
    {
        this.app = app;
    }

    public int getSource()
    {
        return source;
    }

    public void setSource(int source)
    {
        this.source = source;
    }

    public int getOrderID()
    {
        return orderID;
    }

    public void setOrderID(int orderID)
    {
        this.orderID = orderID;
    }

    public int getGuid()
    {
        return guid;
    }

    public void setGuid(int guid)
    {
        this.guid = guid;
    }

    public int getRecepientID()
    {
        return recepientID;
    }

    public void setRecepientID(int recepientID)
    {
        this.recepientID = recepientID;
    }

    public Object getRecepient()
    {
        return recepient;
    }

    public void setRecepient(Object recepient)
    {
        this.recepient = recepient;
    }

    public String getOrderCode()
    {
        return orderCode;
    }

    public void setOrderCode(String orderCode)
    {
        this.orderCode = orderCode;
    }

    public Object getOrderPayCode()
    {
        return orderPayCode;
    }

    public void setOrderPayCode(Object orderPayCode)
    {
        this.orderPayCode = orderPayCode;
    }

    public double getAmount()
    {
        return amount;
    }

    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    public double getActualPayment()
    {
        return actualPayment;
    }

    public void setActualPayment(double actualPayment)
    {
        this.actualPayment = actualPayment;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public Object getStatusDT()
    {
        return statusDT;
    }

    public void setStatusDT(Object statusDT)
    {
        this.statusDT = statusDT;
    }

    public int getPayType()
    {
        return payType;
    }

    public void setPayType(int payType)
    {
        this.payType = payType;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    public String getCreateDT()
    {
        return createDT;
    }

    public void setCreateDT(String createDT)
    {
        this.createDT = createDT;
    }

    public Object getUpdateDT()
    {
        return updateDT;
    }

    public void setUpdateDT(Object updateDT)
    {
        this.updateDT = updateDT;
    }

    public Object getOrderDetails()
    {
        return orderDetails;
    }

    public void setOrderDetails(Object orderDetails)
    {
        this.orderDetails = orderDetails;
    }

    public Object getOrderTransactionLogs()
    {
        return orderTransactionLogs;
    }

    public void setOrderTransactionLogs(Object orderTransactionLogs)
    {
        this.orderTransactionLogs = orderTransactionLogs;
    }

    public String getStoreTitle()
    {
        return storeTitle;
    }

    public void setStoreTitle(String storeTitle)
    {
        this.storeTitle = storeTitle;
    }

    public int getProductCount()
    {
        return productCount;
    }

    public void setProductCount(int productCount)
    {
        this.productCount = productCount;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this item.
     * It is non-null by default because the field starts as an empty ArrayList, but after
     * setOrderDetailList(null) this returns null.
     */
    public List<OrderDetailListEntity> getOrderDetailList()
    {
        return orderDetailList;
    }

    /**
     * Stores the caller's list reference as is, so the caller and this item share one list from
     * then on.
     */
    public void setOrderDetailList(List<OrderDetailListEntity> orderDetailList)
    {
        this.orderDetailList = orderDetailList;
    }

    /**
     * Inner class for one order line; creating it needs an enclosing order item, and its own
     * orderID, source, guid and app are kept apart from the outer item's fields of the same names.
     */
    public class OrderDetailListEntity
    {
        private int    isRefundTag;
        private String bidTypeName;
        private int    supplyType;
        private Object app;
        private int    source;
        private int    id;
        private int    orderID;
        private int    guid;
        private int    storeID;
        private int    productID;
        private int    userBidID;
        private int    quantity;
        /**
         * qPrice is a float while the outer amounts are double, and this class computes no line
         * total, so any product of quantity and qPrice is the caller's work.
         */
        private float  qPrice;
        private Object createDT;
        private Object updateDT;
        /**
         * Null until setProduct is called.
         */
        private ProductEntity product;
        private Object memo;

        public int getIsRefundTag()
        {
            return isRefundTag;
        }

        public void setIsRefundTag(int isRefundTag)
        {
            this.isRefundTag = isRefundTag;
        }

        public String getBidTypeName()
        {
            return bidTypeName;
        }

        public void setBidTypeName(String bidTypeName)
        {
            this.bidTypeName = bidTypeName;
        }

        public int getSupplyType()
        {
            return supplyType;
        }

        public void setSupplyType(int supplyType)
        {
            this.supplyType = supplyType;
        }

        public Object getApp()
        {
            return app;
        }

        public void setApp(Object app)
        {
            this.app = app;
        }

        public int getSource()
        {
            return source;
        }

        public void setSource(int source)
        {
            this.source = source;
        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public int getOrderID()
        {
            return orderID;
        }

        public void setOrderID(int orderID)
        {
            this.orderID = orderID;
        }

        public int getGuid()
        {
            return guid;
        }

        public void setGuid(int guid)
        {
            this.guid = guid;
        }

        public int getStoreID()
        {
            return storeID;
        }

        public void setStoreID(int storeID)
        {
            this.storeID = storeID;
        }

        public int getProductID()
        {
            return productID;
        }

        public void setProductID(int productID)
        {
            this.productID = productID;
        }

        public int getUserBidID()
        {
            return userBidID;
        }

        public void setUserBidID(int userBidID)
        {
            this.userBidID = userBidID;
        }

        public int getQuantity()
        {
            return quantity;
        }

        public void setQuantity(int quantity)
        {
            this.quantity = quantity;
        }

        public float getQPrice()
        {
            return qPrice;
        }

        public void setQPrice(float qPrice)
        {
            this.qPrice = qPrice;
        }

        public Object getCreateDT()
        {
            return createDT;
        }

        public void setCreateDT(Object createDT)
        {
            this.createDT = createDT;
        }

        public Object getUpdateDT()
        {
            return updateDT;
        }

        public void setUpdateDT(Object updateDT)
        {
            this.updateDT = updateDT;
        }

        public ProductEntity getProduct()
        {
            return product;
        }

        public void setProduct(ProductEntity product)
        {
            this.product = product;
        }

        public Object getMemo()
        {
            return memo;
        }

        public void setMemo(Object memo)
        {
            this.memo = memo;
        }

        /**
         * Inner class of the detail line, so building one needs a detail instance, which in turn
         * needs an order item.
         */
        public class ProductEntity
        {
            private String productDesc;
            private int    productID;
            private int    storeID;
            private int    userID;
            private int    storeAreaID;
            private String productTitle;
            private int    categoryType;
            private int    brandID;
            /**
             * price and originalPrice are separate floats with no rule relating them; nothing here
             * checks which is larger.
             */
            private float  price;
            private float  originalPrice;
            /**
             * Stock is a float rather than an int, so fractional values can be held.
             */
            private float  stock;
            private int    areaID;
            private int    viewCount;
            private int    archivedStatus;
            private int    supplyType;
            private int    status;
            private int    reviewStatus;
            private int    refuseFlag;
            private int    activities;
            private String productPic;

            public String getProductDesc()
            {
                return productDesc;
            }

            public void setProductDesc(String productDesc)
            {
                this.productDesc = productDesc;
            }

            public int getProductID()
            {
                return productID;
            }

            public void setProductID(int productID)
            {
                this.productID = productID;
            }

            public int getStoreID()
            {
                return storeID;
            }

            public void setStoreID(int storeID)
            {
                this.storeID = storeID;
            }

            public int getUserID()
            {
                return userID;
            }

            public void setUserID(int userID)
            {
                this.userID = userID;
            }

            public int getStoreAreaID()
            {
                return storeAreaID;
            }

            public void setStoreAreaID(int storeAreaID)
            {
                this.storeAreaID = storeAreaID;
            }

            public String getProductTitle()
            {
                return productTitle;
            }

            public void setProductTitle(String productTitle)
            {
                this.productTitle = productTitle;
            }

            public int getCategoryType()
            {
                return categoryType;
            }

            public void setCategoryType(int categoryType)
            {
                this.categoryType = categoryType;
            }

            public int getBrandID()
            {
                return brandID;
            }

            public void setBrandID(int brandID)
            {
                this.brandID = brandID;
            }

            public float getPrice()
            {
                return price;
            }

            public void setPrice(float price)
            {
                this.price = price;
            }

            public float getOriginalPrice()
            {
                return originalPrice;
            }

            public void setOriginalPrice(float originalPrice)
            {
                this.originalPrice = originalPrice;
            }

            public float getStock()
            {
                return stock;
            }

            public void setStock(float stock)
            {
                this.stock = stock;
            }

            public int getAreaID()
            {
                return areaID;
            }

            public void setAreaID(int areaID)
            {
                this.areaID = areaID;
            }

            public int getViewCount()
            {
                return viewCount;
            }

            public void setViewCount(int viewCount)
            {
                this.viewCount = viewCount;
            }

            public int getArchivedStatus()
            {
                return archivedStatus;
            }

            public void setArchivedStatus(int archivedStatus)
            {
                this.archivedStatus = archivedStatus;
            }

            public int getSupplyType()
            {
                return supplyType;
            }

            public void setSupplyType(int supplyType)
            {
                this.supplyType = supplyType;
            }

            public int getStatus()
            {
                return status;
            }

            public void setStatus(int status)
            {
                this.status = status;
            }

            public int getReviewStatus()
            {
                return reviewStatus;
            }

            public void setReviewStatus(int reviewStatus)
            {
                this.reviewStatus = reviewStatus;
            }

            public int getRefuseFlag()
            {
                return refuseFlag;
            }

            public void setRefuseFlag(int refuseFlag)
            {
                this.refuseFlag = refuseFlag;
            }

            public int getActivities()
            {
                return activities;
            }

            public void setActivities(int activities)
            {
                this.activities = activities;
            }

            public String getProductPic()
            {
                return productPic;
            }

            public void setProductPic(String productPic)
            {
                this.productPic = productPic;
            }
        }
    }

    /**
     * Kept as a plain int here, while the refund detail bean in this package models
     * orderDetailType as a value and desc pair.
     */
    public int getOrderDetailType()
    {
        return orderDetailType;
    }

    public void setOrderDetailType(int orderDetailType)
    {
        this.orderDetailType = orderDetailType;
    }

    private int orderDetailType;
}
