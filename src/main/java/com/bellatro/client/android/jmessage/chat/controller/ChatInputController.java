/*
 * Runs the chat screen's input bar: a text box, a voice-record button, an emoji panel, a "more"
 * plugin panel and a send button. The constructor injects the views, puts the bar into text mode
 * through resetInputState, wires the three switch listeners and the emoji pager, and finally
 * attaches the text box listeners. The switch listeners share the faceShown, pluginShown and
 * voiceShown flags: each one flips its own flag and hides the panels the others opened.
 * checkBanned and refreshBlockState ask the user service for ban or block flags, then post their
 * UI changes to the activity's main handler, where they disable the bar or re-enable it.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Message;

import com.teldefen.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.adapter.FacePagerAdapter;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.custommsg.ContactInfoFilter;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 负责处理聊天输入相关功能
 */
public final class ChatInputController {

    /**
     * Root of the whole input bar; hideInputLayout collapses it.
     */
    @ViewInject(R.id.input_layout)
    public View inputLayout;
    /**
     * Optional extra layout; resetInputState checks it for null before touching it.
     */
    @ViewInject(R.id.special_layout)
    private View specialLayout;
    /**
     * 切换语音输入的按钮
     */
    @ViewInject(R.id.voice_switch)
    public ImageView voiceSwitch;
    /**
     * 语音输入按钮
     */
    @ViewInject(R.id.voice_button)
    public RecordVoiceButtonController voiceButton;
    /**
     * 文字输入框
     */
    @ViewInject(R.id.input_message)
    public EditText inputMessage;
    /**
     * 切换表情面板按钮
     */
    @ViewInject(R.id.face_switch)
    public ImageButton faceSwitch;
    /**
     * 表情输入面板容器
     */
    @ViewInject(R.id.face_container)
    public ViewGroup faceContainer;
    /**
     * 表情分页
     */
    @ViewInject(R.id.face_viewpager)
    public ViewPager faceViewPager;
    /**
     * 切换更多输入的按钮
     */
    @ViewInject(R.id.plugin_switch)
    public ImageView pluginSwitch;
    /**
     * 更多输入容器
     */
    @ViewInject(R.id.plugin_container)
    public ViewGroup pluginContainer;
    /**
     * 发送按钮
     */
    @ViewInject(R.id.button_sent)
    public Button sendButton;

    /**
     * Host screen; it supplies the user service, main handler, message list and group-chat
     * controller used by the listeners.
     */
    private AbstractMessageListActivity activity;
    private String conversationKey;
    /**
     * True when groupId > 0; sendListener uses it to choose between a group text message and a
     * single text message.
     */
    private boolean isGroup;
    /**
     * 键盘管理器
     */
    private InputMethodManager inputMethodManager;
    /**
     * Panel flags shared by the switch listeners; resetInputState clears all three.
     */
    public boolean faceShown = false;
    public boolean pluginShown = false;
    public boolean voiceShown = false;
    /**
     * Id of the chat partner; used for friend checks, block queries and sending.
     */
    private long targetId;
    private long groupId;


    /**
     * Last known block flags from the server, each 0 or 1; starting at 0 means a first response of
     * 0/0 changes nothing and posts no UI update.
     */
    private int blockedByMe = 0;
    private int blockedByOther = 0;

    /**
     * Views must be injected before resetInputState, because it writes to every injected view;
     * listeners are attached last so the reset does not trigger them.
     */
    public ChatInputController(AbstractMessageListActivity context, long targetId, long groupId) {
        this.activity = context;
        this.targetId=targetId;
        this.groupId=groupId;
        isGroup=groupId>0;
        // In a group chat the key is built from uid 0 rather than the target.
        conversationKey = ImHelper.uidToImName(!isGroup?targetId:0);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // init views
        ViewUtils.inject(this, this.activity);
        // init input
        resetInputState();

        // Paste is disabled only when running as the BizSocialnet app.
        if (ImHelper.isBizSocialnetApp()) {
            // 禁止粘贴
            ActivityHelper.disablePaste();
        }

        // 事件处理
        sendButton.setOnClickListener(sendListener);
        voiceSwitch.setOnClickListener(voiceSwitchListener);
        faceSwitch.setOnClickListener(faceSwitchListener);
        pluginSwitch.setOnClickListener(pluginSwitchListener);
        // The indicator dots live inside faceContainer; the adapter also receives the text box and
        // the pager.
        final ViewGroup faceIndicatorGroup = (ViewGroup) faceContainer.findViewById(R.id.indicatorGroup);
        final FacePagerAdapter adapter = new FacePagerAdapter(activity, inputMessage,
                faceIndicatorGroup, faceViewPager, faceContainer);
        faceViewPager.setAdapter(adapter);

        // 监听事件
        setupListeners();
    }

