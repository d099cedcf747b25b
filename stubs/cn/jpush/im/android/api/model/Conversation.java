// Stand-in for the JMessage chat SDK: one user's conversation with a peer or a group, kept in memory.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;

public class Conversation {

    private final ConversationType type;
    final String ownerName;
    /** The peer's UserInfo (single) or the GroupInfo (group). */
    private final Object targetInfo;
    String targetAppKey;
    /** Oldest first. */
    final List<Message> messages = new ArrayList<Message>();
    int unReadMsgCnt;

    Conversation(ConversationType type, String ownerName, Object targetInfo, String targetAppKey) {
        this.type = type;
        this.ownerName = ownerName;
        this.targetInfo = targetInfo;
        this.targetAppKey = targetAppKey;
    }

    public ConversationType getType() {
        return type;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public int getUnReadMsgCnt() {
        synchronized (MessageService.LOCK) {
            return unReadMsgCnt;
        }
    }

    public void resetUnreadCount() {
        synchronized (MessageService.LOCK) {
            unReadMsgCnt = 0;
        }
    }

    public Message getLatestMessage() {
        synchronized (MessageService.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** A one-line summary of the latest message; "" when there is none. */
    public String getLatestText() {
        Message latest = getLatestMessage();
        if (latest == null) {
            return "";
        }
        MessageContent content = latest.getContent();
        if (content instanceof TextContent) {
            String text = ((TextContent) content).getText();
            return text == null ? "" : text;
        }
        if (content instanceof ImageContent) {
            return "[图片]";
        }
        if (content instanceof VoiceContent) {
            return "[语音]";
        }
        return "";
    }

    /** Up to limit messages, newest first, skipping the offset newest. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        synchronized (MessageService.LOCK) {
            List<Message> result = new ArrayList<Message>();
            for (int i = messages.size() - 1 - Math.max(offset, 0); i >= 0 && result.size() < limit; i--) {
                result.add(messages.get(i));
            }
            return result;
        }
    }

    /** Oldest first. */
    public List<Message> getAllMessage() {
        synchronized (MessageService.LOCK) {
            return new ArrayList<Message>(messages);
        }
    }

    public Message getMessage(int messageId) {
        synchronized (MessageService.LOCK) {
            return find(messageId);
        }
    }

    public boolean deleteMessage(int messageId) {
        synchronized (MessageService.LOCK) {
            return messages.remove(find(messageId));
        }
    }

    public boolean deleteAllMessage() {
        synchronized (MessageService.LOCK) {
            messages.clear();
            unReadMsgCnt = 0;
            return true;
        }
    }

    /** Sets the extra on the message's content; false when the message is not in this conversation. */
    public boolean updateMessageExtra(Message message, String key, Boolean value) {
        if (message == null || value == null) {
            return false;
        }
        message.getContent().setBooleanExtra(key, value.booleanValue());
        return holds(message);
    }

    public boolean updateMessageExtra(Message message, String key, String value) {
        if (message == null) {
            return false;
        }
        message.getContent().setStringExtra(key, value);
        return holds(message);
    }

    private boolean holds(Message message) {
        synchronized (MessageService.LOCK) {
            return messages.contains(message);
        }
    }

    private Message find(int messageId) {
        for (Message message : messages) {
            if (message.getId() == messageId) {
                return message;
            }
        }
        return null;
    }
}
