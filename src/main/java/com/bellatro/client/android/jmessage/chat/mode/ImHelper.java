package com.bellatro.client.android.jmessage.chat.mode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.teldefen.ZhaoqipeiApp;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MD5;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.api.ImErrorToaster;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.bellatro.client.android.jmessage.chat.app.group.InviteGroupMemberListActivity;
import com.bellatro.client.android.jmessage.chat.custommsg.CustomMsgType;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The app's side of the chat service: which app variant this is, how app uids map to chat user
 * names, sending the app's custom messages (text messages whose extras carry a type and a JSON
 * body), unread totals, and the chat events that reach the Application.
 */
public final class ImHelper {

    /** The variants the shared chat code knows; this build is the auto-parts (car) app. */
    private static final int VARIANT_TELDEFEN_CAR = 1;
    private static final int VARIANT = VARIANT_TELDEFEN_CAR;

    /** Uids whose profile the chat screens met but the user cache does not hold yet. */
    private static final Set<Long> unknownUids = new LinkedHashSet<Long>();
    /** Uids already handed out for a profile request, so that a reload does not ask again. */
    private static final Set<Long> requestedUids = new LinkedHashSet<Long>();

    private ImHelper() {
    }

    // ---- variant flags

    public static boolean isImEnabled() {
        return true;
    }

    public static boolean isTeldefenApp() {
        return VARIANT == VARIANT_TELDEFEN_CAR;
    }

    public static boolean isCarApp() {
        return VARIANT == VARIANT_TELDEFEN_CAR;
    }

    public static boolean isBizSocialnetApp() {
        return false;
    }

    public static boolean isDdzhaobuApp() {
        return false;
    }

    public static boolean isFabricApp() {
        return false;
    }

    public static boolean isSocialNetworkApp() {
        return false;
    }

    public static boolean isOrangeTheme() {
        return isCarApp();
    }

    public static boolean useCompactStyle() {
        return isCarApp();
    }

    public static boolean isMyGroupsFirst() {
        return isBizSocialnetApp();
    }

    public static boolean useHotGroupsTab() {
        return isBizSocialnetApp();
    }

    public static boolean useCircleAvatar() {
        return isSocialNetworkApp();
    }

    // ---- uid and chat name

    /** The chat user name of an app uid: its decimal digits; "" for 0 and -1. */
    public static String uidToImName(long uid) {
        return uid == 0 || uid == -1 ? "" : String.valueOf(uid);
    }

