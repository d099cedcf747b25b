package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * Holds one red envelope. status, channelType, redPackagetype and isRead are numeric codes with
 * the meanings listed on each field. startDate, endDate and createDT are kept as strings and never
 * parsed here.
 */
public class RedEnvelopeListEntity extends AbstractBaseAdapter.AdapterBean{
    /**用户ID**/
    public int userID;
    /**
     用户账号
     **/
    public String userAccount;
    /**
     *(-1、用户取消、0等待用户取消，1已支付、2||3不共存付款成功，4退款成功、5充值成功、6充值撤销，7充值，8撤销购买，9购买取消中，10购买 ，11活动购买取消中，12活动购买，)
     */
    public int status;
    /**订单支付方式（	正常：1；快捷：2	）**/
    public int channelType;
    /**
     订单号code
     **/
    public String orderPayCode;
    /**
     商铺ID
     **/
    public long storeID;
    /**
     抵扣现金
     **/
    public double money;

    public int redPackageID;

    public int activityID;
    /**
     红包类型（1为满减红包；2为折扣红包）
     **/
    public int redPackagetype;
    /**
     红包名称
     **/
    public String title;
    /**
     可使用开始日期
     **/
    public String startDate;
    /**
     订金红包规则id
     (300 以下条件不可使用：0.85折，
     300 100元 100 ，
     600 200元 75，
     1200 500元 100，
     2000 1000元 150)
     (300 以下条件不可使用：;
     300 85元 100 ，
     600 75元 75，
     1200 100元 100，
     2000 150元 150)rs
     **/
    public String redPackageRuleInfo;
    /**
     使用截止日期
     **/
    public String endDate;
    /**
     订金红包使用起售折扣金额（满减红包-满多少钱）- 打折 - 限制最大可优惠金额
     **/
    public double limitMaxMoney;
    /**
     订金红包使用起售折扣金额（满减红包-满多少钱）- 打折类（货车 周边）
     **/
    public double criticalMoney;
    /**
     红包包含的抵扣额（满减金额，打折总额）
     **/
    public double minusMoney;
    /**
     红包分配日期
     **/
    public String createDT;
    /**
     红包兑换code(发送给用户，用户进行线下消费使用)
     **/
    public String redeemCode;
    /**
     红包logo
     **/
    public String logo;
    /**
     （是否已读（0:未读，1：已读））
     **/
    public int isRead;
}
