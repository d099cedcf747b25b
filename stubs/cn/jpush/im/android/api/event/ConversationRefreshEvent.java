// Stand-in for the JMessage chat SDK: posted on the shared EventBus when the conversation list changes wholesale (a login).
package cn.jpush.im.android.api.event;

public class ConversationRefreshEvent {
}