    /** The app uid of a chat user name; 0 when there is none, -1 when the name is no uid. */
    public static long imNameToUid(String imName) {
        if (StringUtils.isEmpty(imName)) {
            return 0;
        }
        try {
            return Long.parseLong(imName.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The chat password of an app uid, derived from it; "" for 0 and -1. */
    public static String uidToImAccount(long uid) {
        String imName = uidToImName(uid);
        return StringUtils.isEmpty(imName) ? "" : MD5.getMD5("im:" + imName);
    }

    /** The app key of the conversation with that user when there is one, else the given key. */
    public static String resolveAppKey(long uid, String appKey) {
        String imName = uidToImName(uid);
        if (StringUtils.isNotEmpty(imName)) {
            Conversation conversation = JMessageClient.getSingleConversation(imName, appKey);
            if (conversation != null && StringUtils.isNotEmpty(conversation.getTargetAppKey())) {
                return conversation.getTargetAppKey();
            }
        }
        return appKey;
    }

    // ---- users and groups

    /** A user met in a chat that the user cache lacks is queued for a profile request. */
    public static void refreshUserInfo(ChatUser user, long uid, String nickname) {
        if (user != null || uid == 0 || uid == -1) {
            return;
        }
        synchronized (unknownUids) {
            if (!requestedUids.contains(uid)) {
                unknownUids.add(uid);
            }
        }
    }

    /** Hands out the queued unknown uids once each; ChatUtils.requestUserInfos requests them. */
    public static List<Long> getUnknownSingleUids() {
        synchronized (unknownUids) {
            List<Long> uids = new ArrayList<Long>(unknownUids);
            requestedUids.addAll(unknownUids);
            unknownUids.clear();
            return uids;
        }
    }

    /**
     * Fetches the info of each group that has a conversation but is not in the group cache. The
     * callback completes once all have answered. Returns whether anything was requested.
     */
    public static boolean loadImGroups(Activity activity, final ProxyCallback<JSONObject> callback) {
        List<Long> groupIds = new ArrayList<Long>();
        for (Conversation conversation : JMessageClient.getConversationList()) {
            if (conversation.getType() == ConversationType.group && conversation.getTargetInfo() instanceof GroupInfo) {
                long groupId = ((GroupInfo) conversation.getTargetInfo()).getGroupID();
                if (ImGroupCache.getGroup(groupId) == null) {
                    groupIds.add(groupId);
                }
            }
        }
        if (groupIds.isEmpty()) {
            return false;
        }
        final AtomicInteger pending = new AtomicInteger(groupIds.size());
        ApiServiceImpl service = ApiServiceImpl.getInstance(activity.getApplicationContext());
        for (long groupId : groupIds) {
            service.fetchGroupIntro(groupId, new ProxyCallback<ImApiResponse>() {
                @Override
                public void onComplete() {
                    if (pending.decrementAndGet() == 0 && callback != null) {
                        callback.onComplete();
                    }
                }
            });
        }
        return true;
    }

    /** Opens the group's chat when the user is a member, else its intro page to apply. */
    public static void openGroupById(long groupId, ImMessageBean clickedBean, long myUid, AbstractBaseActivity activity) {
        if (groupId == 0 || groupId == -1 || activity == null) {
            return;
        }
        ImGroupBean group = ImGroupCache.getGroup(groupId);
        boolean isMember = JMessageClient.getGroupConversation(groupId) != null
                || (group != null && (group.mIsJoined || group.isOwner(myUid) || group.isMember(myUid)));
        Intent intent;
        if (isMember) {
            intent = new Intent(activity, MessageListActivity.class);
            intent.putExtra("extra_longGroupId", groupId);
            intent.putExtra("extra_stringGroupName", group != null ? group.mGroupName : "");
        } else {
            intent = new Intent(activity, GroupIntroInfoActivity.class);
            intent.putExtra("extra_intGroupId", groupId);
            if (group != null) {
                intent.putExtra("extra_beanGroupInfo", group);
            }
            if (clickedBean != null) {
                intent.putExtra("extra_longInviteUserId", clickedBean.mUid);
                intent.putExtra("extra_StringInviteUserInfo", clickedBean.mUserName);
            }
        }
        activity.startActivity(intent);
    }

    public static void startInviteFriends(long groupId, AbstractBaseActivity activity) {
        Intent intent = new Intent(activity, InviteGroupMemberListActivity.class);
        intent.putExtra("extra_longGroupId", groupId);
        activity.startActivity(intent);
    }

    /** The line shown for a group event. */
    public static String describeGroupEvent(EventNotificationContent content) {
        if (content == null || content.getEventNotificationType() == null) {
            return "";
        }
        switch (content.getEventNotificationType()) {
            case group_member_added:
                return "有新成员加入群聊";
            case group_member_exit:
                return "有成员退出了群聊";
            case group_member_removed:
                return "有成员被移出了群聊";
            case group_info_updated:
                return "群资料已更新";
            default:
                return "";
        }
    }

    // ---- unread counts

    /** The unread messages of all the signed-in user's conversations. */
    public static int getUnreadCount() {
        int count = 0;
        for (Conversation conversation : JMessageClient.getConversationList()) {
            count += conversation.getUnReadMsgCnt();
        }
        return count;
    }

    /**
     * Marks the conversation with that user (or group, when groupId > 0) as read. A group that a
     * screen (the chat list) has just opened keeps its count: its chat screen reads it as it opens,
     * for the busy-group notice, and clears it, with the application context, as it closes.
     */
    public static void clearUnreadConversations(Context context, long uid, long groupId, String appKey) {
        Conversation conversation = groupId > 0 ? JMessageClient.getGroupConversation(groupId)
                : JMessageClient.getSingleConversation(uidToImName(uid), appKey);
        if (conversation != null && conversation.getUnReadMsgCnt() > 0 && !(groupId > 0 && context instanceof Activity)) {
            conversation.resetUnreadCount();
            // The tab badge counts chat unread.
            EventBus.getDefault().post(new PhotoController());
        }
    }

    // ---- sending

    public static Message buildSingleTextMessage(long uid, String appKey, String text) {
        return JMessageClient.createSingleTextMessage(uidToImName(uid), appKey, text);
    }

    /**
     * Sends the message. Its send-side MessageEvent adds it to the open chat screen; a message
     * that fails is added here, so that its row offers the resend button, and once a resend gets
     * it out, that row gives way to the one its MessageEvent adds.
     */
    public static void sendImMessage(final AbstractMessageListActivity activity, Message message) {
        if (message == null) {
            return;
        }
        final ImMessageBean[] failedRow = new ImMessageBean[1];
        if (!message.isSendCompleteCallbackExists()) {
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(final int status, String desc) {
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status != 0) {
                                ImErrorToaster.showErrorToast(activity, status);
                            }
                            if (activity.messageAdapter != null) {
                                if (status == 0 && failedRow[0] != null && activity.messageAdapter.remove(failedRow[0])) {
                                    activity.messageAdapter.messageCount--;
                                    failedRow[0] = null;
                                }
                                activity.messageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        ChatUtils.onMessageSent(message);
        JMessageClient.sendMessage(message);
        if (activity != null && activity.messageAdapter != null && message.getStatus() == MessageStatus.send_fail) {
            failedRow[0] = new ImMessageBean(activity, message, activity.getUserInfo());
            activity.messageAdapter.add(failedRow[0]);
            activity.messageAdapter.notifyDataSetChanged();
            activity.messageAdapter.scrollToBottom();
        }
    }

    /** Sends the quote cards that the screen was opened with, once each. */
    public static void sendPendingShareMessages(AbstractMessageListActivity activity, long uid, long groupId) {
        if (activity == null) {
            return;
        }
        JSONObject bidQuote = JSONUtils.newJSONObject(activity.bidQuoteMsgBody);
        activity.bidQuoteMsgBody = null;
        if (JSONUtils.isNotEmpty(bidQuote)) {
            sendCustomMessage(activity, uid, groupId, CustomMsgType.JMSGCustomMsgType_BidQuote, "[报价]", bidQuote);
        }
        JSONObject browseQuote = JSONUtils.newJSONObject(activity.browseQuoteMsgBody);
        activity.browseQuoteMsgBody = null;
        if (JSONUtils.isNotEmpty(browseQuote)) {
            sendCustomMessage(activity, uid, groupId, CustomMsgType.JMSGCustomMsgType_BrowseQuote, "[报价单]", browseQuote);
        }
    }

    /** Sends the user's name card. */
    public static void sendCard(AbstractMessageListActivity activity, User user, long uid, long groupId) {
        if (user == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid());
            body.put("name", StringUtils.getString(user.getUserName(), ""));
            body.put("tel", StringUtils.getString(user.getMobilePhone(), ""));
            body.put("avatar", StringUtils.getString(user.getAvatar(), ""));
            body.put("company", StringUtils.getString(user.getCompany(), ""));
            body.put("job", StringUtils.getString(user.getJob(), ""));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        sendCustomMessage(activity, uid, groupId, CustomMsgType.JMSGCustomMsgType_Card,
                "[名片]" + JSONUtils.getString(body, "name", ""), body);
    }

    public static void sendBidInterest(AbstractMessageListActivity activity, JSONObject body, long uid, long groupId) {
        if (JSONUtils.isNotEmpty(body)) {
            sendCustomMessage(activity, uid, groupId, CustomMsgType.JMSGCustomMsgType_BidInterest, "[报价意向]", body);
        }
    }

    public static void sendBrowseProduct(AbstractMessageListActivity activity, JSONObject body, long uid, long groupId) {
        if (JSONUtils.isNotEmpty(body)) {
            sendCustomMessage(activity, uid, groupId, CustomMsgType.JMSGCustomMsgType_BrowseProduct,
                    "[链接]" + JSONUtils.getString(body, "productName", ""), body);
        }
    }

    /** Sends the invitation card of a group (groupId, groupName, memberCount, groupAvatar). */
    public static void sendInviteGroupMember(AbstractMessageListActivity activity, JSONObject body, long uid, long groupId) {
        if (body != null) {
            sendCustomMessage(activity, uid, groupId, CustomMsgType.JMSGCustomMsgType_InviteGroupMemberContent,
                    "邀请你加入群聊" + JSONUtils.getString(body, "groupName", ""), body);
        }
    }

    private static void sendCustomMessage(AbstractMessageListActivity activity, long uid, long groupId,
            CustomMsgType type, String text, JSONObject body) {
        Message message = groupId > 0 ? JMessageClient.createGroupTextMessage(groupId, text)
                : buildSingleTextMessage(uid, activity != null ? activity.getAppKey() : null, text);
        message.getContent().setNumberExtra(CustomMsgHelper.KEY_TYPE, type.code);
        message.getContent().setStringExtra(CustomMsgHelper.KEY_BODY, body.toString());
        sendImMessage(activity, message);
    }

    // ---- the app and its events

    /** Called by the Application: its onEvent methods receive the chat events from then on. */
    public static void initJMessage(ApiServiceImpl service, ZhaoqipeiApp app) {
        JMessageClient.registerEventReceiver(app);
    }

    /** Each message changes the unread totals: the badges are recomputed. */
    public static void onMessageEvent(ZhaoqipeiApp app, MessageEvent event) {
        EventBus.getDefault().post(new PhotoController());
    }

    public static void onConversationRefreshEvent(ZhaoqipeiApp app, ConversationRefreshEvent event) {
        EventBus.getDefault().post(new PhotoController());
    }

    public static void onNotificationClickEvent(ZhaoqipeiApp app, NotificationClickEvent event) {
        Intent intent = new Intent(app, ChatListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /** A signed-out session leaves the chat service too. */
    public static void syncJPushAliasAndTags(Application application) {
        User user = ApiServiceImpl.getInstance(application).getCurrentUser();
        if ((user == null || !user.hasToken()) && JMessageClient.getMyInfo() != null) {
            JMessageClient.logout();
        }
    }

    /** Gives the signed-in chat user the app user's name, which peers see as its nickname. */
    public static void updateImProfile(Context context) {
        UserInfo myInfo = JMessageClient.getMyInfo();
        User user = ApiServiceImpl.getInstance(context).getCurrentUser();
        if (myInfo == null || user == null || !uidToImName(user.getUid()).equals(myInfo.getUserName())) {
            return;
        }
        String name = StringUtils.isNotEmpty(user.getUserName()) ? user.getUserName() : user.getMobilePhone();
        if (StringUtils.isNotEmpty(name) && !name.equals(myInfo.getNickname())) {
            myInfo.setNickname(name);
            JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, null);
        }
    }

    /**
     * Custom messages are text messages whose extras hold the type code (a number under
     * customMsgType) and a body (JSON text, or a number, under customMsgBody).
     */
    public static final class CustomMsgHelper {

        static final String KEY_TYPE = "customMsgType";
        static final String KEY_BODY = "customMsgBody";

        private CustomMsgHelper() {
        }

        /** The custom type code; JMSGCustomMsgType_None for plain messages. */
        public static int getCustomMsgType(MessageContent content) {
            Number type = content == null ? null : content.getNumberExtra(KEY_TYPE);
            return type == null ? CustomMsgType.JMSGCustomMsgType_None.code : type.intValue();
        }

        /** The JSON body; empty when there is none. */
        public static JSONObject getCustomMsgBody(MessageContent content) {
            JSONObject body = content == null ? null : JSONUtils.newJSONObject(content.getStringExtra(KEY_BODY));
            return body != null ? body : new JSONObject();
        }
    }
}
