package com.teldefen.app.commodity.model;

import java.io.Serializable;
import java.util.List;

/**
 * The order made by /purchaseBid/saveOrder (its data), handed to PreBuyResultActivity: the order's
 * code and time, and per ordered store the recipient and the store shown on the result screen.
 */
public class ResultModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderCode;
    private String createDT;
    private List<OrderDetail> orderDetails;

    public String getOrderCode() {
        return orderCode;
    }

    public String getCreateDT() {
        return createDT;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public static class OrderDetail implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name; // 收货人
        private int areaID;
        private String storeTitle;
        private String userAccount; // 店铺电话
        private String logo;

        public String getName() {
            return name;
        }

        public int getAreaID() {
            return areaID;
        }

        public String getStoreTitle() {
            return storeTitle;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public String getLogo() {
            return logo;
        }
    }
}
