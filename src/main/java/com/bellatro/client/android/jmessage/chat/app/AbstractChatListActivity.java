package com.bellatro.client.android.jmessage.chat.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.jmessage.chat.adapter.ChatListAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;
import com.bellatro.client.android.jmessage.chat.app.group.ApplyUserListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsTabActivity;
import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;
import com.bellatro.client.android.jmessage.chat.event.ImGroupEvent;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class AbstractChatListActivity extends AbstractListActivity {

    protected ChatListAdapter chatAdapter;

    private boolean needRefresh;
    private View loadingView;
    private ArrayList<ImChatBean> chatBeans;

    /***
     * 被读过的单个用户
     */
    private ArrayList<Long> readUids = new ArrayList<Long>();
    /***
     * 被读过的群Id
     */
    private ArrayList<Long> readGroupIds = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.jmessage_chat_chat_listview);
        super.onCreate(savedInstanceState);

        loadingView = findViewById(R.id.loading_layout);

        // 设置adapter
        chatAdapter = new ChatListAdapter(this, getListView());
        chatAdapter.avatarClickListener = getPhotoHelper().secondPlaceholderClickListener;

        // Runs after the adapter exists and before it is attached, so subclasses can prepare their
        // special entries.
        setupExtras();

        setAdapter(chatAdapter);
        getListView().setOnItemClickListener(itemClickListener);
        getListView().setOnItemLongClickListener(itemLongClickListener);
        // Registered here and unregistered in onDestroy, so events stop arriving once the activity
        // is gone.
        JMessageClient.registerEventReceiver(this);

        checkGroupsThenLoad();
        if (getDialogHelper().titleView != null) {
            getDialogHelper().titleView.setText(R.string.jmessage_chat_text_message);
            getDialogHelper().showBackButton();
            getDialogHelper().leftLayout.setVisibility(View.INVISIBLE);
        }

        getUserService().fetchData((RequestCallback) null);
        if (JMessageClient.getMyInfo() == null) {
        }

        showLoading(needRefresh);

        loadData(true);
    }

    /**
     * 初始化extras,如果消息列表需要展示一些特殊消息，比如系统消息，则需要子类重写这个方法
     */
    protected void setupExtras() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A refresh on resume is skipped while a load is still running.
        if (!isLoading()) {
            refreshDelayed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JMessageClient.unRegisterEventReceiver(this);

        // Message centre state is saved under the current user's uid when the activity is
        // destroyed.
        getMessageCentre().saveLatestApplyUpdateTime(getUserInfo().getUid());
    }

    public void checkGroupsThenLoad() {
        // Loading is shown only when loadImGroups returns true. When its callback completes, the
        // list is reloaded.
        if (ImHelper.loadImGroups(AbstractChatListActivity.this,
                new ProxyCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        refreshDelayed();
                    }
                })) {
            showLoading(true);
        }
    }

    /**
     * 子类重写这个函数，决定单击某个item时，做什么事情
     *
     * @param id
     */
    protected void onSpecialItemClick(int id, ImChatBean aItem) {
    };

    protected void onChatListLoaded(ArrayList<ImChatBean> beans) {
    };

    @Override
    public void loadData(final boolean needRefresh) {
        Log.i("MessageChatList", "聊天对话消息, loadData...");
        this.needRefresh = needRefresh;

        loadExecutor.execute(new Runnable() {
            long startTime;

            @Override
            public void run() {
                Log.i("MessageChatList", "聊天对话消息, 开始加载...");
                startTime = System.currentTimeMillis();

                // View work is posted to the main thread because this code runs on the load
                // executor.
                mainHandler.post(updateLoadingRunnable);

                chatBeans = ImChatBean.loadConversationBeans(AbstractChatListActivity.this, getUserInfo());
                Log.i("MessageChatList", "聊天对话消息, 本地消息加载完成 " + chatBeans.size()
                        + "条，" + (System.currentTimeMillis() - startTime) + "ms");

                startTime = System.currentTimeMillis();

                // 热门群
                ImChatBean bean = new ImChatBean();
                bean.mIsSpecialChat = true;
                bean.mSpecialId = -2;
                bean.mTitleName = getString(R.string.jmessage_chat_text_look_hot_groups);
                bean.mUnReadNumber = getMessageCentre().getHotGroupsUnreadCount();
                bean.mLastMsgContent = "";
                // Long.MAX_VALUE is 9223372036854775807, so this is MAX minus 99. That falls
                // inside the pinned band checked below (at least MAX minus 10000, i.e.
                // 9223372036854765807), so the hot groups entry counts as a pinned special entry.
                bean.mLastMsgTime = 9223372036854775708L;
                bean.mLastMsgShowTime = "";

                // The hot groups entry exists only in these two app variants.
                if (ImHelper.isBizSocialnetApp() ||
                        ImHelper.isDdzhaobuApp()) {
                    chatBeans.add(bean);
                }
                // 群申请管理
                if (getMessageCentre().getGroupApplyList().size() > 0
                        || getMessageCentre().getLastUpdateTime() > 0) {
                    ImChatBean aNotiyBean = new ImChatBean();
                    aNotiyBean.mIsSpecialChat = true;
                    aNotiyBean.mSpecialId = -3;
                    aNotiyBean.mTitleName = getString(R.string.jmessage_chat_text_group_apply_manage);
                    aNotiyBean.mUnReadNumber = getMessageCentre()
                            .getGroupApplyList().size();
                    aNotiyBean.mLastMsgContent = getString(
                            R.string.jmessage_chat_text_n_group_apply_undo,
                            getMessageCentre().getGroupApplyList().size());
                    aNotiyBean.mLastMsgTime = getMessageCentre()
                            .getLastUpdateTime();
                    aNotiyBean.mLastMsgShowTime = DateUtils
                            .formatRelativeTime(aNotiyBean.mLastMsgTime);
                    chatBeans.add(aNotiyBean);

                }
                // The subclass hook runs before sorting, so any entries it adds are sorted
                // together with the conversations.
                onChatListLoaded(chatBeans);
                Log.i("MessageChatList", "聊天对话消息, 自定义消息加载完成 " + chatBeans.size()
                        + "条，" + (System.currentTimeMillis() - startTime) + "ms");

                startTime = System.currentTimeMillis();
                Collections.sort(chatBeans, ChatListAdapter.timeComparator);
                Log.i("MessageChatList", "聊天对话消息, 排序完成 " + chatBeans.size()
                        + "条，" + (System.currentTimeMillis() - startTime) + "ms");

                // 人脉通的版本，我发起的群（包括我创建的群），群消息的展示优先于普通的聊天消息展示
                startTime = System.currentTimeMillis();
                // In this variant, groups the current user owns are moved ahead of ordinary chats.
                if (ImHelper.isBizSocialnetApp()) {
                    long minTime = Long.MAX_VALUE;
                    int minIdx = 0;

                    ArrayList<ImChatBean> mylaunchedBeans = new ArrayList<ImChatBean>();
                    for (int i = 0; i < chatBeans.size(); i++) {
                        ImChatBean aBean = chatBeans.get(i);
                        // An owner uid of 0 is excluded, so groups with no known owner never match
                        // a user whose uid is 0.
                        if (aBean.mIsGroupChat
                                && aBean.mGroupOwnerUid != 0
                                && aBean.mGroupOwnerUid == getUserInfo()
                                .getUid()) {
                            mylaunchedBeans.add(aBean);
                        }
                        // Special entries whose time lies in the pinned band (at least MAX minus
                        // 10000) mark the insertion point. minIdx ends one past the pinned entry
                        // with the smallest such time. If none qualifies, minIdx stays 0 and my
                        // groups go to the very front.
                        if (aBean.mIsSpecialChat
                                && aBean.mLastMsgTime >= 9223372036854765807L
                                && minTime > aBean.mLastMsgTime) {
                            minTime = aBean.mLastMsgTime;
                            // 插入到置顶的特殊消息之后
                            minIdx = i + 1;
                        }
                    }
                    chatBeans.removeAll(mylaunchedBeans);
                    // minIdx was taken before removeAll shrank the list, so it is clamped to stay
                    // in range. Example: size 6, minIdx 6, two own groups removed leaves size 4,
                    // so the insert goes at index 4.
                    chatBeans.addAll(Math.min(minIdx, chatBeans.size()), mylaunchedBeans);
                    Log.i("MessageChatList", "聊天对话消息, 人脉通版本处理，我自主创建的群，群消息的展示优先于普通的聊天消息展示，完成 " + mylaunchedBeans.size()
                            + "条，" + (System.currentTimeMillis() - startTime) + "ms");
                }

                // The finished list is handed to the main thread, which fills the adapter and
                // hides the loading view.
                mainHandler.post(refreshRunnable);
                Log.i("MessageChatList", "聊天对话消息, 发送主线程，显示对话列表。");
                startTime = System.currentTimeMillis();
            }

        });
    }

    /**
     * A single thread means loads run one at a time, in the order requested, and never overlap
     * each other.
     */
    private final Executor loadExecutor = Executors.newSingleThreadExecutor();
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            // Conversations opened since the last refresh keep an unread count of zero here. This
            // holds even if the freshly loaded local data still reports them unread.
            chatAdapter.clearItems();
            if (chatBeans != null) {
                for (ImChatBean aBean : chatBeans) {
                    if (aBean.mIsSpecialChat) {
                        // 特殊会话不处理
                    } else {
                        if (aBean.mIsGroupChat) {
                            for (Long aGid : readGroupIds) {
                                if (aBean.mGroupId == aGid) {
                                    aBean.mUnReadNumber = 0;
                                }
                            }
                        } else {
                            for (Long aUid : readUids) {
                                if (aBean.mUid == aUid) {
                                    aBean.mUnReadNumber = 0;
                                }
                            }
                        }
                    }
                }

                if (!chatBeans.isEmpty()) {
                    chatAdapter.addAll(chatBeans);
                }
                // The list is emptied after it is handed over. The next load assigns a fresh list
                // to chatBeans.
                chatBeans.clear();
            }
            chatAdapter.notifyDataSetChanged();
            onLoadSuccess(needRefresh, true);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingVisible = false;
            }
        }
    };
    /**
     * Starts true and becomes false once a finished load hides the loading view.
     */
    public boolean loadingVisible = true;

    private final Runnable updateLoadingRunnable = new Runnable() {
        // Only the first load decides whether the loading view shows. Later loads only call
        // showLoading.
        private boolean first = true;

        @Override
        public void run() {
            if (loadingView != null && first) {
                // The loading view is shown only when a refresh was asked for and the adapter has
                // nothing to display yet.
                loadingView
                        .setVisibility(needRefresh && chatAdapter != null
                                && chatAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                loadingVisible = loadingView.getVisibility() == View.VISIBLE;
            }
            first = false;
            showLoading(needRefresh);
        }
    };

    @Override
    public void refresh() {
        // The read lists are cleared only when no load is running, so a load already in flight
        // still zeroes the items the user opened.
        if (!isLoading()) {
            readUids.clear();
            readGroupIds.clear();
        }
        super.refresh();
    }

    @Override
    protected boolean shouldShowLoadingToast() {
        return false;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected View createEmptyView() {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        int padding = DisplayUtil.dip2px(40, getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.sx_tip);
        return imageView;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.jmessage_chat_text_no_chat_list);
    }

    @Override
    protected boolean shouldResetSelection() {
        return false;
    }

    /**
     * Walks up at most three parent levels and returns the highest one found, or this activity if
     * it has no parent.
     */
    @Override
    public Activity getActivity() {
        Activity activity = this;
        if (getParent() != null) {
            activity = getParent();
        }
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    public void onEventMainThread(ImGroupEvent aEvent) {
        if (aEvent != null
                && aEvent.group != null
                && chatAdapter != null) {
            for (ImChatBean aChatBean : chatAdapter.getItems()) {
                // A refresh is needed only if the changed group is currently listed.
                if (aChatBean.mGroupId == aEvent.group.mGroupId) {
                    refresh();
                }
            }
        }
    }

    /***
     * IM newly message event
     ***/
    public void onEventMainThread(final MessageEvent event) {
        if (event != null) {
            refresh();
        }
    }

    /***
     * ! 会话刷新了，
     ***/
    public void onEventMainThread(final ConversationRefreshEvent event) {
        if (event != null) {
            refresh();
        }
    }

    /***
     * ! 会话列表需要刷新，
     ***/
    public void onEventMainThread(PhotoController b_) {
        if (b_ != null) {
            refresh();
        }
    }

    /***
     * ! 一个群组被删除
     ***/
    public void onEventMainThread(GroupDeletedEvent e1) {
        if (e1 != null) {
            // Group ids 0 and -1 are ignored and never trigger a refresh.
            if (e1.groupId != 0
                    && e1.groupId != -1) {
                if (chatAdapter != null && !chatAdapter.isEmpty()) {
                    for (ImChatBean aBean : chatAdapter.getItems()) {
                        if (e1.groupId == aBean.mGroupId) {
                            refresh();
                            break;
                        }
                    }
                }
            }
        }
    }

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        Dialog dialog;
        ImChatBean chatBean;

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            chatBean = (ImChatBean) adapterView.getItemAtPosition(i);
            if (chatBean == null) {
                return false;
            }
            // Special entries cannot be deleted, so a long click on them is not consumed.
            if (chatBean.mIsSpecialChat) {
                return false;
            } else {
                showDeleteDialog();
                dialog.setTitle(chatBean.mTitleName);
                dialog.show();
                return true;
            }

        }

        void showDeleteDialog() {
            // The dialog is built once and reused. The click handler reads the chatBean field,
            // which each long click overwrites, so it always acts on the item pressed last.
            if (dialog == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AbstractChatListActivity.this);
                String[] items = new String[] {
                        getString(R.string.text_delete),
                        getString(R.string.text_cancel)
                };

                dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // 特殊会话不删除
                                if (!chatBean.mIsSpecialChat) {
                                    if (chatBean.mIsGroupChat) {
                                        JMessageClient.deleteGroupConversation(chatBean.mGroupId);
                                    } else {
                                        JMessageClient.deleteSingleConversation(ImHelper
                                                .uidToImName(chatBean.mUid),
                                                chatBean.mJMsgAppKey);
                                    }
                                }
                                // This event is handled by onEventMainThread(PhotoController) in
                                // this activity, which refreshes the list. It is posted even when
                                // nothing was deleted.
                                EventBus.getDefault().post(new PhotoController());
                                break;

                            case 1:
                                break;

                            default:
                                break;
                        }
                    }
                });

                dialog = dialogBuilder.create();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ImChatBean item = (ImChatBean) arg0.getItemAtPosition(arg2);
            if (item == null) {
                return;
            }

            if (item.mIsSpecialChat) {
                // -2 is the hot groups entry and -3 is group apply management, both built in
                // loadData. Any other id is left to subclasses.
                switch (item.mSpecialId) {
                    case -2:
                        Intent intent = new Intent(AbstractChatListActivity.this,
                                ImHelper.isBizSocialnetApp() ? HotGroupsTabActivity.class
                                        : HotGroupsListActivity.class);
                        startActivity(intent);
                        getUserService().requestData("", "查看热门群聊的点击次数与人数", (Object) null);
                        break;

                    case -3:
                        startActivity(new Intent(AbstractChatListActivity.this, ApplyUserListActivity.class));
                        break;

                    default:
                        onSpecialItemClick(item.mSpecialId, item);
                        break;
                }

            } else {
                if (item.mIsGroupChat) {
                    arg1.setTag(R.id.tag_group_id, item.mGroupId);
                    ImHelper.openGroupById(item.mGroupId, null, getUserInfo().getUid(),
                            AbstractChatListActivity.this);
                    // The unread count is zeroed at once and the id is remembered. A reload that
                    // happens before the next refresh then keeps it at zero.
                    item.mUnReadNumber = 0;
                    ImHelper.clearUnreadConversations(getActivity(), 0, item.mGroupId, null);
                    getListView().invalidateViews();
                    readGroupIds.add(item.mGroupId);

                } else {
                    Intent intent = new Intent(AbstractChatListActivity.this,
                            MessageListActivity.class);
                    intent.putExtra("extra_longUid", item.mUid);
                    intent.putExtra("extra_stringUName", item.mTitleName);
                    intent.putExtra("extra_stringAppKeyForSingleConversation",
                            item.mJMsgAppKey);
                    startActivity(intent);

                    item.mUnReadNumber = 0;
                    ImHelper.clearUnreadConversations(getActivity(), item.mUid, 0,
                            item.mJMsgAppKey);
                    // Note: Refreshing page.
                    getListView().invalidateViews();
                    readUids.add(item.mUid);

                }
            }
            // In this variant the activity is closed after any item click.
            if (ImHelper.isBizSocialnetApp()) {
                ChatUtils.Bridge.closeActivity(AbstractChatListActivity.this);
            }
        }
    };

    @Override
    protected int getTransitionMode() {
        return 2;
    }

}
