/*
 * Holds one after-sale or refund application as public fields, with amounts as doubles, status and
 * type codes as ints and timestamps as strings. It extends AdapterBean so it can be an item of
 * AbstractBaseAdapter.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

public class ApplySaleListEntity extends AbstractBaseAdapter.AdapterBean {
    public double actualRefundAmount;
    public int availableTag;
    public int buyerDeliveryStatus;
    public String createDT;
    public int id;
    public double money;
    public int orderID;
    public int orderDetailType;
    public String refundCode;
    public int refundID;
    public int refundStatus;
    public int refundType;
    public String remark;
    public int source;
    public String statusDesc;
    public int subRefundStatus;
    public String timeLeftBeforeAutoOperate;
    public String updateDT;
    public int userType;

    /**
     * Nothing here creates this list, so it is null unless something assigns it.
     */
    public ArrayList<String> pics;

    //登录用户的ID
    public int bsUserID;//登录用户ID
    public int isPcLogin ; 	//是否PC登录

    public int thirdDealType;
    public String thirdCode;
    public int recepientID;
    public int buyRecepientAreaID;
    public RecepientEntity recepient;//收货人信息对象

    /**
     * A non-static inner class, so each RecepientEntity has to be created through an enclosing
     * ApplySaleListEntity instance.
     */
    public class RecepientEntity{
        public int  areaID;
        public String detail;
        public String mobile;
        public String name;
        public int recepientID;
        public int userID;
    }
}
