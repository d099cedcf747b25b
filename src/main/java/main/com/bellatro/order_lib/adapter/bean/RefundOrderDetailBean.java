/*
 * Mirrors a refund detail record as public fields, with nested value and desc types for status,
 * detail type and refund type, plus lists of state codes. It has no constructor logic or parsing,
 * so all fields are filled from outside, and unset ones stay null or zero.
 */
package main.com.bellatro.order_lib.adapter.bean;

import java.util.ArrayList;
import java.util.List;

public class RefundOrderDetailBean {


    /***
     * "refundCode": "T0000000014",
     "orderDetailID": 2,

     "serviceCharge": 24,
     "afterCheckGoodsPics": [

     ],

     "refuseReason": null,
     "status": {
     "value": 20,
     "desc": "卖家同意退款",
     "buyerDesc": "请发货",
     "sellerDesc": "等待买家发货"
     }
     * */


    public String refundCode;
    public int orderDetailID;
    public double serviceCharge;
    public ArrayList<String> afterCheckGoodsPics;
    public String refuseReason;


    public StatusBean status;
    public static class StatusBean {
        public String afterSaleDesc;
        public int value;
        public String desc;
        public String buyerDesc;
        public String sellerDesc;
    }



    /**
     * "orderDetailType": {
     "value": 1,
     "desc": "BY_ORDER_GOODS"
     },
     "buyerUserID": 2,
     "sellerUserID": 5,
     "refusePics": [

     ],
     "buyerMakeupMoney": null,


     "areaId": 552000000,
     "detailAddress": "然后呢",
     "voucherPics": [
     ""
     ]
     * */

    public OrderDetailType orderDetailType;
    public String reason;
    public long buyerUserID;
    public long sellerUserID;
    public ArrayList<String> refusePics;
    /**
     * A primitive double cannot hold null, so 0.0 is the only way this field can show that no
     * value was given.
     */
    public double buyerMakeupMoney;
    public String contactName;
    public String contactPhone;
    public int areaId;
    public String detailAddress;
    public ArrayList<String> voucherPics;
    public RefundTypeBean refundType;


    public static class OrderDetailType {
        public int value;
        public String desc;
    }
    public static class RefundTypeBean {
        public int value;
        public String desc;
    }
    /**
     * "allowSellerCheckStates": [
     19,
     40
     ],
     "allowBuyerShippedStates": [
     20
     ],
     "allowReceivedRefundStates": [
     50
     ],
     "quantity": 12
     *
     *
     * */

    public List<Integer> allowSellerCheckStates;
    public List<Integer> allowBuyerShippedStates;
    public List<Integer> allowReceivedRefundStates;
    public int quantity;
}
