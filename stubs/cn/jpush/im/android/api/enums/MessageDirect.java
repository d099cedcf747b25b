// Stand-in for the JMessage chat SDK: whether a message was sent or received by the owner of its conversation.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
