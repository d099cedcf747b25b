// Stand-in for the JMessage chat SDK: the client entry points, handing on to the in-process MessageService.
package cn.jpush.im.android.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.MessageService;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

/** Callbacks run at once on the caller's thread. */
public class JMessageClient {

    // ---- account

    public static void register(String userName, String password, BasicCallback callback) {
        MessageService.register(userName, password, callback);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        MessageService.login(userName, password, callback);
    }

    public static void logout() {
        MessageService.logout();
    }

    /** Null when nobody is logged in. */
    public static UserInfo getMyInfo() {
        return MessageService.getMyInfo();
    }

    /** Stores the field of the logged-in user's info (the service keeps one object per user). */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        int code = MessageService.updateMyInfo(field, info);
        if (callback != null) {
            callback.gotResult(code, code == 0 ? "" : "not logged in");
        }
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        UserInfo info = MessageService.findOrCreateUser(userName);
        if (callback != null) {
            callback.gotResult(info == null ? MessageService.CODE_INVALID_ARGUMENT : 0, info == null ? "invalid user name" : "", info);
        }
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        GroupInfo info = MessageService.findOrCreateGroup(groupId);
        // Code 0 is reported for any groupId in this stub, whereas JMessage reports an error code
        // when the group cannot be fetched.
        if (callback != null) {
            callback.gotResult(0, "", info);
        }
    }

    // ---- events

    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    // ---- conversations of the logged-in user

    public static List<Conversation> getConversationList() {
        return MessageService.getConversationList();
    }

    /** Null until a message has been exchanged with that user. */
    public static Conversation getSingleConversation(String userName, String appKey) {
        // The appKey argument is ignored in this stub, and the lookup goes by user name alone; in
        // JMessage the appKey picks which app the peer user belongs to, and an empty one means the
        // current app.
        return MessageService.getSingleConversation(userName);
    }

    public static Conversation getGroupConversation(long groupId) {
        return MessageService.getGroupConversation(groupId);
    }

    /**
     * The appKey is ignored here as well, so deletion goes by user name alone, unlike JMessage,
     * where the appKey names the peer's app.
     */
    public static boolean deleteSingleConversation(String userName, String appKey) {
        return MessageService.deleteSingleConversation(userName);
    }

    public static boolean deleteGroupConversation(long groupId) {
        return MessageService.deleteGroupConversation(groupId);
    }

    public static void enterSingleConversation(String userName) {
        MessageService.enterSingleConversation(userName);
    }

    public static void enterGroupConversation(long groupId) {
        MessageService.enterGroupConversation(groupId);
    }

    public static void exitConversation() {
        MessageService.exitConversation();
    }

    // ---- messages

    public static Message createSingleTextMessage(String userName, String appKey, String text) {
        return MessageService.createSingleMessage(userName, appKey, new TextContent(text));
    }

    public static Message createGroupTextMessage(long groupId, String text) {
        return MessageService.createGroupMessage(groupId, new TextContent(text));
    }

    public static Message createSingleImageMessage(String userName, String appKey, File image) throws FileNotFoundException {
        return MessageService.createSingleMessage(userName, appKey, new ImageContent(image));
    }

    public static Message createGroupImageMessage(long groupId, File image) throws FileNotFoundException {
        return MessageService.createGroupMessage(groupId, new ImageContent(image));
    }

    public static Message createSingleVoiceMessage(String userName, String appKey, File voice, int duration) throws FileNotFoundException {
        return MessageService.createSingleMessage(userName, appKey, new VoiceContent(voice, duration));
    }

    public static Message createGroupVoiceMessage(long groupId, File voice, int duration) throws FileNotFoundException {
        return MessageService.createGroupMessage(groupId, new VoiceContent(voice, duration));
    }

    public static void sendMessage(Message message) {
        MessageService.sendMessage(message);
    }
}
