// Stand-in for the JMessage chat SDK: one message in one user's conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {

    private final int id;
    private final ConversationType targetType;
    private final MessageContent content;
    private final MessageDirect direct;
    private UserInfo fromUser;
    /** The other side of the conversation that holds this message: the peer's UserInfo or the GroupInfo. */
    private final Object targetInfo;
    private final String appKey;
    private final long createTime;
    volatile MessageStatus status;
    private volatile BasicCallback sendCompleteCallback;

    Message(int id, ConversationType targetType, MessageContent content, MessageDirect direct,
            UserInfo fromUser, Object targetInfo, String appKey, long createTime, MessageStatus status) {
        this.id = id;
        this.targetType = targetType;
        this.content = content;
        this.direct = direct;
        this.fromUser = fromUser;
        this.targetInfo = targetInfo;
        this.appKey = appKey;
        this.createTime = createTime;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    void setFromUser(UserInfo fromUser) {
        this.fromUser = fromUser;
    }

    public String getFromAppKey() {
        return appKey;
    }

    /**
     * Returns the same key as getFromAppKey in this stub; in JMessage the target's app key is kept
     * apart from the sender's and can differ in cross-app chats.
     */
    public String getTargetAppKey() {
        return appKey;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public boolean isSendCompleteCallbackExists() {
        return sendCompleteCallback != null;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCompleteCallback = callback;
    }

    BasicCallback getSendCompleteCallback() {
        return sendCompleteCallback;
    }
}
