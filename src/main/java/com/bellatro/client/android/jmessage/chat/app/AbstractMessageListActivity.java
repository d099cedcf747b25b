/*
 * Shows and drives one chat conversation, either with a single user or with a group, on top of
 * JMessageClient. onCreate reads the intent extras and picks group mode when the group id is
 * positive. It then builds the input, permission and group controllers and the adapter, registers
 * for SDK events, sets the title and prepares the bottom product panel. loadData queues a Runnable
 * on a single-thread executor; the Runnable reads up to 20 older messages and posts back to the
 * main thread to insert them above the rows already shown. Live messages arrive through the
 * onEventMainThread overloads and are appended at the bottom, while the other event overloads
 * finish, clear or reload the screen. onResume and onPause enter and leave the SDK conversation,
 * and finish and onDestroy both clear its unread state.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.adapter.ChatMessageAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.clickable.GroupLinkSpan;
import com.bellatro.client.android.jmessage.chat.controller.ChatInputController;
import com.bellatro.client.android.jmessage.chat.controller.ChatPermissionChecker;
import com.bellatro.client.android.jmessage.chat.controller.ContactExchangeController;
import com.bellatro.client.android.jmessage.chat.controller.GroupChatController;
import com.bellatro.client.android.jmessage.chat.custommsg.CustomMsgType;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.event.GroupActivityEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupIdEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupSettingEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.event.ImGroupEvent;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.keyboard.NavigationBar;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.FrescoUtils;
import com.bellatro.client.android.util.ValidationUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 沟通消息列表界面
 */
public class AbstractMessageListActivity extends AbstractListActivity implements View.OnClickListener {
    /**
     * Used for both the camera and the gallery request; the results arrive in onImageCropped and
     * onGalleryResult, which do not look at the code.
     */
    private static final int CAMERA_REQUEST_CODE = 200;
    /**
     * Read from the intent, with 0 when absent. It is forced to 0 in group mode, so calls that
     * take both uid and groupId get uid 0 there.
     */
    protected long targetUid;// 单聊uid
    protected String targetUserName; // 单聊username
    protected String targetAppKey; // 单聊appKey
    /**
     * A positive value switches the screen to group mode; 0 (the default when the extra is
     * missing) means a single chat.
     */
    protected long groupId;// 群聊id
    /**
     * Never null after onCreate; loadGroupInfo replaces it with the cached or fetched name when
     * one is available.
     */
    private String groupName;// 群名
    /**
     * Shown as a "(N人)" suffix in the title only when it is greater than 0.
     */
    private int memberCount; // 群成员数量
    /**
     * Set once in onCreate and used everywhere to choose between the group and single variants of
     * SDK calls and event filters.
     */
    protected boolean isGroup;// 是否是群聊

    public ChatInputController messageController;
    public ChatMessageAdapter messageAdapter;
    public ContactExchangeController conversationLoader;
    public GroupChatController groupChatController;
    protected LinearLayout inputLayout;
    public ChatPermissionChecker mediaPermissionChecker;
    public ProxyCallback<JSONObject> requestCallback = null;

    /**
     * Captured in onCreate from the conversation and read by the first group page load, which may
     * add a busy-group notice. It is reset to 0 there, so the notice is added at most once per
     * screen.
     */
    private int unreadCount;
    /**
     * Keeps the "no more messages" toast from appearing after the first completed load; it is
     * cleared on that load.
     */
    private boolean isFirstLoad = true;

