/*
 * Holds in-memory message state for the current session: per-kind notice lists, per-conversation
 * and per-group unread counts, hot-group unread counts by list type, quote messages, a badge count
 * and the selected tab. Building a center also builds and starts a PushSocketClient, which reads
 * the current user back through getUser. clearCaches empties the notice lists for groups, friends,
 * system, orders, comments and likes and the four count maps, but leaves messageMap, the quote
 * messages, the push, offline, pending, service, activity and wallet lists, the counters and the
 * badge as they are.
 */
package com.teldefen.message;

import android.util.Log;
import android.util.SparseArray;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.entity.MsgBean;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.db.Variable;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageCenter {

    /**
     * Quote messages keyed by int id; countUnreadMessages and getBidMessages both read it and skip
     * null values.
     */
    final SparseArray<MsgBean> messagesById = new SparseArray<MsgBean>();

    /**
     * Emptied whenever setPurchaseCount lands on 0, and walked by markPushNotified.
     */
    final HashMap<Integer, MsgBean> messageMap = new HashMap<Integer, MsgBean>();

    int purchaseCount = 0; // 新采购信息数
    int followCount = 0;
    int favoriteCount = 0;
    int rejectCount = 0;

    List<MsgBean> groupApplyList = new ArrayList<MsgBean>(); // 群验证列表

    List<MsgBean> groupNoticeList = new ArrayList<MsgBean>(); // 群通知列表

    /**
     * Unread counts per conversation id; setUnreadCount stores negatives as 0 before
     * sumUnreadCounts adds them up.
     */
    Map<Long, Integer> unreadCounts = new HashMap<Long, Integer>();

    /**
     * Unlike unreadCounts, setMutedUnreadCount stores the value as given, negatives included, and
     * nothing here sums it.
     */
    Map<Long, Integer> mutedUnreadCounts = new HashMap<Long, Integer>();

    List<MsgBean> friendApplyList = new ArrayList<MsgBean>(); // 好友验证列表

    List<MsgBean> friendNoticeList = new ArrayList<MsgBean>(); // 好友关注通知列表
    List<MsgBean> systemNoticeList = new ArrayList<MsgBean>(); // 系统通知列表
    List<MsgBean> orderNoticeList = new ArrayList<MsgBean>(); // 订单通知列表
    List<MsgBean> commentNoticeList = new ArrayList<MsgBean>(); // 评论通知列表
    List<MsgBean> likeNoticeList = new ArrayList<MsgBean>(); // 点赞通知列表
    List<MsgBean> serviceNoticeList = new ArrayList<MsgBean>(); // 服务店铺通知列表
    List<MsgBean> activityNoticeList = new ArrayList<MsgBean>(); // 活动通知列表
    List<MsgBean> walletNoticeList = new ArrayList<MsgBean>(); // 钱包通知列表

    /**
     * Per-group unread counts, floored at 0 by setGroupUnreadCount and totalled by
     * sumGroupUnreadCounts.
     */
    Map<Long, Integer> groupUnreadCounts = new HashMap<Long, Integer>();

    /**
     * 热门群未读数，按热门群列表类型
     */
    Map<Integer, Integer> hotGroupUnreadCounts = new HashMap<Integer, Integer>();

    List<MsgBean> pushQueue = new ArrayList<MsgBean>();

    /**
     * 保存离线消息
     */
    List<MsgBean> offlineMessages = new ArrayList<MsgBean>();

    /**
     * 保存消息队列
     */
    List<MsgBean> pendingMessages = new ArrayList<MsgBean>();

    private final PushSocketClient pushClient;
    /**
     * One registry per center; listeners are added and removed through getListenerRegistry.
     */
    private final MessageListenerRegistry listenerRegistry = new MessageListenerRegistry();


    public MessageListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    private int selectedTab = 0; // 当前选中的页

    /**
     * Kept at 0 or above by setBadgeCount, reduceBadgeCount and getBadgeCount.
     */
    int badgeCount = 0;

    long lastUpdateTime = 0; // 用于标记最后一次更新数据的时间

    /**
     * The push thread starts here, so creating a center begins a connection attempt; its run ends
     * at once when the user has no token.
     */
    public MessageCenter() {
        this.pushClient = new PushSocketClient(this);
        this.pushClient.start();
    }


    public PushSocketClient getPushClient() {
        return pushClient;
    }

    public User getUser() {
        // Read on every call rather than stored, so the push thread sees logins and logouts made
        // after it started.
        return ApiServiceImpl.peekInstance().getCurrentUser();
    }

    public final HashMap<Integer, MsgBean> getMessageMap() {
        return messageMap;
    }

    /**
     * Sums unreadCount over every non-null quote message; e.g. messages with 2, 0 and 5 unread
     * give 7.
     */
    public final int countUnreadMessages() {
        final int size = this.messagesById.size();
        int read = 0;
        for (int i = 0; i < size; i++) {
            MsgBean message = this.messagesById.valueAt(i);
            if (message != null) {
                read += message.unreadCount;
            }

        }
        return read;
    }

    public Map<Long, Integer> getUnreadCounts() {
        return unreadCounts;
    }

    public void setUnreadCount(Long conversationId, int count) {
        // Negative counts are stored as 0, so a conversation never lowers the total through this
        // setter.
        unreadCounts.put(conversationId, count > 0 ? count : 0);
    }

    public Map<Long, Integer> getMutedUnreadCounts() {
        return mutedUnreadCounts;
    }

    public void setMutedUnreadCount(Long conversationId, int count) {
        mutedUnreadCounts.put(conversationId, count);
    }

    public int sumUnreadCounts() {
        int count = 0;
        for (Long conversationId : unreadCounts.keySet()) {
            // Each value is unboxed as it is added; e.g. {1:3, 2:0, 5:4} sums to 7.
            count += unreadCounts.get(conversationId);
        }
        return count;
    }

    public int getPurchaseCount() {
        return this.purchaseCount;
    }

    public final void setPurchaseCount(int count) {
        Log.i("WDK", "setPurchaseCount-" + count);
        // Negative counts become 0; a resulting 0 also empties messageMap, so its entries are
        // dropped together with the count.
        this.purchaseCount = count < 0 ? 0 : count;

        if (this.purchaseCount == 0) {
            this.messageMap.clear();
        }
    }

    public final void setFollowCount(int count) {
        // Negative counts are stored as 0.
        this.followCount = count < 0 ? 0 : count;
    }

    public final void setFavoriteCount(int count) {
        // Negative counts are stored as 0.
        this.favoriteCount = count < 0 ? 0 : count;
    }

    public List<MsgBean> getGroupApplyList() {
        return groupApplyList;
    }

    /**
     * Passing null empties the list; a message equal to one already present is ignored, so the
     * list holds no duplicates by equals and keeps insertion order. Every other add*Message method
     * here follows the same rule on its own list.
     */
    public void addGroupApplyMessage(MsgBean message) {
        if (message == null) {
            groupApplyList.clear();
        } else if (!groupApplyList.contains(message)) {
            groupApplyList.add(message);
        }
    }

    public List<MsgBean> getGroupNoticeList() {
        return groupNoticeList;
    }

    public void addGroupNoticeMessage(MsgBean message) {
        if (message == null) {
            groupNoticeList.clear();
        } else if (!groupNoticeList.contains(message)) {
            groupNoticeList.add(message);
        }
    }

    public List<MsgBean> getFriendApplyList() {
        return friendApplyList;
    }

    public void addFriendApplyMessage(MsgBean message) {
        if (message == null) {
            friendApplyList.clear();
        } else if (!friendApplyList.contains(message)) {
            friendApplyList.add(message);
        }
    }

    public List<MsgBean> getOfflineMessages() {
        return offlineMessages;
    }

    public void addOfflineMessage(MsgBean message) {
        // Same null-clears, skip-duplicates rule, here for offline messages; clearCaches does not
        // empty this list.
        if (message == null) {
            offlineMessages.clear();
        } else if (!offlineMessages.contains(message)) {
            offlineMessages.add(message);
        }
    }


    public List<MsgBean> getPendingMessages() {
        return pendingMessages;
    }

    public void addPendingMessage(MsgBean message) {
        // Same rule for the pending queue, which clearCaches also leaves in place.
        if (message == null) {
            pendingMessages.clear();
        } else if (!pendingMessages.contains(message)) {
            pendingMessages.add(message);
        }
    }


    public List<MsgBean> getFriendNoticeList() {
        return friendNoticeList;
    }

    public void addFriendNoticeMessage(MsgBean message) {
        if (message == null) {
            friendNoticeList.clear();
        } else if (!friendNoticeList.contains(message)) {
            friendNoticeList.add(message);
        }
    }

    public List<MsgBean> getSystemNoticeList() {
        return systemNoticeList;
    }

    public void addSystemNoticeMessage(MsgBean message) {
        if (message == null) {
            systemNoticeList.clear();
        } else if (!systemNoticeList.contains(message)) {
            systemNoticeList.add(message);
        }
    }

    public List<MsgBean> getOrderNoticeList() {
        return orderNoticeList;
    }

    public void addOrderNoticeMessage(MsgBean message) {
        if (message == null) {
            orderNoticeList.clear();
        } else if (!orderNoticeList.contains(message)) {
            orderNoticeList.add(message);
        }
    }

    public List<MsgBean> getCommentNoticeList() {
        return commentNoticeList;
    }

    public void addCommentNoticeMessage(MsgBean message) {
        if (message == null) {
            commentNoticeList.clear();
        } else if (!commentNoticeList.contains(message)) {
            commentNoticeList.add(message);
        }
    }

    public List<MsgBean> getLikeNoticeList() {
        return likeNoticeList;
    }

    public void addLikeNoticeMessage(MsgBean message) {
        if (message == null) {
            likeNoticeList.clear();
        } else if (!likeNoticeList.contains(message)) {
            likeNoticeList.add(message);
        }
    }

    public List<MsgBean> getServiceNoticeList() {
        return serviceNoticeList;
    }

    public void addServiceNoticeMessage(MsgBean message) {
        if (message == null) {
            serviceNoticeList.clear();
        } else if (!serviceNoticeList.contains(message)) {
            serviceNoticeList.add(message);
        }
    }

    public List<MsgBean> getActivityNoticeList() {
        return activityNoticeList;
    }

    public void addActivityNoticeMessage(MsgBean message) {
        if (message == null) {
            activityNoticeList.clear();
        } else if (!activityNoticeList.contains(message)) {
            activityNoticeList.add(message);
        }
    }

    public List<MsgBean> getWalletNoticeList() {
        return walletNoticeList;
    }

    public void addWalletNoticeMessage(MsgBean message) {
        if (message == null) {
            walletNoticeList.clear();
        } else if (!walletNoticeList.contains(message)) {
            walletNoticeList.add(message);
        }
    }

    /**
     * Totals the per-group counts; e.g. groups {10:2, 11:3} give 5.
     */
    public int sumGroupUnreadCounts() {
        int count = 0;
        for (Long groupId : groupUnreadCounts.keySet()) {
            count += groupUnreadCounts.get(groupId);
        }
        return count;
    }

    public Map<Long, Integer> getGroupUnreadCounts() {
        return groupUnreadCounts;
    }

    public void setGroupUnreadCount(long groupId, int count) {
        groupUnreadCounts.put(groupId, count > 0 ? count : 0);
    }

    /**
     * A list type with no entry reads as 0.
     */
    public int getUnreadCountByType(int listType) {
        return getUnreadCount(listType, 0);
    }

    /**
     * The hot-group list's unread count, or defaultCount when that list has none recorded.
     */
    public int getUnreadCount(int listType, int defaultCount) {
        // The null check runs before unboxing, so a missing type yields defaultCount rather than
        // throwing.
        Integer count = hotGroupUnreadCounts.get(listType);
        return count == null ? defaultCount : count;
    }

    /**
     * Sums the counts of every list type; after setUnreadCount(n) with n > 0 this is n, since the
     * whole total sits under type 0.
     */
    public int getHotGroupsUnreadCount() {
        int count = 0;
        for (Integer n : hotGroupUnreadCounts.values()) {
            count += n;
        }
        return count;
    }

    public int getUnreadCount() {
        return getHotGroupsUnreadCount();
    }

    /**
     * Sets the hot groups' unread total; 0 marks every hot-group list read.
     */
    public void setUnreadCount(int count) {
        // Clearing first drops every per-type entry; a positive total is then stored under type 0
        // alone, so getUnreadCountByType(0) returns it and every other type returns 0.
        hotGroupUnreadCounts.clear();
        if (count > 0) {
            hotGroupUnreadCounts.put(0, count);
        }
    }

    /**
     * The quote messages whose unread counts countUnreadMessages totals.
     */
    public List<MsgBean> getBidMessages() {
        // Builds a new list on each call, holding the non-null values in ascending key order, so
        // changes to it leave messagesById as it was.
        List<MsgBean> messages = new ArrayList<MsgBean>();
        for (int i = 0; i < messagesById.size(); i++) {
            if (messagesById.valueAt(i) != null) {
                messages.add(messagesById.valueAt(i));
            }
        }
        return messages;
    }

    /**
     * Something of this kind changed (1: a group application was handled): the badges are counted
     * again by whoever shows them.
     */
    public void refresh(int type) {
        // Posts a fresh PhotoController to the default EventBus, which hands it to subscribers
        // registered for that event class.
        EventBus.getDefault().post(new PhotoController());
    }

    public List<MsgBean> getPushQueue() {
        return pushQueue;
    }

    public void addPushMessage(MsgBean message) {
        if (message == null) {
            pushQueue.clear();
        } else if (!pushQueue.contains(message)) {
            pushQueue.add(message);
        }
    }

    public final void clearCaches() {
        groupApplyList.clear();
        groupNoticeList.clear();
        friendApplyList.clear();
        friendNoticeList.clear();
        systemNoticeList.clear();
        orderNoticeList.clear();
        commentNoticeList.clear();
        likeNoticeList.clear();
        groupUnreadCounts.clear();
        unreadCounts.clear();
        mutedUnreadCounts.clear();
        hotGroupUnreadCounts.clear();
    }

    public final void markPushNotified() {
        // Sets mIsPushNotified on every non-null entry of messageMap; flags already set stay true.
        for (final MsgBean message : messageMap.values()) {
            if (message != null) {
                if (!message.mIsPushNotified) {
                    message.mIsPushNotified = true;
                }
            }
        }
    }

    /**
     * Returns the tab that was selected before the change.
     */
    public int setSelectedTab(int value) {
        final int prev = this.selectedTab;
        this.selectedTab = value;
        return prev;
    }

    /**
     * Stores value and returns the previous tab, the same as setSelectedTab.
     */
    public int replaceSelectedTab(int value, int selectedtab) {
        final int prev = this.selectedTab;
        this.selectedTab = value;
        return prev;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public int peekSelectedTab(int selectedtab) {
        return selectedTab;
    }

    public void setBadgeCount(int count) {
        this.badgeCount = count;
        if (this.badgeCount < 0) {
            this.badgeCount = 0;
        }
    }

    public void reduceBadgeCount(int count) {
        // Subtracts, then floors at 0; e.g. a badge of 3 reduced by 5 becomes 0, not -2.
        this.badgeCount -= count;
        if (this.badgeCount < 0) {
            this.badgeCount = 0;
        }
    }

    public int getBadgeCount() {
        // Floors again because the package-visible field can be assigned without going through the
        // setters.
        if (this.badgeCount < 0) {
            this.badgeCount = 0;
        }
        return this.badgeCount;
    }

    public final void setLastUpdateTime(long updateTime) {
        this.lastUpdateTime = updateTime;
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public final void saveLatestApplyUpdateTime(long userId) {
        // Writes lastUpdateTime as a string under a key ending in the user id, so each user keeps
        // a separate value; setLastUpdateTime must run first or the stored value is 0.
        Variable.setValue("mLatestApplyGroupCountMessageUpdateDT_" + userId, String.valueOf(lastUpdateTime));
    }
}
