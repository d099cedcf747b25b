// Stand-in for the JMessage chat SDK: the in-process message service behind JMessageClient (users, groups, conversations per user).
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

/**
 * Everything lives in this process and in memory: registered users and their passwords, the user
 * logged in here, groups, and each user's conversations. A sent message is stored in the sender's
 * conversation and delivered, as a receive-direction copy, into the conversation of the receiver
 * (of each other member for a group).
 */
public final class MessageService {

    public static final int CODE_OK = 0;
    public static final int CODE_USER_NOT_EXIST = 801003;
    public static final int CODE_WRONG_PASSWORD = 801004;
    public static final int CODE_USER_EXISTS = 898001;
    public static final int CODE_INVALID_ARGUMENT = 871102;
    public static final int CODE_NOT_LOGGED_IN = 871300;

    static final Object LOCK = new Object();

    private static final AtomicInteger NEXT_MESSAGE_ID = new AtomicInteger(1);
    private static final Map<String, UserInfo> USERS = new HashMap<String, UserInfo>();
    private static final Map<String, String> PASSWORDS = new HashMap<String, String>();
    private static final Map<Long, GroupInfo> GROUPS = new HashMap<Long, GroupInfo>();
    /** Owner's user name to that user's conversations, by conversation key. */
    private static final Map<String, LinkedHashMap<String, Conversation>> CONVERSATIONS =
            new HashMap<String, LinkedHashMap<String, Conversation>>();

    private static UserInfo myInfo;
    private static String enteredOwner;
    private static String enteredKey;
    /** The app's key (its JPUSH_APPKEY): one app here, so every message carries it. */
    public static final String APP_KEY = "teldefen";
    private static String appKey = APP_KEY;

    private MessageService() {
    }

    // ---- users and login

    /** The user of that name, made when first named. */
    static UserInfo user(String userName) {
        UserInfo info = USERS.get(userName);
        if (info == null) {
            info = new UserInfo(userName);
            USERS.put(userName, info);
        }
        return info;
    }

    public static UserInfo findOrCreateUser(String userName) {
        synchronized (LOCK) {
            return isEmpty(userName) ? null : user(userName);
        }
    }

    public static UserInfo getMyInfo() {
        synchronized (LOCK) {
            return myInfo;
        }
    }

