/*
 * Controls the contact-exchange action bar shown above the input in single chats, plus the
 * reminder tip that ChatInputController hides or shows. updateActions sets the bar's visibility
 * from friend, mutual-friend and follow status and from the running app variant. When no friend
 * details are cached, it requests them, stores friendInfo and isFriend, and posts a runnable that
 * calls updateActions again. That second pass finds friendInfo set and does not request again.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 聊天信息交换按钮
 */
public final class ContactExchangeController {
    private AbstractMessageListActivity activity;
    private long userId;
    private long groupId;
    /**
     * Partner details cached from the request made by updateActions; while null, each
     * updateActions call issues a new request.
     */
    private ChatUser friendInfo = null;
    /**
     * Friend status taken from the same response, used as the last fallback for the mutual-friend
     * check.
     */
    private boolean isFriend = false;

    /** 好友名片交换控制条 */
    @ViewInject(R.id.action_layout)
    public View actionLayout;
    @ViewInject(parentId = R.id.action_layout, value = R.id.card_exchange)
    public View cardExchangeView;
    @ViewInject(parentId = R.id.action_layout, value = R.id.text_card_exchange)
    public TextView cardExchangeText;
    @ViewInject(parentId = R.id.action_layout, value = R.id.phone_exchange)
    public View phoneExchangeView;
    @ViewInject(parentId = R.id.action_layout, value = R.id.wechat_exchange)
    public View wechatExchangeView;
    /** The reminder above the input not to trade outside the platform; hidden while input is barred. */
    @ViewInject(R.id.text_banned_tip)
    public View bannedTipView;

    public ContactExchangeController(AbstractMessageListActivity context, long userId, long groupId) {
        this.activity = context;
        this.userId = userId;
        this.groupId = groupId;
        ViewUtils.inject(this, activity);

        // The Ddzhaobu app restyles the card-exchange button.
        if (ImHelper.isDdzhaobuApp()) {
            cardExchangeView.setBackgroundColor(Color.WHITE);
            cardExchangeText.setTextColor(activity.getResources().getColor(R.color.orange));
        }
    }

    /** The reminder shows in single chats only. */
    public void refreshTip() {
        if (bannedTipView != null) {
            bannedTipView.setVisibility(groupId > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void updateActions() {
        // The bar starts hidden, so the early returns below leave it hidden.
        actionLayout.setVisibility(View.GONE);
        // The Teldefen app never shows the bar.
        if (ImHelper.isTeldefenApp()) {
            actionLayout.setVisibility(View.GONE);
            return;
        }
        if (groupId > 0) {
            // 群聊不显示
            return;
        }

        // Friends never see the bar, but the rest still runs to set the sub-buttons.
        actionLayout.setVisibility(ChatUtils.isFriend(userId) ? View.GONE : View.VISIBLE);
        // Mutual status tries the id check first, then the cached details, then isFriend. For
        // example, an id check of false, cached details not mutual and isFriend true give mutual.
        boolean isMutualFriend = ChatUtils.isMutualFriend(userId);
        if (!isMutualFriend && friendInfo != null) {
            isMutualFriend = ChatUtils.isUserMutualFriend(friendInfo);
            if (!isMutualFriend) {
                isMutualFriend = isFriend;
            }
        }

        // Non-mutual users see only the card exchange; mutual friends see phone and WeChat
        // exchange instead, which the app checks below may still hide.
        cardExchangeView.setVisibility(isMutualFriend ? View.GONE : View.VISIBLE);
        phoneExchangeView.setVisibility(isMutualFriend ? View.VISIBLE : View.GONE);
        wechatExchangeView.setVisibility(isMutualFriend ? View.VISIBLE : View.GONE);

        if (ImHelper.isDdzhaobuApp()) {
            phoneExchangeView.setVisibility(View.GONE);
            wechatExchangeView.setVisibility(View.GONE);
        }

        if (ImHelper.isBizSocialnetApp()) {
            wechatExchangeView.setVisibility(View.GONE);
        }

        if (!isMutualFriend) {
            // An existing follow shows a disabled "request sent" label with no icon; otherwise the
            // add-contact label gets its icon and is enabled.
            if (ChatUtils.isFollowed(userId)) {
                cardExchangeText.setText(R.string.text_already_sent_add_to_contact_request);
                cardExchangeText.setCompoundDrawables(null, null, null, null);
                cardExchangeText.setEnabled(false);
            } else {
                cardExchangeText.setText(R.string.text_add_to_contact);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.chat_head_add_friend_icon);
                // The bounds must be set, because setCompoundDrawables draws a drawable only
                // within its own bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                cardExchangeText.setCompoundDrawables(drawable, null, null, null);
                cardExchangeText.setEnabled(true);
            }
        }
        if (friendInfo != null) {
            cardExchangeView.setVisibility(isMutualFriend ? View.GONE : View.VISIBLE);
        } else {
            friendInfo = null;
            ChatUtils.requestUserInfo(userId, new ProxyCallback() {
                final Runnable refreshRunnable = new Runnable() {

                    // updateActions runs again only if details were parsed; this stops a failed
                    // parse from starting a new request in a loop.
                    @Override
                    public void run() {
                        if (friendInfo != null) {
                            updateActions();
                        }
                    }
                };

                @Override
                public void onFinish(Object object, RequestCallback.ResponseData responseData) {
                    handleResponse((JSONObject) object, responseData);
                }

                @Override
                public void onError(Exception err) {
                    // 查询失败
                    friendInfo = null;
                }

                public void handleResponse(JSONObject jsonObject, RequestCallback.ResponseData responseData) {
                    // 请求的详情
                    if (ImHelper.isBizSocialnetApp()) {
                        JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        JSONObject userDetailJson = JSONUtils.getJSONObject(resultJson, "Profile", JSONUtils.EMPTY_JSONOBJECT);
                        if (JSONUtils.isNotEmpty(userDetailJson)) {
                            friendInfo = ChatUtils.toUserBean(userDetailJson);
                        }
                        isFriend = JSONUtils.getBoolean(resultJson, "isFriend", false);
                    } else if (ImHelper.isDdzhaobuApp()) {
                        JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "data", JSONUtils.EMPTY_JSONOBJECT);
                        if (JSONUtils.isNotEmpty(resultJson)) {
                            friendInfo = ChatUtils.toUserBean(resultJson);
                        }
                        isFriend = ChatUtils.isUserMutualFriend(friendInfo);
                    } else if (ImHelper.isTeldefenApp()) {
                        JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "data", JSONUtils.EMPTY_JSONOBJECT);
                        if (JSONUtils.isNotEmpty(resultJson)) {
                            friendInfo = ChatUtils.toUserBean(resultJson);
                        }
                        isFriend = ChatUtils.isUserMutualFriend(friendInfo);
                    }
                    // 启动刷新
                    activity.mainHandler.post(refreshRunnable);
                }
            });
        }
    }
}
