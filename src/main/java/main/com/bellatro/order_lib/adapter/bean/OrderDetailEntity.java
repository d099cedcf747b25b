/*
 * Holds the order-detail response as Gson fills it: the outer object keeps only data. Its fields
 * carry the order's numbers, status codes, amounts and flags, plus nested objects for delivery,
 * products, recipient and status history. Every class here exposes its fields only through
 * getters. A field absent from the JSON keeps its Java default, so numbers read 0 and objects and
 * lists read null.
 */
package main.com.bellatro.order_lib.adapter.bean;

import java.util.List;

/**
 * The answer of /newOrders/getOrderDetail, read by Gson from the whole response: data holds the
 * order, its products, its recipient, its delivery and the log of its status changes.
 */
public class OrderDetailEntity {

    /**
     * Null when the response carries no data object.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * The order itself; field names have to match the JSON keys, since Gson maps by name.
     */
    public static class DataEntity {
        private long orderID;
        private String orderCode;
        /** 1 wait pay, 2 wait delivery, 3 wait receipt, 4 finished, 5 cancelled, 6 closed. */
        private int status;
        /**
         * Codes are kept as sent; this class attaches no meaning to them.
         */
        private int payType;
        /** 1: cash on delivery. */
        private int cashTag;
        private int orderDetailType;
        private int productCount;
        private String storeTitle;
        private String memo;
        private String linkUserid;
        /**
         * Amounts are doubles as sent, neither rounded nor converted here.
         */
        private double actualPayment;
        private double actualAmountReceived;
        private double redPackageDiscount;
        private double onPayPAmount;
        private String sellerDealFeeRule;
        /**
         * Flags stay ints, so callers compare them with the server's values rather than test a
         * boolean.
         */
        private int isShowDeliver;
        private int isShowApplyRefundTag;
        private int changeDefaultReceivementDTFlag;
        /**
         * Nested objects and lists become null, not empty, when their key is missing.
         */
        private OrderDetailLogisticsEntity newOrderDeliverInfo;
        private List<OrderDetailListEntity> orderDetailList;
        private RecepientEntity recepient;
        private List<OrderTransactionLogEntity> orderTransactionLogs;

        public long getOrderID() {
            return orderID;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public int getStatus() {
            return status;
        }

        public int getPayType() {
            return payType;
        }

        public int getCashTag() {
            return cashTag;
        }

        public int getOrderDetailType() {
            return orderDetailType;
        }

        public int getProductCount() {
            return productCount;
        }

        public String getStoreTitle() {
            return storeTitle;
        }

        public String getMemo() {
            return memo;
        }

        public String getLinkUserid() {
            return linkUserid;
        }

        public double getActualPayment() {
            return actualPayment;
        }

        public double getActualAmountReceived() {
            return actualAmountReceived;
        }

        public double getRedPackageDiscount() {
            return redPackageDiscount;
        }

        public double getOnPayPAmount() {
            return onPayPAmount;
        }

        public String getSellerDealFeeRule() {
            return sellerDealFeeRule;
        }

        public int getIsShowDeliver() {
            return isShowDeliver;
        }

        public int getIsShowApplyRefundTag() {
            return isShowApplyRefundTag;
        }

        public int getChangeDefaultReceivementDTFlag() {
            return changeDefaultReceivementDTFlag;
        }

        public OrderDetailLogisticsEntity getNewOrderDeliverInfo() {
            return newOrderDeliverInfo;
        }

        public List<OrderDetailListEntity> getOrderDetailList() {
            return orderDetailList;
        }

        public RecepientEntity getRecepient() {
            return recepient;
        }

        public List<OrderTransactionLogEntity> getOrderTransactionLogs() {
            return orderTransactionLogs;
        }
    }

    /** Where the order goes. */
    public static class RecepientEntity {
        private String name;
        private String mobile;
        /**
         * Kept as a number; no lookup to a place name happens here.
         */
        private int areaID;
        private String detail;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public int getAreaID() {
            return areaID;
        }

        public String getDetail() {
            return detail;
        }
    }

    /** A status the order reached, and when. */
    public static class OrderTransactionLogEntity {
        private int status;
        /**
         * Kept as the string sent; no date parsing happens here.
         */
        private String createDT;

        public int getStatus() {
            return status;
        }

        public String getCreateDT() {
            return createDT;
        }
    }
}