    /**
     * 获取输入辅助类
     */
    public final ActivityHelper getInputHelper() {
        // The keyboard helper is the activity's photo helper; this class only uses it to hide the
        // keyboard.
        return activity.getPhotoHelper();
    }

    /**
     * Puts the bar back into plain text mode with every panel closed. The send button and the
     * plugin switch share one slot: non-empty text shows send and hides the plugin switch. For
     * example, text "hi" gives send VISIBLE and plugin GONE, while empty text gives the reverse.
     */
    public final void resetInputState() {
        // reset status
        faceShown = false;
        pluginShown = false;
        voiceShown = false;
        // show voice button, hide input message
        voiceSwitch.setVisibility(View.VISIBLE);
        voiceSwitch.setImageResource(R.drawable.jmessage_chat_btn_voice_2x);
        voiceButton.setVisibility(View.GONE);
        inputMessage.setVisibility(View.VISIBLE);
        voiceButton.setText(R.string.jmessage_record_voice_hint);
        // hide emotion panel
        faceSwitch.setVisibility(View.VISIBLE);
        faceSwitch.setImageResource(R.drawable.jmessage_chat_btn_majo_2x);
        faceContainer.setVisibility(View.GONE);
        // hide plugin panel
        pluginSwitch.setVisibility(View.VISIBLE);
        pluginSwitch.setImageResource(R.drawable.jmessage_chat_btn_more_2x);
        pluginContainer.setVisibility(View.GONE);
        // show send button
        sendButton.setVisibility(StringUtils.isEmpty(inputMessage.getText().toString()) ? View.GONE : View.VISIBLE);
        if (sendButton.getVisibility() == View.VISIBLE) {
            pluginSwitch.setVisibility(View.GONE);
        }
        // hide soft keyboard
        getInputHelper().hideKeyboard(inputMessage);

        // 特有布局
        if (specialLayout != null) {
            // The special layout is hidden first, then shown only for friends in the BizSocialnet
            // app; in that case the voice switch shows the keyboard icon, because it toggles this
            // layout instead of voice mode.
            specialLayout.setVisibility(View.GONE);
            if (ImHelper.isBizSocialnetApp() && ChatUtils.isFriend(targetId)) {
                // 只针对好友
                specialLayout.setVisibility(View.VISIBLE);
                voiceSwitch.setImageResource(R.drawable.jmessage_chat_btn_keybord_2x);
            }
        }
    }

    /**
     * Nothing can be typed, recorded or sent from then on.
     */
    public final void disableInput() {
        // Reset first, so panels close and the keyboard hides before the controls are disabled.
        resetInputState();
        voiceSwitch.setEnabled(false);
        faceSwitch.setEnabled(false);
        pluginSwitch.setEnabled(false);
        inputMessage.setEnabled(false);
        sendButton.setEnabled(false);
        voiceButton.setEnabled(false);
    }

