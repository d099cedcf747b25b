/*
 * Serializable record of one bank card; the card adapters show its name or account.
 */
package main.com.bellatro.order_lib.adapter.bean;

import java.io.Serializable;

/**
 * 银行卡model
 */
public class BankCardModel implements Serializable {

    public long guid;//银行卡ID
    public long alipayid;
    public String account;//银行卡号
    public String name;
}
