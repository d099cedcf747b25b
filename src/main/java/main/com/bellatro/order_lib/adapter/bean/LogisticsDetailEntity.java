package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.List;

/**
 * The delivery history of an order (data of /newOrders/getOrderDeliverInfo), read by Gson: one
 * entry a step, each with the fields of the order's logistics plus the time of the step.
 */
public class LogisticsDetailEntity {

    private List<DeliverListEntity> deliverList;

    public List<DeliverListEntity> getDeliverList() {
        return deliverList;
    }

    /**
     * One step of the delivery. viewStatus: 1 ordered, 2 collected, 3 on the way; type: 1 picked
     * up, 2 motorcycle, 3 express.
     */
    public static class DeliverListEntity extends AbstractBaseAdapter.AdapterBean {
        private CanvassionEntity canvassion;
        private double deliveryMoney;
        private String deliveryNo;
        private int expectedArrival;
        private String mobile;
        private String name;
        private int type;
        private int viewStatus;
        private String updateDT;
        private String updateTime;

        public CanvassionEntity getCanvassion() {
            return canvassion;
        }

        public double getDeliveryMoney() {
            return deliveryMoney;
        }

        public String getDeliveryNo() {
            return deliveryNo;
        }

        public int getExpectedArrival() {
            return expectedArrival;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getViewStatus() {
            return viewStatus;
        }

        public String getUpdateDT() {
            return updateDT;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        /** Who collected the goods, and the parts collected. */
        public static class CanvassionEntity extends AbstractBaseAdapter.AdapterBean {
            private String canvassionMobile;
            private String userName;
            private List<CarPartsEntity> carPartsList;

            public String getCanvassionMobile() {
                return canvassionMobile;
            }

            public String getUserName() {
                return userName;
            }

            public List<CarPartsEntity> getCarPartsList() {
                return carPartsList;
            }

            /** A part: its title and its pictures (url holds comma-separated addresses). */
            public static class CarPartsEntity {
                private String title;
                private String url;

                public String getTitle() {
                    return title;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