    /**
     * 检查是否被禁言
     */
    public final void checkBanned() {
        // The callback keeps the parsed flag and message in its own fields and posts itself to the
        // main handler as the Runnable, so run applies the UI changes there.
        activity.getUserService().loadData(new ProxyCallback() {
            int bannedFlag = -1;
            String bannedMsg = null;

            @Override
            public void onFinish(Object object, RequestCallback.ResponseData responseData) {
                handleResponse((JSONObject) object, responseData);
            }

            public void handleResponse(JSONObject jsonObject, RequestCallback.ResponseData responseData) {
                // 请求结果
                JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // A missing key gives -1, and only a value of 1 bans; any other value leaves the
                // bar untouched.
                bannedFlag = JSONUtils.getInt(result, "isBannedUser", -1);
                bannedMsg = JSONUtils.getString(result, "msg", "").trim();
                activity.mainHandler.post(this);
            }

            @Override
            public void run() {
                // When banned, the tip is hidden, the text is cleared, a fixed hint is shown, and
                // every control is rerouted to the ban toast.
                if (bannedFlag == 1) {
                    // hide the input windows
                    getInputHelper().hideKeyboard(inputMessage);
                    if (activity.conversationLoader != null) {
                        activity.conversationLoader.bannedTipView.setVisibility(View.GONE);
                    }
                    inputMessage.setText("");
                    inputMessage.setHint("你已被系统禁言");
                    // Each tap cancels the previous toast, so rapid taps do not queue several
                    // toasts; nothing shows when the server message is empty.
                    View.OnClickListener toastClickListener = new View.OnClickListener() {
                        Toast toast;

                        @Override
                        public void onClick(View v) {
                            if (StringUtils.isNotEmpty(bannedMsg)) {
                                if (toast != null) {
                                    toast.cancel();
                                }
                                toast = Toast.makeText(activity, bannedMsg, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    };
                    // 禁止事件
                    sendButton.setOnClickListener(toastClickListener);
                    voiceSwitch.setOnClickListener(toastClickListener);
                    faceSwitch.setOnClickListener(toastClickListener);
                    pluginSwitch.setOnClickListener(toastClickListener);
                    // Making the box unfocusable stops the keyboard from opening, so a tap only
                    // reaches the click listener and its toast.
                    inputMessage.setFocusable(false);
                    inputMessage.setFocusableInTouchMode(false);
                    inputMessage.setOnClickListener(toastClickListener);
                }
            }
        });
    }

    public final void refreshBlockState() {
        // Reads "block" (this user blocked the partner) and "isBlocked" (the partner blocked this
        // user); both default to 0 when missing.
        activity.getUserService().fetchGroupInfo(targetId, new ProxyCallback() {
            @Override
            public void onFinish(Object object, RequestCallback.ResponseData responseData) {
                handleResponse((JSONObject) object, responseData);
            }

            public void handleResponse(JSONObject jsonObject, RequestCallback.ResponseData responseData) {
                JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                int block = JSONUtils.getInt(resultJson, "block", 0);
                int isBlocked = JSONUtils.getInt(resultJson, "isBlocked", 0);
                // A UI update is posted only on change. For example, stored 0/0 and a response of
                // block=1 posts run, which disables input; a second identical 1/0 response posts
                // nothing.
                if (blockedByMe != block || blockedByOther != isBlocked) {
                    blockedByMe = block;
                    blockedByOther = isBlocked;
                    activity.mainHandler.post(this);
                }
            }

            @Override
            public void run() {
                // The reset closes the panels and re-applies the default views before the controls
                // are enabled or disabled.
                resetInputState();
                if (blockedByMe == 1 || blockedByOther == 1) {
                    voiceSwitch.setEnabled(false);
                    faceSwitch.setEnabled(false);
                    pluginSwitch.setEnabled(false);
                    inputMessage.setEnabled(false);
                    sendButton.setEnabled(false);
                    voiceButton.setEnabled(false);
                    getInputHelper().hideKeyboard(inputMessage);
                    if (activity.conversationLoader != null) {
                        activity.conversationLoader.bannedTipView.setVisibility(View.GONE);
                    }
                } else {
                    voiceSwitch.setEnabled(true);
                    faceSwitch.setEnabled(true);
                    pluginSwitch.setEnabled(true);
                    inputMessage.setEnabled(true);
                    sendButton.setEnabled(true);
                    voiceButton.setEnabled(true);
                    if (activity.conversationLoader != null) {
                        // The tip is made visible here, then refreshTip hides it again when the
                        // chat is a group.
                        activity.conversationLoader.bannedTipView.setVisibility(View.VISIBLE);
                        activity.conversationLoader.refreshTip();
                    }
                }

                // blockedByMe is tested first, so when both flags are 1 the hint reads as blocked
                // by me.
                if (blockedByMe == 1) {
                    inputMessage.setText("");
                    inputMessage.setHint("你已经屏蔽了该用户");
                } else if (blockedByOther == 1) {
                    inputMessage.setText("");
                    inputMessage.setHint("该用户已经屏蔽了你");
                } else {
                    // Clears any block hint left over from an earlier state.
                    inputMessage.setHint("");
                }
            }
        });
    }

    /** 输入框焦点事件 */
    private final View.OnFocusChangeListener inputFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on any focus change, gained or lost, but only while inputFocused is false;
            // setting the flag first means refreshInput fires once until something clears it.
            if (activity != null && activity.groupChatController != null && !activity.groupChatController.inputFocused) {
                // 键盘弹出
                activity.groupChatController.inputFocused = true;
                activity.groupChatController.refreshInput();
            }
        }
    };
    /** 输入框触屏事件 */
    private final View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
        // Touching the box closes the emoji and plugin panels so only the keyboard is up.
        // Returning false lets the EditText still handle the touch itself, such as placing the
        // cursor.
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 请求焦点
            inputMessage.requestFocus();
            // 键盘被弹起，其他的收起来
            faceSwitch.setImageResource(R.drawable.jmessage_chat_btn_majo_2x);
            faceContainer.setVisibility(View.GONE);
            faceShown = false;
            pluginContainer.setVisibility(View.GONE);
            pluginShown = false;
            if (activity != null && activity.groupChatController != null && !activity.groupChatController.inputFocused) {
                // 键盘弹出
                activity.groupChatController.inputFocused = true;
                activity.groupChatController.refreshInput();
            }
            // 滚动到底部
            if (activity != null && activity.messageAdapter != null) {
                activity.messageAdapter.scrollToBottom();
                // ALWAYS_SCROLL keeps the list pinned to its newest row while the keyboard or a
                // panel changes the visible height.
                activity.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
            return false;
        }
    };
    /** 输入框输入监听 */
    private final TextWatcher inputTextWatcher = new TextWatcher() {
        // Swaps the shared slot on every edit: empty text shows the plugin switch, and any text
        // shows send.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 修改发送按钮状态
            if (StringUtils.isEmpty(s)) {
                pluginSwitch.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            } else {
                pluginSwitch.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
            // 正在输入
            if (activity != null && activity.groupChatController != null && !activity.groupChatController.inputFocused) {
                activity.groupChatController.inputFocused = true;
                activity.groupChatController.refreshInput();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 表情键盘按钮处理事件
     */
    private final View.OnClickListener faceSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the emoji panel hides the keyboard, and closing it forces the keyboard back
            // up on the text box; either way voice mode is left, so the text box is visible again.
            if (faceShown) {
                faceSwitch.setImageResource(R.drawable.jmessage_chat_btn_majo_2x);
                faceContainer.setVisibility(View.GONE);
                // 重新获取焦点
                inputMessage.requestFocus();
                inputMethodManager.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
            } else {
                faceSwitch.setImageResource(R.drawable.jmessage_chat_btn_keybord_2x);
                faceContainer.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
            }
            voiceButton.setVisibility(View.GONE);
            inputMessage.setVisibility(View.VISIBLE);
            voiceSwitch.setImageResource(R.drawable.jmessage_chat_btn_voice_2x);
            voiceShown = false;

            // The flag is flipped only after the branch above, which read its old value.
            faceShown = !faceShown;
            if (pluginShown) {
                pluginContainer.setVisibility(View.GONE);
                pluginShown = false;
            }
            // On opening, the send/plugin slot is recomputed from the text, because voice mode may
            // have hidden the send button.
            if (faceShown) {
                sendButton.setVisibility(StringUtils.isEmpty(inputMessage.getText().toString()) ? View.GONE : View.VISIBLE);
                pluginSwitch.setVisibility(sendButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            // 滚动到底部
            if (activity != null && activity.messageAdapter != null) {
                activity.messageAdapter.scrollToBottom();
                activity.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    };

    /**
     * 音频键盘按钮处理事件
     */
    private final View.OnClickListener voiceSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For BizSocialnet friends this button toggles the special layout instead: the
            // keyboard icon shows while it is visible, the other icon while it is hidden, and no
            // flags change.
            if (ImHelper.isBizSocialnetApp() && ChatUtils.isFriend(targetId)) {
                // 切换特有布局
                specialLayout.setVisibility(specialLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                voiceSwitch.setImageResource(specialLayout.getVisibility() == View.VISIBLE
                        ? R.drawable.jmessage_chat_btn_keybord_2x : R.drawable.jmessage_chat_btn_qhboard_2x);
                return;
            }
            // Leaving voice mode shows the text box and forces the keyboard; entering it swaps in
            // the record button and hides the keyboard.
            if (voiceShown) {
                voiceSwitch.setImageResource(R.drawable.jmessage_chat_btn_voice_2x);
                voiceButton.setVisibility(View.GONE);
                inputMessage.setVisibility(View.VISIBLE);
                // 重新获取焦点
                inputMessage.requestFocus();
                inputMethodManager.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
            } else {
                voiceSwitch.setImageResource(R.drawable.jmessage_chat_btn_keybord_2x);
                voiceButton.setVisibility(View.VISIBLE);
                inputMessage.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
            }
            voiceShown = !voiceShown;
            // In voice mode the send button is hidden whatever the text, so the plugin switch
            // takes the slot; on leaving, the slot again follows the text.
            if (voiceShown) {
                sendButton.setVisibility(View.GONE);
                pluginSwitch.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(StringUtils.isEmpty(inputMessage.getText().toString()) ? View.GONE : View.VISIBLE);
                pluginSwitch.setVisibility(sendButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            faceSwitch.setImageResource(R.drawable.jmessage_chat_btn_majo_2x);
            if (faceShown) {
                faceContainer.setVisibility(View.GONE);
                faceShown = false;
            }
            if (pluginShown) {
                pluginContainer.setVisibility(View.GONE);
                pluginShown = false;
            }

            // 滚动到底部
            if (activity != null && activity.messageAdapter != null) {
                activity.messageAdapter.scrollToBottom();
                activity.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    };

    /**
     * 菜单按钮处理事件
     */
    private final View.OnClickListener pluginSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On closing the plugin panel the keyboard is re-shown only in text mode, since in
            // voice mode the text box is hidden.
            if (pluginShown) {
                pluginContainer.setVisibility(View.GONE);
                if (!voiceShown) {
                    // 重新获取焦点
                    inputMessage.requestFocus();
                    // 以输入方式弹出键盘
                    inputMethodManager.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
                }
            } else {
                pluginContainer.setVisibility(View.VISIBLE);
                // 以更多方式隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
            }
            pluginShown = !pluginShown;
            if (faceShown) {
                faceSwitch.setImageResource(R.drawable.jmessage_chat_btn_majo_2x);
                faceContainer.setVisibility(View.GONE);
            }

            // 滚动到底部
            if (activity != null && activity.messageAdapter != null) {
                activity.messageAdapter.scrollToBottom();
                activity.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    };

    /**
     * 发送消息事件处理
     */
    private final View.OnClickListener sendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing at all happens when the checker refuses or the text is empty.
            if (activity.mediaPermissionChecker.isAllowed()) {
                String text = inputMessage.getText().toString();
                if (StringUtils.isNotEmpty(text)) {
                    // Text holding contact details is not sent: a centered custom toast appears
                    // and the text stays in the box.
                    if (ContactInfoFilter.containsContactInfo(text)) {
                        // 含有敏感词条
                        Toast toast = new Toast(activity);
                        View view = activity.getLayoutInflater().inflate(R.layout.jmessage_chat_text_exists_sensitive_word_dialog, null);
                        toast.setView(view);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (ChatUtils.checkChatPermission(activity, activity.getUserInfo(), text)) {
                        Toast.makeText(activity, R.string.jmessage_chat_tips_send_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        // The box is cleared before sending; pending share messages go out first,
                        // so they come before this text.
                        inputMessage.setText("");
                        // 补发
                        ImHelper.sendPendingShareMessages(activity, targetId, groupId);
                        // 构造消息
                        Message message = isGroup ? JMessageClient.createGroupTextMessage(groupId, text) : ImHelper.buildSingleTextMessage(targetId, activity != null ? activity.getAppKey() : null, text);
                        // 发送
                        ImHelper.sendImMessage(activity, message);
                        // After the IM send, the same text and target are also passed to the user
                        // service with the activity's request callback.
                        activity.getUserService().requestData(targetId, text, activity.requestCallback);
                    }
                }
            }
        }
    };

    /**
     * 折叠输入框
     */
    public final void hideInputLayout() {
        // Null check, so the call is harmless when the layout has no input bar.
        if (inputLayout != null) {
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 监听事件
     */
    private final void setupListeners() {
        // 输入改变
        inputMessage.setOnFocusChangeListener(inputFocusChangeListener);
        // Touch and focus both raise inputFocused on the group-chat controller; the text watcher
        // keeps the send/plugin slot in step with the text.
        inputMessage.setOnTouchListener(inputTouchListener);
        inputMessage.addTextChangedListener(inputTextWatcher);

        // 更多按钮可见
        pluginSwitch.setVisibility(View.VISIBLE);
        // Sets the initial slot by the same rule as resetInputState.
        sendButton.setVisibility(StringUtils.isEmpty(inputMessage.getText().toString()) ? View.GONE : View.VISIBLE);
        if (sendButton.getVisibility() == View.VISIBLE) {
            pluginSwitch.setVisibility(View.GONE);
        }
    }
}