    // 取得单聊AppKey
    public final String getAppKey() {
        // Prefers an app key from the intent, or one copied from the conversation in loadData.
        // Otherwise it asks ImHelper.resolveAppKey, so the result can change once loadData fills
        // targetAppKey.
        return StringUtils.isNotEmpty(targetAppKey) ? targetAppKey : ImHelper.resolveAppKey(targetUid, targetAppKey);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.setContentView(R.layout.jmessage_chat_message_list_detail);
        super.onCreate(paramBundle);

        // Missing extras come back as 0 or null; the group id alone decides the chat mode.
        targetUid = getIntent().getLongExtra("extra_longUid", 0L);
        groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
        groupName = getIntent().getStringExtra("extra_stringGroupName");
        targetAppKey = getIntent().getStringExtra("extra_stringAppKeyForSingleConversation");
        // Normalised to "" so that the title code and loadGroupInfo never work on a null name.
        if (groupName == null) {
            groupName = "";
        }
        isGroup = (groupId > 0);

        if (isGroup) {
            // Clearing the uid in group mode keeps the single-chat paths from matching this
            // screen, for example the userId check in the GroupActivityEvent handler.
            targetUid = 0;
        }

        // This username is the JMessage identity of the target. It is used to look up the single
        // conversation, to enter it in onResume and to match the senders of incoming messages.
        targetUserName = ImHelper.uidToImName(targetUid);
        displayName = getIntent().getStringExtra("extra_stringUName");
        // Refuses a single chat with the signed-in user: it shows a toast and calls finish.
        if (!isGroup && getUserInfo().getUid() == targetUid) {
            getPhotoHelper().showToast("抱歉，你不能跟自己聊天");
            finish();
        }

        // These views make up the product/bid panel that refreshBottomPanel fills in and shows or
        // hides.
        bidInterestLayout = findViewById(R.id.bid_interest_layout);
        productImage = (SimpleDraweeView) findViewById(R.id.image_content);
        priceText = (TextView) findViewById(R.id.text_price);
        unitText = (TextView) findViewById(R.id.text_unit);

        inputLayout = (LinearLayout) findViewById(R.id.input_layout);
        // Each plugin button is optional in the layout and is wired only when present; all of them
        // go to onClick, which dispatches by view id.
        View v = findViewById(R.id.button_sent_link);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.button_customer_service);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.plugin_shot_photo);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.plugin_take_photo);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.plugin_namecard);
        if (v != null) {
            v.setOnClickListener(this);
            if (ImHelper.isCarApp()) {
                // INVISIBLE hides the name-card button but keeps its space, so the other plugin
                // buttons keep their positions.
                v.setVisibility(View.INVISIBLE);
            }
        }

        // Raw JSON strings from the intent. productMsgBody and bidInterestMsgBody drive the bottom
        // panel and sentLinkClick; the other two are only stored here.
        productMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseProductMsgBody");
        bidInterestMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseBidInterestMsgBody");
        bidQuoteMsgBody = getIntent().getStringExtra("extra_jsonStringBidQuoteMsgBody");
        browseQuoteMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseQuoteMsgBody");

        if (StringUtils.isNotEmpty(displayName)) {
            // For isSocialNetworkApp, the name is cut to the part before the first space. Without
            // a space, the regex's first match is removed. The pattern also matches empty text, so
            // only a leading run of Latin letters, dots and spaces is found. For example "Tom李"
            // becomes "李", while "李Tom" yields an empty match at index 0 and stays unchanged.
            // replace removes every occurrence of the matched text, not just the first.
            if (ImHelper.isSocialNetworkApp() && StringUtils.isNotEmpty(displayName)) {
                if (displayName.indexOf(" ") != -1) {
                    displayName = displayName.substring(0, displayName.indexOf(" ")).trim();
                } else {
                    Pattern p = Pattern.compile("[a-zA-Z\\. ]*");
                    Matcher m = p.matcher(displayName);
                    if (m.find()) {
                        String match = m.group();
                        try {
                            displayName = displayName.replace(match, "");
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                    displayName = displayName.trim();
                }
            }
            displayName = displayName.trim();
        }


        // Built with both ids; updateActions is called right away so its actions reflect this chat
        // before the rest of the screen is set up.
        conversationLoader = new ContactExchangeController(this, targetUid, groupId);
        conversationLoader.updateActions();

        messageController = new ChatInputController(this, targetUid, groupId);
        // Exists only in group mode; every later use first checks for null or for isGroup.
        if (isGroup) {
            groupChatController = new GroupChatController(this, groupId);
        }

        mediaPermissionChecker = new ChatPermissionChecker(this, targetUid);

        // 填充聊天记录
        messageAdapter = new ChatMessageAdapter(this, getListView(), targetUid, groupId);

        // The adapter may already have found the conversation. If not, it is looked up by group id
        // or by username plus app key, and it can still be null for a chat with no history.
        if (messageAdapter.conversation == null) {
            messageAdapter.conversation = isGroup ? JMessageClient.getGroupConversation(groupId)
                    : JMessageClient.getSingleConversation(targetUserName, getAppKey());

            if (messageAdapter.conversation != null) {
                // The unread count is taken before onResume enters the conversation and is
                // consumed by the first group page in loadData.
                unreadCount = messageAdapter.conversation.getUnReadMsgCnt();
            }
        }

        // Hook that lets subclasses finish their setup before the adapter is attached and the
        // first load starts.
        initExtra();

        setAdapter(messageAdapter);
        messageController.voiceButton.bind(this, messageAdapter, targetUid, groupId);
        // A touch on the list closes the input state and collapses an expanded group panel.
        // Returning false lets the list still scroll normally.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        messageController.resetInputState();
                        if (isGroup && groupChatController != null) {
                            if (!groupChatController.collapsed) {
                                groupChatController.collapsed = !groupChatController.collapsed;
                                groupChatController.refresh();
                            }
                        }
                        // Once the user touches the list, transcript mode stops pulling the list
                        // to the bottom; new messages scroll there explicitly through
                        // scrollToBottom instead.
                        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
        // Needed for every onEventMainThread overload below to be called; the receiver is removed
        // again in onDestroy.
        JMessageClient.registerEventReceiver(this);
        getDialogHelper().showBackButton();

        if (isGroup) {
            // The intent's group name, or a default text, is shown until loadGroupInfo supplies a
            // better title.
            getDialogHelper().titleView.setText(StringUtils.isNotEmpty(groupName) ? groupName : getString(R.string.text_message));
            if (ImHelper.isSocialNetworkApp()) {
                // The group id is stored as a tag on the icon so the shared applyClickListener can
                // tell which group was tapped.
                getDialogHelper().icon.setTag(R.id.tag_group_id, groupId);
                getDialogHelper().showRightIcon(R.drawable.jmessage_chat_icon_friend_info_rmt_nav, getChatHelper().applyClickListener);
            }
            if (ImHelper.isCarApp()) {
                getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
            }

            if (ImHelper.isFabricApp()) {
                getDialogHelper().rightText.setTag(R.id.tag_group_id, groupId);
                getDialogHelper().setRightButton("", getChatHelper().applyClickListener);
                NavigationBar.setIconDrawable(getDialogHelper().rightText, R.drawable.jmessage_chat_icon_friend_info_zhaobu_nav);
            }

            // Group chats take their title from group info; single chats get theirs from
            // loadUserName.
            loadGroupInfo();
        } else {
            getDialogHelper().titleView.setText(StringUtils.isNotEmpty(displayName) ? displayName : getString(R.string.text_message));
            if (ImHelper.isSocialNetworkApp()) {
                getDialogHelper().showRightIcon(R.drawable.nav_control_more, createMenuClickListener());
                // System accounts get no right-side menu in isSocialNetworkApp.
                if (ChatUtils.isSystemAccount(targetUid)) {
                    getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
                }
            }
            if (ImHelper.isCarApp()) {
                getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
            }

            if (ImHelper.isFabricApp()) {
                getDialogHelper().rightText.setTag(R.id.tag_user_uid, targetUid);
                getDialogHelper().setRightButton("", getPhotoHelper().emptyClickListener);
                NavigationBar.setIconDrawable(getDialogHelper().rightText, R.drawable.jmessage_chat_icon_friend_info_zhaobu_nav);
            }

            loadUserName();
        }

        refreshBottomPanel();

        refresh();

        // Tells other open chat screens that this one now shows the given user or group. Their
        // GroupActivityEvent handler finishes any screen for the same target, so only the newest
        // one stays open.
        EventBus.getDefault().post(new GroupActivityEvent(this, targetUid, groupId));

        // The recording check runs on a plain background thread so onCreate does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getChatHelper().checkRecordingAvailable();
            }
        }).start();
    }

    /**
     * Empty by default; subclasses override it for extra setup, which runs before setAdapter.
     */
    protected void initExtra() {

    }

    /**
     * Null by default, so isSocialNetworkApp single chats show the icon with no menu unless a
     * subclass supplies one.
     */
    protected View.OnClickListener createMenuClickListener() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Routes the plugin and panel buttons by id. The auto-send in refreshBottomPanel also
        // calls it with the send-link button.
        switch (v.getId()) {
            case R.id.button_sent_link:
                sentLinkClick(v);
                break;
            case R.id.button_customer_service:
                openCustomerServiceHotlineClick(v);
                break;
            case R.id.plugin_shot_photo:
                switchCameraClick(v);
                break;
            case R.id.plugin_take_photo:
                switchGalleryClick(v);
                break;
            case R.id.plugin_namecard:
                switchNameCardClick(v);
                break;
        }
    }

    /**
     * 发送链接
     * 
     * @param v
     */
    @OnClick(R.id.button_sent_link)
    public void sentLinkClick(View v) {
        // Sends the panel's message for the active app flavour. The bid-interest flavours clear
        // the body and hide the panel, so the same interest is not sent twice, whereas the car
        // flavour keeps its panel.
        if (ImHelper.isSocialNetworkApp()) {
            ImHelper.sendBidInterest(this, JSONUtils.newJSONObject(bidInterestMsgBody), targetUid, groupId);
            bidInterestMsgBody = null;
            bidInterestLayout.setVisibility(View.GONE);
        } else if (ImHelper.isCarApp()) {
            ImHelper.sendBrowseProduct(this, JSONUtils.newJSONObject(productMsgBody), targetUid, groupId);
        } else if (ImHelper.isFabricApp()) {
            ImHelper.sendBidInterest(this, JSONUtils.newJSONObject(bidInterestMsgBody), targetUid, groupId);
            bidInterestMsgBody = null;
            bidInterestLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For isSocialNetworkApp, ban and block state is rechecked 250 ms after resume. Groups
        // check only the ban; single chats refresh the block state and skip the ban check for
        // system accounts.
        if (ImHelper.isSocialNetworkApp()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messageController != null) {
                        if (isGroup) {
                            messageController.checkBanned();
                        } else {
                            messageController.refreshBlockState();
                            if (!ChatUtils.isSystemAccount(targetUid)) {
                                messageController.checkBanned();
                            }
                        }
                    }

                    if (groupChatController != null) {
                        groupChatController.refresh();
                    }
                }
            }, 250);
        }
        // Entering the conversation here is paired with exitConversation in onPause, so the SDK
        // knows which chat is in front only while this screen is visible.
        if (isGroup) {
            JMessageClient.enterGroupConversation(groupId);
        } else {
            JMessageClient.enterSingleConversation(targetUserName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JMessageClient.exitConversation();
    }

    protected void refreshBottomPanel() {
        // Each flavour starts by hiding the panel. The car and fabric flavours never show it in
        // group chats, because they return before reading any body.
        if (ImHelper.isSocialNetworkApp()) {
            bidInterestLayout.setVisibility(View.GONE);
        }

        if (ImHelper.isCarApp()) {
            bidInterestLayout.setVisibility(View.GONE);
            if (isGroup) {
                return;
            }
            // An empty or unreadable product body clears productMsgBody and keeps the panel
            // hidden.
            JSONObject productObject = JSONUtils.newJSONObject(productMsgBody);
            if (JSONUtils.isNotEmpty(productObject)) {
                String productName = JSONUtils.getString(productObject, "productName", "").trim();
                double productPrice = JSONUtils.getDouble(productObject, "productPrice", 0.0);
                String productImageUrl = JSONUtils.getString(productObject, "productImageUrl", "").trim();
                FrescoUtils.setImagePath(productImage, productImageUrl);
                priceText.setVisibility(View.GONE);
                String priceString = "￥" + NumberUtils.toThousandSymbolStringWithZero(productPrice);
                SpannableString ss = new SpannableString(new StringBuilder(productName).append("\n").append("售价 ")
                        .append(priceString).toString());
                // The price is the last part of the text, so this index is where it starts and
                // only the price is coloured. For example, name "AB" and price text "￥5" give
                // "AB\n售价 ￥5" with 8 characters, so the span covers characters 6 to 8.
                int index = ss.length() - priceString.length();
                ss.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.jmessage_chat_app_orange_theme_color)),
                        index, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                unitText.setText(ss);
                bidInterestLayout.setVisibility(View.VISIBLE);
            } else {
                productMsgBody = null;
                bidInterestLayout.setVisibility(View.GONE);
            }
        }

        if (ImHelper.isFabricApp()) {
            bidInterestLayout.setVisibility(View.GONE);
            if (isGroup) {
                return;
            }
            JSONObject json = JSONUtils.newJSONObject(bidInterestMsgBody);
            if (JSONUtils.isNotEmpty(json)) {
                double price = JSONUtils.getDouble(json, "price", 0.0);
                String unit = JSONUtils.getString(json, "unit", "");
                int supplyType = JSONUtils.getInt(json, "supplyType", -1);
                String pic = JSONUtils.getString(json, "pic", "").trim();
                final long userPurchaseId = JSONUtils.getLong(json, "userPurchaseId", 0L);
                final long userBidId = JSONUtils.getLong(json, "userBidId", 0L);

                final long productId = JSONUtils.getLong(json, "productID", 0L);

                FrescoUtils.setImagePath(productImage, pic);
                priceText.setText("￥" + NumberUtils.toThousandSymbolStringWithZero(price));

                // The unit text is "/unit" plus a stock or pre-order mark. The mark is added only
                // when productId is not positive and supplyType is 0 or 1. For example, unit "米"
                // with supplyType 0 gives "/米(现货)"; any other supplyType adds no mark.
                String unitString = "";

                if (StringUtils.isNotEmpty(unit)) {
                    unitString = "/" + unit;
                }

                if (productId <= 0) {
                    if (supplyType == 0) {
                        unitString += "(现货)";
                    }

                    if (supplyType == 1) {
                        unitString += "(预定)";
                    }
                }

                unitText.setText(unitString);
                // The panel stays hidden until the background scan below has decided whether this
                // interest was already sent.
                bidInterestLayout.setVisibility(View.GONE);

                // Scans every sent message of the single conversation for a BidInterest custom
                // message with the same userPurchaseId and userBidId. If none is found, the panel
                // fades in and, 500 ms later, the send-link click is simulated, so the interest is
                // sent without user action. If one is found, the panel stays hidden and the body
                // is cleared.
                new Thread(new Runnable() {
                    boolean found = false;

                    @Override
                    public void run() {
                        found = false;
                        Conversation conversation = JMessageClient.getSingleConversation(targetUserName, getAppKey());
                        if (conversation != null) {
                            for (Message msg : conversation.getAllMessage()) {
                                if (msg.getDirect() == MessageDirect.send) {
                                    if (ImHelper.CustomMsgHelper.getCustomMsgType(msg.getContent()) == CustomMsgType.JMSGCustomMsgType_BidInterest.code) {
                                        JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(msg.getContent());
                                        long purchaseId = JSONUtils.getLong(body, "userPurchaseId", 0L);
                                        long interestId = JSONUtils.getLong(body, "userBidId", 0L);
                                        if (purchaseId == userPurchaseId && interestId == userBidId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!found) {
                                    if (bidInterestLayout.getVisibility() != View.VISIBLE) {
                                        bidInterestLayout.setVisibility(View.VISIBLE);
                                        bidInterestLayout.startAnimation(AnimationUtils.loadAnimation(
                                                AbstractMessageListActivity.this, android.R.anim.fade_in));

                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                View view = findViewById(R.id.button_sent_link);
                                                onClick(view);
                                            }
                                        }, 500);
                                    }
                                }
                                // Whenever the panel did not end up visible, the body is dropped,
                                // so a later sentLinkClick has nothing to resend.
                                if (bidInterestLayout.getVisibility() != View.VISIBLE) {
                                    bidInterestMsgBody = null;
                                }
                            }
                        });
                    }
                }).start();
            } else {
                bidInterestMsgBody = null;
                bidInterestLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Discards an intent name that is only digits, looks like a phone number or email, or is not a
     * Chinese name. It then tries the two local user lookups and, if both miss, asks the server.
     */
    private void loadUserName() {
        if (StringUtils.isNotEmpty(displayName) && TextUtils.isDigitsOnly(displayName)) {
            displayName = "";
        }

        if (StringUtils.isNotEmpty(displayName) && (ValidationUtils.isPhoneNumber(displayName) || ValidationUtils.isEmail(displayName))) {
            displayName = "";
        }

        if (StringUtils.isNotEmpty(displayName) && !ValidationUtils.isChineseName(displayName)) {
            displayName = "";
        }

        if (StringUtils.isEmpty(displayName)) {
            ChatUser chatUser = ChatUtils.loadUserBean(targetUid);
            if (chatUser == null) {
                chatUser = ChatUtils.findUserBean(targetUid);
            }
            if (chatUser != null) {

                // Falls back to the mobile number when the user has no name; if both are empty, a
                // default title is shown.
                displayName = chatUser.getUserName();

                if (StringUtils.isEmpty(displayName)) {
                    displayName = chatUser.getMobilePhone();
                }

                getDialogHelper().titleView.setText(StringUtils.isNotEmpty(displayName) ? displayName
                        : getString(R.string.jmessage_chat_text_message));
            } else {
                // The callback also acts as a Runnable: onFinish stores the name, then posts
                // itself to mainHandler so run() sets the title on the main thread.
                ChatUtils.requestUserInfo(targetUid, new ProxyCallback<JSONObject>() {

                    @Override
                    public void onFinish(JSONObject result, RequestCallback.ResponseData responseData) {
                        if (ImHelper.isSocialNetworkApp()) {
                            // For isSocialNetworkApp the name is read from
                            // Result.Profile.chineseName, with empty objects standing in for
                            // missing levels. The other flavours read an ImApiResponse and fall
                            // back to the phone number.
                            JSONObject resultJSONObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
                            JSONObject dto = JSONUtils.getJSONObject(resultJSONObject, "Profile", JSONUtils.EMPTY_JSONOBJECT);

                            displayName = JSONUtils.getString(dto, "chineseName", "").trim();
                        } else if (ImHelper.isFabricApp() || ImHelper.isCarApp()) {
                            ImApiResponse response = new ImApiResponse(result);
                            if (response.isSuccess() && JSONUtils.isNotEmpty(response.dataObject)) {
                                ChatUser user = ChatUtils.toUserBean(response.dataObject);
                                displayName = user.getUserName();
                                if (StringUtils.isEmpty(displayName)) {
                                    displayName = user.getMobilePhone();
                                }
                            }
                        }

                        mainHandler.post(this);
                    }

                    @Override
                    public void run() {
                        getDialogHelper().titleView.setText(StringUtils.isNotEmpty(displayName) ? displayName
                                : getString(R.string.jmessage_chat_text_message));
                    }
                });
            }
        }
    }

    /**
     * 载入群信息
     */
    private void loadGroupInfo() {
        // Uses the cached group first and fetches from the server only when nothing is cached.
        // Both paths build the same title.
        ImGroupBean about = ImGroupCache.getGroup(groupId);

        if (about != null) {
            this.groupName = about.mGroupName;
            this.memberCount = about.mMemberCount;
            getDialogHelper().titleView.setText(StringUtils.isNotEmpty(groupName) ? groupName : getString(R.string.text_message));

            // The title becomes "name (N人)". The suffix is shrunk to 75% and coloured white in
            // isSocialNetworkApp and gray otherwise; car flavour shows the plain name. For
            // example, "Team" with 12 members gives "Team (12人)", with spans on characters 4 to
            // 10.
            if (StringUtils.isNotEmpty(groupName) && memberCount > 0 && !ImHelper.isCarApp()) {
                SpannableString ss = new SpannableString(groupName + " (" + memberCount + "人)");
                ss.setSpan(new RelativeSizeSpan(0.75f), groupName.length(), ss.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(
                        ImHelper.isSocialNetworkApp() ? new ForegroundColorSpan(Color.WHITE)
                                : new ForegroundColorSpan(Color.GRAY), groupName.length(), ss.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                getDialogHelper().titleView.setText(ss);
            }
        } else {
            getUserService().fetchGroupIntro(groupId, new ProxyCallback<ImApiResponse>() {
                @Override
                public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                    // On a failed or empty response the previous name and count stay in place, and
                    // the title is still refreshed.
                    if (result.isSuccess() && JSONUtils.isNotEmpty(result.dataObject)) {
                        ImGroupBean about = new ImGroupBean(result.dataObject);
                        groupName = about.mGroupName;
                        memberCount = about.mMemberCount;
                    }

                    // The callback posts itself so that run() updates the title on the main
                    // thread.
                    mainHandler.post(this);
                }

                @Override
                public void run() {
                    getDialogHelper().titleView.setText(StringUtils.isNotEmpty(groupName) ? groupName
                            : getString(R.string.text_message));

                    if (StringUtils.isNotEmpty(groupName) && memberCount > 0 && !ImHelper.isCarApp()) {
                        SpannableString ss = new SpannableString(groupName + " (" + memberCount + "人)");
                        ss.setSpan(new RelativeSizeSpan(0.75f), groupName.length(), ss.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(
                                ImHelper.isSocialNetworkApp() ? new ForegroundColorSpan(Color.WHITE)
                                        : new ForegroundColorSpan(Color.GRAY), groupName.length(), ss.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getDialogHelper().titleView.setText(ss);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the unread state before super.onDestroy; finish does the same, so both ways of
        // leaving reset the count.
        ImHelper.clearUnreadConversations(getApplicationContext(), targetUid, groupId, getAppKey());
        super.onDestroy();
        JMessageClient.unRegisterEventReceiver(this);
        ChatUtils.onChatStart();
    }

    /**
     * These overrides configure the base list activity: pull-to-refresh is on, while paging,
     * loading on resume and the cart action are off.
     */
    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected boolean shouldLoadOnResume() {
        return false;
    }

    @Override
    protected boolean onAddToCart() {
        return false;
    }

    /**
     * Copied from the loadData argument so the background task and its main-thread step read the
     * value of the latest call.
     */
    private boolean loadingMore;

    @Override
    public void loadData(boolean loadingMore) {
        this.loadingMore = loadingMore;
        showLoading(loadingMore);

        // The task's fields carry results from its background part to the Runnable it posts to the
        // main thread.
        loadMessageTask = new Runnable() {

            boolean isFirstPage = false;
            int firstVisible = 0;
            int addedCount = 0;
            int offset = 0;
            int pageMsgCount = 0;
            List<ImMessageBean> pageList;

            @Override
            public void run() {
                // The conversation may not exist when the screen opens; it is looked up again on
                // each load.
                if (messageAdapter.conversation == null) {
                    if (isGroup) {
                        messageAdapter.conversation = JMessageClient.getGroupConversation(groupId);
                    } else {
                        messageAdapter.conversation = JMessageClient.getSingleConversation(targetUserName, getAppKey());
                    }
                }

                // Once the conversation has at least one message, its target app key is stored, so
                // getAppKey returns it from then on.
                if (messageAdapter.conversation != null && StringUtils.isEmpty(targetAppKey) && messageAdapter.conversation.getLatestMessage() != null) {
                    targetAppKey = messageAdapter.conversation.getTargetAppKey();
                }

                // messageCount counts only rows backed by SDK messages, so it can be used as the
                // offset into the SDK history; 0 means this is the first page.
                offset = messageAdapter.messageCount;
                isFirstPage = (offset == 0);
                firstVisible = getListView().getFirstVisiblePosition();

                // Messages are read only when loadingMore is true; otherwise pageList stays null
                // and the main-thread step just notifies the adapter and reports success.
                if (messageAdapter.conversation != null && AbstractMessageListActivity.this.loadingMore) {

                    // Returns up to 20 messages, newest first, starting after the ones already
                    // loaded. They are reversed to oldest first so the page can be inserted at the
                    // top in time order.
                    List<Message> msgList = messageAdapter.conversation.getMessagesFromNewest(
                            offset, 20);

                    if (msgList == null) {
                        msgList = new ArrayList<>();
                    }
                    if (!msgList.isEmpty()) {
                        Collections.reverse(msgList);
                    }

                    ArrayList<ImMessageBean> messageList = ImMessageBean.buildMessageList(
                            AbstractMessageListActivity.this, msgList, getUserInfo());

                    if (messageList == null) {
                        messageList = new ArrayList<>();
                    }

                    if (isGroup) {

                        // On the first group page with 100 or more unread messages and no-disturb
                        // off, a notice with a GroupLinkSpan is appended to the page. unreadCount
                        // is then zeroed, so later pages skip this check even when the notice was
                        // not added.
                        if (unreadCount > 0) {
                            Object targetInfo = messageAdapter.conversation.getTargetInfo();
                            if (targetInfo != null && targetInfo instanceof GroupInfo
                                    && ((GroupInfo) targetInfo).getNoDisturb() == 0 && unreadCount >= 100) {
                                ImMessageBean messageBean = new ImMessageBean(
                                        getString(R.string.jmessage_chat_text_message_is_busy_to_set_nodisturb));

                                messageBean.mMessageContentSpannableString.setSpan(new GroupLinkSpan(groupId,
                                        AbstractMessageListActivity.this), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                messageList.add(messageBean);
                            }
                            unreadCount = 0;
                        }
                    }

                    addedCount = messageList == null ? 0 : messageList.size();
                    pageList = messageList;
                    int msgCount = 0;
                    // The notice row has no SDK message, so it is left out of pageMsgCount and
                    // does not shift later offsets.
                    for (ImMessageBean mb : messageList) {
                        if (mb != null && mb.mJMessageObject != null) {
                            ++msgCount;
                        }
                    }

                    pageMsgCount = msgCount;

                    // Shifts the saved position by the number of inserted rows so the same row
                    // stays in view, moved one up and clamped at 0. For example, first visible 0
                    // with 20 rows added gives 19.
                    firstVisible += addedCount;

                    firstVisible--;

                    if (firstVisible < 0) {
                        firstVisible = 0;
                    }
                }

                // On the main thread, the first page replaces the list and scrolls to the bottom,
                // while later pages are inserted at index 0 and restore the shifted position.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageList != null) {
                            if (isFirstPage) {
                                messageAdapter.clearItems();
                            }
                            messageAdapter.addAllAt(0, pageList);
                            messageAdapter.messageCount += pageMsgCount;
                        }
                        messageAdapter.notifyDataSetChanged();
                        onLoadSuccess(AbstractMessageListActivity.this.loadingMore, true);
                        if (isFirstPage) {
                            messageAdapter.scrollToBottom();
                            onMessagesLoaded();
                        } else {
                            getListView().setSelection(firstVisible);
                        }
                        // The first completed load never toasts. After that, a page with no rows
                        // shows "no more messages" near the top, offset by two cell heights plus
                        // 10 dp.
                        if (isFirstLoad) {
                            isFirstLoad = isFirstLoad ? false : true;
                        } else if (addedCount <= 0) {
                            Toast toast = Toast.makeText(AbstractMessageListActivity.this,
                                    R.string.text_no_more_chat_messages, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                    2 * getResources().getDimensionPixelSize(R.dimen.default_cell_height)
                                            + DisplayUtil.dip2px(10,
                                                    getResources().getDisplayMetrics().density));
                            toast.show();
                        }
                    }
                });
            }
        };


        // For a single chat with a user not known locally (uid not 0 or -1), user info is
        // requested first and the load runs from onComplete. Otherwise the load is queued right
        // away.
        if (!isGroup && targetUid != 0 && targetUid != -1 && ChatUtils.findUserBean(targetUid) == null
                && ChatUtils.loadUserBean(targetUid) == null) {
            ChatUtils.requestUserInfo(targetUid, new ProxyCallback<JSONObject>() {
                @Override
                public void onComplete() {
                    singleThreadExecutor.execute(loadMessageTask);
                    super.onComplete();
                }
            });
        } else {
            singleThreadExecutor.execute(loadMessageTask);
        }

    }

    private Runnable loadMessageTask;

    /**
     * Runs load tasks one at a time, in the order they are submitted.
     */
    private final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Hook called after the first page has been shown and scrolled to the bottom.
     */
    protected void onMessagesLoaded() {
    }

    public void onReady() {

    }

    protected int getRefreshMode() {
        return 2;
    }

    /**
     * Holds the id of the last handled message, so an event repeated back to back is ignored; only
     * the most recent id is remembered.
     */
    private int lastMessageId = -1;

    public String productMsgBody;
    public String bidInterestMsgBody;
    public String bidQuoteMsgBody;
    public String browseQuoteMsgBody;

    // 消息回调
    public void onEventMainThread(MessageEvent event) {
        // Ignores events with no message, and then the same message id seen twice in a row.
        if (event == null || event.getMessage() == null) {
            return;
        }

        if (lastMessageId == event.getMessage().getId()) {
            return;
        }
        lastMessageId = event.getMessage().getId();
        // In group mode only messages for this group are shown. Event notifications appear only in
        // the fabric or social flavours and never for a member leaving; all other content is
        // always appended.
        if (isGroup) {
            if (event.getMessage().getTargetType() == ConversationType.group) {
                GroupInfo groupInfo = (GroupInfo) event.getMessage().getTargetInfo();
                if (groupId == groupInfo.getGroupID()) {
                    if (event.getMessage().getContent() instanceof EventNotificationContent) {
                        EventNotificationContent.EventNotificationType type = ((EventNotificationContent) event.getMessage().getContent())
                                .getEventNotificationType();

                        // 不显示成员退出通知
                        if (!ImHelper.isCarApp() && (ImHelper.isFabricApp() || ImHelper.isSocialNetworkApp())
                                && type != EventNotificationContent.EventNotificationType.group_member_exit) {
                            messageAdapter.add(new ImMessageBean(this, event.getMessage(), getUserInfo()));
                            messageAdapter.notifyDataSetChanged();
                            messageAdapter.scrollToBottom();
                        }
                    } else {
                        messageAdapter.add(new ImMessageBean(this, event.getMessage(), getUserInfo()));
                        messageAdapter.notifyDataSetChanged();
                        messageAdapter.scrollToBottom();
                    }
                }
            }
        } else {
            if (event.getMessage().getTargetType() == ConversationType.single) {
                // In single mode, a received message whose app key differs from this chat's is
                // dropped before any sender checks.
                if (event.getMessage().getDirect() == MessageDirect.receive
                        && (event.getMessage().getFromAppKey() == null
                                || !event.getMessage().getFromAppKey().equals(getAppKey()))) {
                    return;
                }
                String userName = event.getMessage().getFromUser().getUserName();
                // Messages from the target are appended. In car flavour a received text that
                // contains certain chat-tool keywords also adds a warning row.
                if (StringUtils.isNotEmpty(userName) && userName.equals(targetUserName)) {
                    messageAdapter.add(new ImMessageBean(this, event.getMessage(), getUserInfo()));
                    messageAdapter.notifyDataSetChanged();
                    messageAdapter.scrollToBottom();

                    // 风险提示
                    if (ImHelper.isCarApp()) {
                        String content = "";
                        if (event != null && event.getMessage() != null
                                && event.getMessage().getTargetType() == ConversationType.single
                                && event.getMessage().getDirect() == MessageDirect.receive
                                && event.getMessage().getContentType() == ContentType.text
                                && event.getMessage().getContent() instanceof TextContent) {
                            TextContent content2 = (TextContent) event.getMessage().getContent();
                            content = content2.getText();
                            if (content.contains("微信") || content.contains("威信") || content.toLowerCase().contains("wx")
                                    || content.toUpperCase().contains("QQ")) {
                                ImMessageBean tip = new ImMessageBean("请勿使用其他聊天工具，以确保交易安全");
                                messageAdapter.add(tip);
                                messageAdapter.notifyDataSetChanged();
                                messageAdapter.scrollToBottom();
                            }
                        }
                    }
                } else {
                    // A message from the signed-in user is shown only when its target is this
                    // chat's user.
                    String imName = ImHelper.uidToImName(getUserInfo().getUid());
                    if (StringUtils.isNotEmpty(userName) && userName.equals(imName)) {
                        UserInfo info2 = (UserInfo) event.getMessage().getTargetInfo();
                        if (info2 != null && info2.getUserName().equals(targetUserName)) {
                            messageAdapter.add(new ImMessageBean(this, event.getMessage(), getUserInfo()));
                            messageAdapter.notifyDataSetChanged();
                            messageAdapter.scrollToBottom();
                        }
                    }
                }
            }
        }

        // A first message can create the conversation, so the adapter looks it up again when it
        // still has none.
        if (messageAdapter.conversation == null) {
            if (isGroup) {
                messageAdapter.conversation = JMessageClient.getGroupConversation(groupId);
            } else {
                messageAdapter.conversation = JMessageClient.getSingleConversation(targetUserName, getAppKey());
            }
        }
    }

    // 解散群回调
    public void onEventMainThread(GroupUpdateEvent event) {
        // Closes the screen when the update event is for this group.
        if (event == null) {
            return;
        }
        if (event.groupId != groupId || !isGroup) {
            return;
        }
        finish();
    }

    // 清理群聊
    public void onEventMainThread(GroupIdEvent event) {
        // Empties the list for this group and resets messageCount, so the next load starts again
        // from the newest message.
        if (event == null) {
            return;
        }
        if (event.groupId != groupId || !isGroup || messageAdapter == null) {
            return;
        }
        messageAdapter.messageCount = 0;
        messageAdapter.clearItems();
        messageAdapter.notifyDataSetChanged();
    }

    // 群设置回调
    public void onEventMainThread(GroupSettingEvent event) {
        // Reloads the messages once if any shown row comes from the user whose group setting
        // changed; the loop stops at the first match.
        if (event == null || event.setting == null
                || !isGroup || messageAdapter == null) {
            return;
        }

        for (ImMessageBean message : messageAdapter.getItems()) {
            if (message.mUid == event.setting.getUid()) {
                messageAdapter.reloadMessages();
                break;
            }
        }
    }

    // 根据页面判断需要finish掉多余的页面
    public void onEventMainThread(GroupActivityEvent event) {
        // The event is posted from onCreate. An older screen finishes when it shows the same group
        // or the same single user, and the sender ignores its own event.
        if (event == null || event.activity == null || event.activity == this) {
            return;
        }
        if (event.groupId != 0 && isGroup && event.groupId == groupId) {
            finish();
        } else if (event.userId != 0 && !isGroup && event.userId == targetUid) {
            finish();
        }
    }

    // 群组消息事件
    public void onEventMainThread(ImGroupEvent event) {
        // Refreshes the title from group info when this group's data changes.
        if (event == null || event.group == null
                || !isGroup || groupId != event.group.mGroupId) {
            return;
        }
        loadGroupInfo();
    }

    /**
     * 联系在线客服
     * 
     * @param v
     */
    @OnClick(R.id.button_customer_service)
    public void openCustomerServiceHotlineClick(View v) {
        // Asks for confirmation before dialing the number from the string resource.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("呼叫人工客服");
        builder.setMessage(R.string.text_customer_service_phone_number);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPhotoHelper().dialPhone(getString(R.string.text_customer_service_phone_number));
            }
        });
        builder.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
        builder.show();
    }

    /**
     * 拍照
     * 
     * @param v
     */
    @OnClick(R.id.plugin_shot_photo)
    public void switchCameraClick(View v) {
        // Starts the camera; the photo comes back through onImageCropped.
        getPhotoHelper().takePhoto(CAMERA_REQUEST_CODE, 0, 0);
        messageController.resetInputState();
    }

    /**
     * 相册
     * 
     * @param v
     */
    @OnClick(R.id.plugin_take_photo)
    public void switchGalleryClick(View v) {
        // Lets the user pick up to 3 images in isSocialNetworkApp and up to 9 otherwise; the picks
        // come back through onGalleryResult.
        getPhotoHelper().pickImages(CAMERA_REQUEST_CODE, ImHelper.isSocialNetworkApp() ? 3 : 9, true);
        messageController.resetInputState();
    }

    /**
     * 返回一张图片
     */
    @Override
    public void onImageCropped(int req, Bitmap bitmap) {
        // Sends nothing unless the media permission check passes.
        if (!mediaPermissionChecker.isAllowed()) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // Pending share messages go out before the image.
            ImHelper.sendPendingShareMessages(this, targetUid, groupId);
            try {
                // The bitmap is written to a cache file because the image message is created from
                // a file. Any failure is logged and reported with a toast.
                String path = saveBitmap(bitmap);
                File file = new File(path);
                ImHelper.sendImMessage(this,
                        isGroup ? JMessageClient.createGroupImageMessage(groupId, file)
                                : JMessageClient.createSingleImageMessage(targetUserName, getAppKey(), file));
                String action = "图片";
                getUserService().requestData(targetUid, action, null);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                getPhotoHelper().showToast("图片发送失败");
            }
        }
    }

    /** Writes the bitmap as a JPEG into the cache; the path of the file. */
    private String saveBitmap(Bitmap bitmap) {
        // The file is named after the current time in milliseconds and placed under MESSAGE_IMAGE
        // in the external cache.
        File file = getUserService().getExternalCacheFile("/MESSAGE_IMAGE/" + System.currentTimeMillis() + ".jpg");
        IOUtils.writeFile(file, IOUtils.getBitmapData(bitmap));
        return file.getPath();
    }

    /**
     * 相册返回图片
     */
    @Override
    public void onGalleryResult(int req, ArrayList<String> selectedImages, ArrayList<Boolean> originPictureStates) {
        // Sends nothing unless the media permission check passes.
        if (!mediaPermissionChecker.isAllowed()) {
            return;
        }
        if (selectedImages != null && !selectedImages.isEmpty()) {

            ImHelper.sendPendingShareMessages(this, targetUid, groupId);

            // selectedImages and originPictureStates are read by the same index, so they must have
            // the same length. Non-original picks are scaled, saved to the cache and recycled,
            // while originals are sent from their own path. A failure is logged and the loop moves
            // on to the next image.
            for (int i = 0; i < selectedImages.size(); i++) {
                String path = selectedImages.get(i);
                boolean originPictureState = originPictureStates.get(i);
                try {
                    if (!originPictureState) {
                        Bitmap bitmap = BitmapUtils.getScaleScanCardPictureBitmap(path);
                        path = saveBitmap(bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    File file = new File(path);
                    ImHelper.sendImMessage(this,
                            isGroup ? JMessageClient.createGroupImageMessage(groupId, file)
                                    : JMessageClient.createSingleImageMessage(targetUserName, getAppKey(), file));
                    String action = "图片";
                    getUserService().requestData(targetUid, action, null);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
    }

    /**
     * 发送名片
     * 
     * @param v
     */
    @OnClick(R.id.plugin_namecard)
    public void switchNameCardClick(View v) {
        // Sends the signed-in user's card into this chat and then resets the input state.
        ImHelper.sendCard(this, getUserInfo(), targetUid, groupId);
        messageController.resetInputState();
    }

    @Override
    public void finish() {
        // Clears the unread state, and when no parent activity is declared, opens ChatListActivity
        // with CLEAR_TOP so leaving the chat lands on the chat list.
        ImHelper.clearUnreadConversations(getApplicationContext(), targetUid, groupId, getAppKey());
        if (getParentActivityClassName() == null) {
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        super.finish();
    }

    /**
     * The bottom panel views, filled in by refreshBottomPanel and hidden again after a send.
     */
    private View bidInterestLayout;
    private SimpleDraweeView productImage;
    private TextView priceText;
    private TextView unitText;

    /**
     * Starts from the intent extra, is cleaned in onCreate and loadUserName, and may be replaced
     * by a local or fetched user name or phone number.
     */
    private String displayName;
}
