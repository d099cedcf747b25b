/*
 * Pairs the two delivery kinds with codes 0 and 1. The codes are fixed and read through getCode.
 */
package main.com.bellatro.order_lib.type;

public enum DeliveryType {

    EXPRESS(0),
    MOTO(1);

    private int code;

    private DeliveryType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
