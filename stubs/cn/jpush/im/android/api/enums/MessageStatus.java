// Stand-in for the JMessage chat SDK: the delivery state of a message.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    send_going, send_fail, send_success, receive_success, receive_fail
}
