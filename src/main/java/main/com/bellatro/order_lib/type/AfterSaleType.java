/*
 * Lists the four after-sale kinds, each with a numeric code from 1 to 4 and a display label. Both
 * values are fixed at construction and only read through the getters. Nothing here looks up a
 * constant by its code.
 */
package main.com.bellatro.order_lib.type;

public enum AfterSaleType {

    ONLY_RETURN_GOODS(1, "仅退货"),
    ONLY_REFUND(2, "仅退款"),
    RETURN_GOODS_AND_REFUND(3, "退货退款"),
    EXCHANGE_GOODS(4, "换货");


    private int code;
    private String label;

    private AfterSaleType(int code, String label){
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

}
