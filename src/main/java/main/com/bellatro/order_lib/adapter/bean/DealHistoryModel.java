/*
 * Serializable record of one account transaction, shown by DealHistoryAdapter. An entry whose
 * record code is empty or null is rendered as a date title row instead of a transaction. Fields
 * are private behind plain getters and setters; amounts are doubles and createDT is a string that
 * the adapter formats.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;

/**
 * 交易历史model
 */
public class DealHistoryModel extends AbstractBaseAdapter.AdapterBean implements Serializable {
    /**
     * Signed amount: the adapter shows values above zero with a leading plus in the app color, and
     * zero or negative values unchanged in black.
     */
    private double charge;
    private String createDT;
    /**
     * Empty or null makes DealHistoryAdapter render this entry as a date title row.
     */
    private String recordCode;
    private int userAccountTransactionType;
    /**
     * The adapter maps this code to the type label and the status text; only code 1 also shows the
     * trade amount, fee and commission breakdown.
     */
    private int processStatus;

    //交易金额
    private double tradeAmount;
    //服务费
    private double tradeFee;
    //佣金
    private double commission;

    /**
     * Sets every field at once; the three trailing doubles share one type, so keep them in the
     * order amount, fee, commission.
     */
    public DealHistoryModel(double charge, String createDT, String recordCode, int userAccountTransactionType,
                            int processStatus, double tradeAmount, double tradeFee, double commission) {
        this.charge = charge;
        this.createDT = createDT;
        this.recordCode = recordCode;
        this.userAccountTransactionType = userAccountTransactionType;
        this.processStatus = processStatus;
        this.tradeAmount = tradeAmount;
        this.tradeFee = tradeFee;
        this.commission = commission;
    }

    /**
     * Leaves numbers at zero and strings null, so an entry built this way and never filled renders
     * as a title row.
     */
    public DealHistoryModel() {

    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public String getCreateDT() {
        return createDT;
    }

    public void setCreateDT(String createDT) {
        this.createDT = createDT;
    }

    public String getRecordCode() {
        return recordCode;
    }

    public void setRecordCode(String recordCode) {
        this.recordCode = recordCode;
    }

    public int getUserAccountTransactionType() {
        return userAccountTransactionType;
    }

    public void setUserAccountTransactionType(int userAccountTransactionType) {
        this.userAccountTransactionType = userAccountTransactionType;
    }

    public int getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(int processStatus) {
        this.processStatus = processStatus;
    }

    public double getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(double tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public double getTradeFee() {
        return tradeFee;
    }

    public void setTradeFee(double tradeFee) {
        this.tradeFee = tradeFee;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }
}