    public static void register(String userName, String password, BasicCallback callback) {
        int code;
        synchronized (LOCK) {
            if (isEmpty(userName) || isEmpty(password)) {
                code = CODE_INVALID_ARGUMENT;
            } else if (PASSWORDS.containsKey(userName)) {
                code = CODE_USER_EXISTS;
            } else {
                PASSWORDS.put(userName, password);
                user(userName);
                code = CODE_OK;
            }
        }
        answer(callback, code);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        int code;
        synchronized (LOCK) {
            String registered = isEmpty(userName) ? null : PASSWORDS.get(userName);
            if (registered == null) {
                code = CODE_USER_NOT_EXIST;
            } else if (!registered.equals(password)) {
                code = CODE_WRONG_PASSWORD;
            } else {
                myInfo = user(userName);
                enteredOwner = null;
                enteredKey = null;
                code = CODE_OK;
            }
        }
        if (code == CODE_OK) {
            // As the service does once the user's conversations are synced: after the login, from
            // its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ConversationRefreshEvent());
                }
            }, "chat-sync").start();
        }
        answer(callback, code);
    }

    /** Copies the field into the logged-in user's stored info. */
    public static int updateMyInfo(UserInfo.Field field, UserInfo info) {
        synchronized (LOCK) {
            if (myInfo == null || info == null || !myInfo.getUserName().equals(info.getUserName())) {
                return CODE_NOT_LOGGED_IN;
            }
            if (field == UserInfo.Field.nickname) {
                myInfo.nickname = info.nickname;
            }
            return CODE_OK;
        }
    }

    public static void logout() {
        synchronized (LOCK) {
            myInfo = null;
            enteredOwner = null;
            enteredKey = null;
        }
    }

    // ---- groups

    static GroupInfo group(long groupId) {
        GroupInfo info = GROUPS.get(groupId);
        if (info == null) {
            info = new GroupInfo(groupId);
            GROUPS.put(groupId, info);
        }
        return info;
    }

    public static GroupInfo findOrCreateGroup(long groupId) {
        synchronized (LOCK) {
            return group(groupId);
        }
    }

    /** The first member becomes the owner. */
    private static void join(GroupInfo group, String userName) {
        if (group.memberNames.add(userName) && group.groupOwner == null) {
            group.groupOwner = userName;
        }
    }

    // ---- the service's server-side group calls (what the app's backend does through the chat
    // service's API); each member gets the group event in its conversation, as the service sends it

    /** Names the group and makes the owner its owner and member; a new name is announced. */
    public static void updateGroupInfo(long groupId, String groupName, String ownerName) {
        Message mine;
        synchronized (LOCK) {
            GroupInfo group = group(groupId);
            boolean renamed = group.groupName != null && !group.groupName.equals(groupName);
            group.groupName = groupName;
            if (!isEmpty(ownerName)) {
                group.groupOwner = ownerName;
                group.memberNames.add(ownerName);
            }
            mine = renamed ? groupEvent(group, EventNotificationContent.EventNotificationType.group_info_updated,
                    group.memberNames) : null;
        }
        postReceived(mine);
    }

    public static void addGroupMembers(long groupId, List<String> userNames) {
        Message mine;
        synchronized (LOCK) {
            GroupInfo group = group(groupId);
            for (String name : userNames) {
                join(group, name);
            }
            mine = groupEvent(group, EventNotificationContent.EventNotificationType.group_member_added, group.memberNames);
        }
        postReceived(mine);
    }

    /** The users leave the group (exit: of their own will, else removed); they and the rest get the event. */
    public static void removeGroupMembers(long groupId, List<String> userNames, boolean exit) {
        Message mine;
        synchronized (LOCK) {
            GroupInfo group = group(groupId);
            List<String> told = new ArrayList<String>(group.memberNames);
            group.memberNames.removeAll(userNames);
            group.noDisturbNames.removeAll(userNames);
            mine = groupEvent(group, exit ? EventNotificationContent.EventNotificationType.group_member_exit
                    : EventNotificationContent.EventNotificationType.group_member_removed, told);
        }
        postReceived(mine);
    }

    /** The users that this user has a single conversation with, newest first. */
    public static List<String> getConversationPeers(String userName) {
        synchronized (LOCK) {
            List<String> peers = new ArrayList<String>();
            List<Conversation> conversations = new ArrayList<Conversation>(conversationsOf(userName).values());
            Collections.reverse(conversations);
            for (Conversation conversation : conversations) {
                if (conversation.getType() == ConversationType.single) {
                    peers.add(((UserInfo) conversation.getTargetInfo()).getUserName());
                }
            }
            return peers;
        }
    }

    /** Stores the event, from the owner, in each user's group conversation; returns the copy of the user logged in here. */
    private static Message groupEvent(GroupInfo group, EventNotificationContent.EventNotificationType type,
            java.util.Collection<String> userNames) {
        Message mine = null;
        String key = groupKey(group.getGroupID());
        for (String member : new ArrayList<String>(userNames)) {
            Message event = new Message(NEXT_MESSAGE_ID.getAndIncrement(), ConversationType.group,
                    new EventNotificationContent(type), MessageDirect.receive,
                    group.groupOwner == null ? null : user(group.groupOwner), group, appKey,
                    System.currentTimeMillis(), MessageStatus.receive_success);
            store(member, key, ConversationType.group, group, event);
            if (myInfo != null && myInfo.getUserName().equals(member)) {
                mine = event;
            }
        }
        return mine;
    }

    private static void postReceived(Message message) {
        if (message != null) {
            EventBus.getDefault().post(new MessageEvent(message));
        }
    }

    // ---- conversations of the logged-in user

    private static String singleKey(String userName) {
        return "single:" + userName;
    }

    private static String groupKey(long groupId) {
        return "group:" + groupId;
    }

    private static LinkedHashMap<String, Conversation> conversationsOf(String owner) {
        LinkedHashMap<String, Conversation> map = CONVERSATIONS.get(owner);
        if (map == null) {
            map = new LinkedHashMap<String, Conversation>();
            CONVERSATIONS.put(owner, map);
        }
        return map;
    }

    private static Conversation myConversation(String key) {
        if (myInfo == null) {
            return null;
        }
        return conversationsOf(myInfo.getUserName()).get(key);
    }

    /** Newest activity first. */
    public static List<Conversation> getConversationList() {
        synchronized (LOCK) {
            List<Conversation> list = new ArrayList<Conversation>();
            if (myInfo != null) {
                list.addAll(conversationsOf(myInfo.getUserName()).values());
            }
            Collections.sort(list, new Comparator<Conversation>() {
                @Override
                public int compare(Conversation a, Conversation b) {
                    long ta = a.messages.isEmpty() ? 0 : a.messages.get(a.messages.size() - 1).getCreateTime();
                    long tb = b.messages.isEmpty() ? 0 : b.messages.get(b.messages.size() - 1).getCreateTime();
                    return ta < tb ? 1 : (ta > tb ? -1 : 0);
                }
            });
            return list;
        }
    }

    /** The app key is not part of the lookup: all users here belong to one app. */
    public static Conversation getSingleConversation(String userName) {
        synchronized (LOCK) {
            return isEmpty(userName) ? null : myConversation(singleKey(userName));
        }
    }

    public static Conversation getGroupConversation(long groupId) {
        synchronized (LOCK) {
            return myConversation(groupKey(groupId));
        }
    }

    public static boolean deleteSingleConversation(String userName) {
        synchronized (LOCK) {
            return myInfo != null && !isEmpty(userName)
                    && conversationsOf(myInfo.getUserName()).remove(singleKey(userName)) != null;
        }
    }

    public static boolean deleteGroupConversation(long groupId) {
        synchronized (LOCK) {
            return myInfo != null && conversationsOf(myInfo.getUserName()).remove(groupKey(groupId)) != null;
        }
    }

    /** Marks the conversation as on screen (its unread count stays 0 until exit); entering a group joins it. */
    public static void enterSingleConversation(String userName) {
        synchronized (LOCK) {
            enter(isEmpty(userName) ? null : singleKey(userName));
        }
    }

    public static void enterGroupConversation(long groupId) {
        synchronized (LOCK) {
            if (myInfo != null) {
                join(group(groupId), myInfo.getUserName());
            }
            enter(groupKey(groupId));
        }
    }

    private static void enter(String key) {
        enteredOwner = myInfo == null || key == null ? null : myInfo.getUserName();
        enteredKey = enteredOwner == null ? null : key;
        resetEnteredUnread();
    }

    public static void exitConversation() {
        synchronized (LOCK) {
            resetEnteredUnread();
            enteredOwner = null;
            enteredKey = null;
        }
    }

    private static void resetEnteredUnread() {
        if (enteredOwner != null) {
            Conversation conversation = conversationsOf(enteredOwner).get(enteredKey);
            if (conversation != null) {
                conversation.unReadMsgCnt = 0;
            }
        }
    }

    // ---- messages

    /** A message from the logged-in user to a user, not yet sent. */
    public static Message createSingleMessage(String userName, String targetAppKey, MessageContent content) {
        synchronized (LOCK) {
            return new Message(NEXT_MESSAGE_ID.getAndIncrement(), ConversationType.single, content, MessageDirect.send,
                    myInfo, user(userName), isEmpty(targetAppKey) ? appKey : targetAppKey,
                    System.currentTimeMillis(), MessageStatus.send_going);
        }
    }

    /** A message from the logged-in user to a group, not yet sent. */
    public static Message createGroupMessage(long groupId, MessageContent content) {
        synchronized (LOCK) {
            return new Message(NEXT_MESSAGE_ID.getAndIncrement(), ConversationType.group, content, MessageDirect.send,
                    myInfo, group(groupId), appKey, System.currentTimeMillis(), MessageStatus.send_going);
        }
    }

    /**
     * Stores the message in its sender's conversation, delivers a copy to the receiving side, marks
     * it sent, then calls its send-complete callback and posts a MessageEvent on the shared bus.
     * Without a logged-in sender it fails.
     */
    public static void sendMessage(Message message) {
        if (message == null) {
            return;
        }
        int code = CODE_OK;
        synchronized (LOCK) {
            if (message.getStatus() == MessageStatus.send_success) {
                return;
            }
            // A message made while nobody was logged in goes out from whoever is logged in now.
            if (message.getFromUser() == null && message.getDirect() == MessageDirect.send) {
                message.setFromUser(myInfo);
            }
            UserInfo sender = message.getFromUser();
            if (myInfo == null || sender == null || !sender.getUserName().equals(myInfo.getUserName())) {
                message.status = MessageStatus.send_fail;
                code = CODE_NOT_LOGGED_IN;
            } else {
                deliver(message, sender.getUserName());
                message.status = MessageStatus.send_success;
            }
        }
        BasicCallback callback = message.getSendCompleteCallback();
        if (callback != null) {
            callback.gotResult(code, code == CODE_OK ? "" : "not logged in");
        }
        if (code == CODE_OK) {
            EventBus.getDefault().post(new MessageEvent(message));
        }
    }

    /**
     * The service's server-side send (what the app's backend does through the chat service's API):
     * a text message from one user to another, whoever is logged in here. When the receiver is
     * the user logged in here, the received copy is posted as a MessageEvent.
     */
    public static void sendAs(String senderName, String receiverName, MessageContent content) {
        Message received = null;
        synchronized (LOCK) {
            if (isEmpty(senderName) || isEmpty(receiverName) || content == null) {
                return;
            }
            Message message = new Message(NEXT_MESSAGE_ID.getAndIncrement(), ConversationType.single, content,
                    MessageDirect.send, user(senderName), user(receiverName), appKey, System.currentTimeMillis(),
                    MessageStatus.send_success);
            deliver(message, senderName);
            if (myInfo != null && myInfo.getUserName().equals(receiverName)) {
                List<Message> messages = conversationsOf(receiverName).get(singleKey(senderName)).messages;
                received = messages.get(messages.size() - 1);
            }
        }
        if (received != null) {
            EventBus.getDefault().post(new MessageEvent(received));
        }
    }

    private static void deliver(Message message, String senderName) {
        if (message.getTargetType() == ConversationType.single) {
            UserInfo receiver = (UserInfo) message.getTargetInfo();
            String key = singleKey(receiver.getUserName());
            store(senderName, key, ConversationType.single, receiver, message);
            if (!receiver.getUserName().equals(senderName)) {
                Message copy = receivedCopy(message, user(senderName));
                store(receiver.getUserName(), singleKey(senderName), ConversationType.single, user(senderName), copy);
                countUnread(receiver.getUserName(), singleKey(senderName));
            }
        } else {
            GroupInfo group = (GroupInfo) message.getTargetInfo();
            String key = groupKey(group.getGroupID());
            join(group, senderName);
            store(senderName, key, ConversationType.group, group, message);
            for (String member : new ArrayList<String>(group.memberNames)) {
                if (!member.equals(senderName)) {
                    store(member, key, ConversationType.group, group, receivedCopy(message, group));
                    countUnread(member, key);
                }
            }
        }
    }

    private static Message receivedCopy(Message message, Object targetInfo) {
        return new Message(NEXT_MESSAGE_ID.getAndIncrement(), message.getTargetType(), message.getContent().copy(),
                MessageDirect.receive, message.getFromUser(), targetInfo, message.getFromAppKey(),
                message.getCreateTime(), MessageStatus.receive_success);
    }

    private static void store(String owner, String key, ConversationType type, Object targetInfo, Message message) {
        LinkedHashMap<String, Conversation> map = conversationsOf(owner);
        Conversation conversation = map.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, owner, targetInfo, message.getTargetAppKey());
            map.put(key, conversation);
        } else if (conversation.targetAppKey == null) {
            conversation.targetAppKey = message.getTargetAppKey();
        }
        if (!conversation.messages.contains(message)) {
            conversation.messages.add(message);
        }
    }

    private static void countUnread(String owner, String key) {
        if (owner.equals(enteredOwner) && key.equals(enteredKey)) {
            return;
        }
        conversationsOf(owner).get(key).unReadMsgCnt++;
    }

    // ---- helpers

    private static void answer(BasicCallback callback, int code) {
        if (callback != null) {
            callback.gotResult(code, code == CODE_OK ? "" : describe(code));
        }
    }

    private static String describe(int code) {
        switch (code) {
            case CODE_USER_NOT_EXIST:
                return "user not exist";
            case CODE_WRONG_PASSWORD:
                return "wrong password";
            case CODE_USER_EXISTS:
                return "user exists";
            case CODE_INVALID_ARGUMENT:
                return "invalid argument";
            default:
                return "not logged in";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
