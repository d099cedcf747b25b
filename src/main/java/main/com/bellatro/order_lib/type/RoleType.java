/*
 * Gives each of seven roles a code in steps of ten, from 10 for BUYER to 70 for SYSTEM. These
 * codes differ from the 0 and 1 role values returned by getRole in the order screens.
 */
package main.com.bellatro.order_lib.type;

public enum RoleType {
    BUYER(10),
    SELLER(20),
    CANVASSER(30),// 揽件员
    REFUND_GROUP(40),// 退款组
    BUSINESS(50),// 商务
    FINANCE(60),// 财务
    SYSTEM(70);// 系统

    private int code;

    private RoleType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
