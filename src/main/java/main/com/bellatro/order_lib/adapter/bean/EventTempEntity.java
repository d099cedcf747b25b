/*
 * Carries an operation's result: whether it succeeded, whether the user is the buyer, a message to
 * show, and whether the screen should close.
 */
package main.com.bellatro.order_lib.adapter.bean;

public class EventTempEntity {
    public boolean isSuccess;

    public boolean isBuyer;

    /**
     * 提示语
     */
    public String toastMessage;
    /**
     * 是否需要关闭界面
     */
    public boolean needFinish;

    public EventTempEntity(boolean isSuccess, String toastMessage,
                           boolean needFinish,boolean isBuyer) {
        this.isBuyer=isBuyer;
        this.isSuccess = isSuccess;
        this.toastMessage = toastMessage;
        this.needFinish = needFinish;
    }

    /**
     * Private, so every instance has to be built with all four values.
     */
    private EventTempEntity(){

    }
}
