/*
 * Shows a chat conversation as a ListView: each ImMessageBean row gets a layout picked by its
 * mViewType and is filled in by a MessageViewHolder. getView inflates and caches a holder per
 * recycled row, and bindPosition runs shared steps (text, avatar, send status, image, voice)
 * before one type-specific binder. Adapter-level listeners are shared by all rows and read their
 * target from view tags (tag_message, tag_holder, tag_bean); they handle resending, image
 * browsing, voice playback through one MediaPlayer, and removing group members. reloadMessages
 * fetches the Conversation on demand and rebuilds every bean from the messages already held.
 * Long-press copy and delete, and purchase and order actions, go through AlertDialog and
 * ChatPurchaseHelper.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.teldefen.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.AppH5Constant;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.BrowserJMessageImageContentActivity;
import com.bellatro.client.android.jmessage.chat.custommsg.ActivityUrls;
import com.bellatro.client.android.jmessage.chat.custommsg.CustomMsgType;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.api.ImErrorToaster;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatPurchaseHelper;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.FrescoUtils;
import com.bellatro.client.android.util.AnalyticsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ListView adapter over ImMessageBean items. It keeps the group or single-chat context, cached
 * group permissions and one shared MediaPlayer used by every voice row.
 */
public class ChatMessageAdapter extends AbstractBaseAdapter {
    /**
     * Long-press handler for avatars in group chats. bindUserAvatar attaches it only when the
     * current user can manage the group and the message was received, so the pressed avatar always
     * belongs to another member.
     */
    private View.OnLongClickListener bubbleLongClickListener = new View.OnLongClickListener() {
        // Bean of the most recently long-pressed avatar, stored by onLongClick and read later by
        // kickMember and its dialog callback, so it holds whichever avatar was pressed last.
        ImMessageBean messageBean;
        // Created on the first long press and reused for every later one; the kick item's click
        // handler reads messageBean at click time, so one popup serves every member.
        PopupWindow popupWindow = null;

        // Runs from the popup's kick item. It closes the popup, refuses when the cached group
        // marks the target as owner, and otherwise asks for confirmation before asking the user
        // manager to remove the uid from groupId.
        final void kickMember() {
            // The popup can already be dismissed by its item click before this runs, so the
            // isShowing check keeps dismiss from running twice.
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            // If the group is no longer cached, the owner checks are skipped and the confirmation
            // dialog still opens.
            ImGroupBean group = ImGroupCache.getGroup(ChatMessageAdapter.this.groupId);
            if (group != null) {
                if (group.isOwner(this.messageBean.mUid)) {
                    ChatMessageAdapter.this.getActivityHelper().showToast(R.string.jmessage_chat_text_is_owner_can_not_operate);
                    return;
                } else if (group.isManager(ChatMessageAdapter.this.getUser().getUid()) && group.isOwner(this.messageBean.mUid)) {
                    ChatMessageAdapter.this.getActivityHelper().showToast(R.string.jmessage_chat_text_is_manager_can_not_operate);
                    return;
                }
            }
            // The dialog title is the target's display name plus company, taken from the bean
            // captured at long-press time.
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatMessageAdapter.this.context);
            builder.setTitle(this.messageBean.mShowUserNameCompany);
            builder.setMessage(R.string.jmessage_chat_confirm_kick_he_out_im_group);
            builder.setNegativeButton(R.string.jmessage_chat_text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
            // The removal request is only sent from the positive button; cancel uses the shared
            // listener from ActivityHelper and sends nothing.
            builder.setPositiveButton(R.string.jmessage_chat_text_kick, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The single uid is wrapped in a JSONArray, the shape loadData takes for the
                    // member list.
                    ChatMessageAdapter.this.getUserManager().loadData(ChatMessageAdapter.this.groupId, new JSONArray().put(messageBean.mUid), new ProxyCallback() {
                        // Holds the parsed reply between onFinish and onComplete, so onComplete
                        // can pick the success or failure tip; it stays null if onFinish never
                        // ran.
                        ImApiResponse response;

                        @Override
                        public void onFinish(Object obj, RequestCallback.ResponseData responseData) {
                            // The result object is cast to ImApiResponse with no type check, so
                            // this callback relies on loadData delivering that type.
                            setResponse((ImApiResponse) obj, responseData);
                        }

                        @Override
                        public void onError(Exception e2) {
                            ChatMessageAdapter.this.getActivityHelper().handleError(e2);
                        }

                        public void setResponse(ImApiResponse response, RequestCallback.ResponseData rawResponse) {
                            this.response = response;
                        }

                        @Override
                        public void onComplete() {
                            // A null response, for example after onError, takes the failure
                            // branch, so the user always sees a tip once the call completes.
                            if (this.response != null && this.response.isSuccess()) {
                                ChatMessageAdapter.this.getActivityHelper().showErrorTipsRes(this.response, R.string.text_operate_successful);
                            } else {
                                ChatMessageAdapter.this.getActivityHelper().showErrorTipsRes(this.response, R.string.text_operate_failure);
                            }
                        }
                    });
                }
            });
            builder.show();
        }

        @Override
        public boolean onLongClick(View v) {
            // The bean comes from tag_bean, which bindUserAvatar sets on the avatar view just
            // before attaching this listener.
            this.messageBean = (ImMessageBean) v.getTag(R.id.tag_bean);
            // Returning false here leaves the long press unconsumed, so the view gets its normal
            // handling in single chats or without manage rights.
            if (this.messageBean != null && ChatMessageAdapter.this.isGroupChat && ChatMessageAdapter.this.canManageGroup) {
                ImGroupBean group = ImGroupCache.getGroup(ChatMessageAdapter.this.groupId);
                if (group == null) {
                    return false;
                }
                // A manager may not act on the owner, and the next check stops a manager acting on
                // another manager. In these cases no menu opens.
                if (group.isManager(ChatMessageAdapter.this.getUser().getUid()) && group.isOwner(this.messageBean.mUid)) {
                    return false;
                }
                if (group.isManager(ChatMessageAdapter.this.getUser().getUid()) && group.isManager(this.messageBean.mUid)) {
                    return false;
                }
                // The popup is built once with WRAP_CONTENT size (the -2 arguments) and focusable,
                // so a tap outside or the back key dismisses it.
                if (this.popupWindow == null) {
                    this.popupWindow = new PopupWindow(ChatMessageAdapter.this.inflater.inflate(R.layout.jmessage_chat_popup_menu_user_group_action, (ViewGroup) null), -2, -2, true);
                    this.popupWindow.getContentView().findViewById(R.id.item_kick).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v2) {
                            popupWindow.dismiss();
                            kickMember();
                        }
                    });
                    this.popupWindow.setFocusable(true);
                    this.popupWindow.setOutsideTouchable(true);
                    // A PopupWindow needs a background drawable before outside touches dismiss it;
                    // an empty BitmapDrawable satisfies that without drawing anything visible.
                    this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                }
                // Opens the menu anchored to the avatar, offset horizontally by the avatar's
                // height plus 10 px and vertically by minus its width.
                this.popupWindow.showAsDropDown(v, v.getHeight() + 10, -v.getWidth());
                // Returning true consumes the long press once the menu is showing.
                return true;
            }
            return false;
        }
    };
    /**
     * Tap handler for the resend button on failed sent messages; bindSendStatus puts the failed
     * Message into tag_message.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        // Only the message of the latest tap is kept; each tap overwrites it before sending.
        Message message = null;

        @Override
        public void onClick(View v) {
            this.message = (Message) v.getTag(R.id.tag_message);
            if (this.message != null) {
                // A completion callback is attached only when the message has none, so repeated
                // taps on the same message do not stack duplicate callbacks.
                if (!this.message.isSendCompleteCallbackExists()) {
                    this.message.setOnSendCompleteCallback(new BasicCallback() {
                        @Override
                        public void gotResult(final int status, final String description) {
                            // The analytics event records the status code and description joined
                            // as one string, for example code 0 with an empty description becomes
                            // "0".
                            AnalyticsUtils.onEvent(ChatMessageAdapter.this.context, "LogJMessageSendCallback", status + description);
                            // UI work is posted to the adapter's handler so the toast and list
                            // refresh run on the handler's thread whatever thread delivers
                            // gotResult.
                            ChatMessageAdapter.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 0 is treated as success; any other code is shown
                                    // through ImErrorToaster before the list refreshes to update
                                    // the send status icons.
                                    if (status != 0) {
                                        ImErrorToaster.showErrorToast(ChatMessageAdapter.this.context, status);
                                    }
                                    ChatMessageAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
                // The message is resent as is; the refresh right after lets bindSendStatus show
                // the spinner while the status is send_going.
                JMessageClient.sendMessage(this.message);
                ChatMessageAdapter.this.notifyDataSetChanged();
            }
        }
    };
    /**
     * Play and stop handler for voice rows. It remembers the holder and message being played, so a
     * second tap on the same row stops playback and a tap on another row switches to it.
     */
    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        // Holder of the row whose icon is animating; showPlayingAnimation and stopAnimation draw
        // into its voiceIcon.
        MessageViewHolder holder;
        // Stream that feeds the MediaPlayer's file descriptor; it stays open during playback and
        // is closed and set to null on completion or stop.
        private FileInputStream inputStream;
        Message message;

        // Starts the animation first, then stops and resets the shared player, opens the voice
        // file's local path and plays it. Any failure from opening, preparing or starting goes to
        // stopPlayback, which restores the static icon.
        private void startPlayback() {
            showPlayingAnimation();
            try {
                // The shared player may still be playing another row's clip, so it is stopped
                // before reset.
                if (ChatMessageAdapter.this.mediaPlayer.isPlaying()) {
                    ChatMessageAdapter.this.mediaPlayer.stop();
                }
                // reset returns the player to the idle state, which setDataSource requires when
                // the player was used before.
                ChatMessageAdapter.this.mediaPlayer.reset();
                VoiceContent voiceContent = (VoiceContent) this.message.getContent();
                // getLocalPath must point to a downloaded file; if it does not exist,
                // FileInputStream throws and the catch block stops playback.
                this.inputStream = new FileInputStream(voiceContent.getLocalPath());
                ChatMessageAdapter.this.mediaPlayer.setDataSource(this.inputStream.getFD());
                // prepare runs synchronously, so start can follow immediately; a long file would
                // block the calling thread while it prepares.
                ChatMessageAdapter.this.mediaPlayer.prepare();
                ChatMessageAdapter.this.mediaPlayer.start();
                // The completion listener is set after start, on the shared player; it restores
                // the icon of the holder stored in this listener and closes the stream.
                ChatMessageAdapter.this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopAnimation();
                        try {
                            if (ChatMessageAdapter.this.mediaPlayer.isPlaying()) {
                                ChatMessageAdapter.this.mediaPlayer.stop();
                            }
                            // The stream is nulled after closing so a later stopPlayback does not
                            // close it a second time.
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // On any failure the static icon is restored by stopPlayback, so the row never
                // keeps animating without sound.
                e.printStackTrace();
                stopPlayback();
            }
        }

        // The animated drawable is chosen by direction and started at once; isAnimating later
        // detects playback by the icon being an AnimationDrawable.
        private void showPlayingAnimation() {
            this.holder.voiceIcon.setImageResource(this.message.getDirect() == MessageDirect.receive ? R.drawable.jmessage_chat_anim_receive_yy_audio_player : R.drawable.jmessage_chat_anim_send_yy_audio_player);
            ((AnimationDrawable) this.holder.voiceIcon.getDrawable()).start();
        }

        // Replaces the icon with the static third frame for the message's direction; after that,
        // isAnimating returns false for this holder.
        private void stopAnimation() {
            Drawable icon = this.holder.voiceIcon.getBackground();
            if (icon != null && (icon instanceof AnimationDrawable)) {
                ((AnimationDrawable) icon).stop();
            }
            this.holder.voiceIcon.setImageResource(this.message.getDirect() == MessageDirect.receive ? R.drawable.jmessage_chat_icon_receive_yy_audio_player_3 : R.drawable.jmessage_chat_icon_send_yy_audio_player_3);
        }

        // Shared stop path for a second tap, a switch to another row and a failed start: restores
        // the icon, stops the player if needed and closes the stream, printing any close error.
        private void stopPlayback() {
            stopAnimation();
            try {
                if (ChatMessageAdapter.this.mediaPlayer.isPlaying()) {
                    ChatMessageAdapter.this.mediaPlayer.stop();
                }
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Detects playback by drawable type alone: showPlayingAnimation installs an
        // AnimationDrawable and stopAnimation replaces it with a static image.
        private boolean isAnimating() {
            Drawable icon = this.holder.voiceIcon.getDrawable();
            return icon != null && (icon instanceof AnimationDrawable);
        }

        @Override
        public void onClick(View v) {
            // Holder and message come from tags set by bindVoiceContent, so a recycled row always
            // reports the message it currently shows.
            MessageViewHolder holder = (MessageViewHolder) v.getTag(R.id.tag_holder);
            Message message = (Message) v.getTag(R.id.tag_message);
            if (this.holder != null && this.message != null && this.holder != holder && this.message != message && isAnimating()) {
                stopPlayback();
            }
            // The stored holder and message are replaced before the checks below, so every later
            // step acts on the tapped row.
            this.holder = holder;
            this.message = message;
            // Nothing happens when either tag is missing, for example on a view not bound by
            // bindVoiceContent.
            if (this.holder == null || this.message == null) {
                return;
            }
            // Tapping a row that is already animating only stops it, which makes each voice bubble
            // a play/stop toggle.
            if (isAnimating()) {
                stopPlayback();
                return;
            }
            // Only received voice messages carry the read flag; an absent isRead extra counts as
            // unread.
            if (this.message.getDirect() == MessageDirect.receive) {
                Boolean bool = this.message.getContent().getBooleanExtra("isRead");
                // The first play marks the message read in memory, hides the red dot (GONE) and,
                // when a conversation is loaded, stores the flag so it survives a reload.
                if (bool == null ? true : !bool.booleanValue()) {
                    this.message.getContent().setBooleanExtra("isRead", true);
                    this.holder.unreadDot.setVisibility(8);
                    if (ChatMessageAdapter.this.conversation != null) {
                        ChatMessageAdapter.this.conversation.updateMessageExtra(this.message, "isRead", Boolean.valueOf(true));
                    }
                }
            }
            // Playback starts after the read bookkeeping, so the dot is hidden even when the file
            // then fails to play.
            startPlayback();
        }
    };
    /**
     * Message chosen by tapping an unpublished purchase-release row; set in bindPurchaseRelease
     * and left public for other code to read.
     */
    public Message selectedMessage;
    /**
     * One player for the whole list, so only one voice clip plays at a time; onDataReset releases
     * it.
     */
    protected final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Opens the image browser for the tapped image message, passing the chat target, message id
     * and app key as extras.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = (Message) v.getTag(R.id.tag_message);
            if (message != null) {
                Intent intent = new Intent(ChatMessageAdapter.this.context, BrowserJMessageImageContentActivity.class);
                intent.putExtra("extra_jmessage_singleConversationUsername", ChatMessageAdapter.this.singleConversationUsername);
                intent.putExtra("extra_jmessage_groupConversationGroupId", ChatMessageAdapter.this.groupId);
                intent.putExtra("extra_jmessage_messageId", message.getId());
                // The app key comes from the loaded conversation when there is one, otherwise from
                // the message itself.
                if (ChatMessageAdapter.this.conversation != null) {
                    intent.putExtra("extra_stringAppKeyForSingleConversation", ChatMessageAdapter.this.conversation.getTargetAppKey());
                } else {
                    // For a sent message the other side is the target, so its target app key is
                    // used; for a received one the sender's app key is used.
                    intent.putExtra("extra_stringAppKeyForSingleConversation", message.getDirect() == MessageDirect.send ? message.getTargetAppKey() : message.getFromAppKey());
                }
                ChatMessageAdapter.this.context.startActivity(intent);
            }
        }
    };
    /**
     * True when the cached group lists the current user as owner or manager at construction; it
     * gates avatar long-press and the kick menu.
     */
    private boolean canManageGroup = false;
    public Conversation conversation;
    /**
     * Public counter of rows that carry a JMessage; add raises it and a successful delete lowers
     * it.
     */
    public int messageCount = 0;
    /**
     * Screen density, used to turn the 100dp and 150dp image limits and the voice bubble width
     * into pixels.
     */
    private double density;
    private long groupId;
    /**
     * True when groupId is positive; a zero or negative id selects single-chat behaviour
     * throughout the adapter.
     */
    private boolean isGroupChat;
    /**
     * Marks the current user as group owner; set from the cache in the constructor or from the
     * conversation's group info, and never reset to false.
     */
    private boolean isGroupOwner = false;
    private ListView listView;
    private AbstractMessageListActivity mActivity;
    private long myUid;
    private String singleConversationUsername;

    /**
     * groupId 0 or less makes this a single chat. myUid is also turned into the IM user name used
     * to look up the single conversation.
     */
    public ChatMessageAdapter(AbstractMessageListActivity activity, ListView listView, long myUid, long groupId) {
        super(activity, listView);
        this.mActivity = activity;
        this.listView = listView;
        // The single-chat username is derived from myUid through ImHelper.uidToImName, and the
        // same value is passed to the image browser.
        this.singleConversationUsername = ImHelper.uidToImName(myUid);
        this.myUid = myUid;
        this.groupId = groupId;
        this.density = activity.getResources().getDisplayMetrics().density;
        // Example: groupId 1024 makes isGroupChat true and reads permissions from the cache;
        // groupId 0 skips the group block, leaving both flags false.
        this.isGroupChat = this.groupId > 0;
        if (this.isGroupChat) {
            ImGroupBean group = ImGroupCache.getGroup(this.groupId);
            if (group != null) {
                // Permissions are read once here; if the group is not cached yet, canManageGroup
                // stays false for the life of this adapter.
                this.canManageGroup = group.isOwner(getUser().getUid()) || group.isManager(getUser().getUid());
                this.isGroupOwner = group.isOwner(getUser().getUid());
            }
            updateGroupOwnerFlag();
        }
    }

    /**
     * Sets isGroupOwner to true when the conversation's GroupInfo names the current user's IM name
     * as owner; it only checks when the flag is still false and a group conversation is loaded.
     */
    private final void updateGroupOwnerFlag() {
        // Once the flag is true, later calls return at once, so a change of ownership afterwards
        // is not reflected.
        if (!this.isGroupOwner && this.isGroupChat && this.conversation != null && this.conversation.getType() == ConversationType.group) {
            Object ob = this.conversation.getTargetInfo();
            if (ob != null && (ob instanceof GroupInfo)) {
                // Ownership is matched by IM username, so the current uid is converted with the
                // same uidToImName mapping used elsewhere.
                String imGroupName = ((GroupInfo) ob).getGroupOwner();
                String imUsername = ImHelper.uidToImName(getUser().getUid());
                if (imGroupName != null && imGroupName.equals(imUsername)) {
                    this.isGroupOwner = true;
                }
            }
        }
    }

    /**
     * Reloads the list from the messages already held. It fetches the conversation if missing,
     * refreshes the owner flag, rebuilds every bean and scrolls to the end.
     */
    public void reloadMessages() {
        if (this.conversation == null) {
            // The conversation is fetched only once; group chats look it up by groupId, single
            // chats by username and the activity's app key.
            this.conversation = this.isGroupChat ? JMessageClient.getGroupConversation(this.groupId) : JMessageClient.getSingleConversation(this.singleConversationUsername, this.mActivity.getAppKey());
        }
        updateGroupOwnerFlag();
        List<Message> messageList = new ArrayList<>();
        // Only beans that carry a Message are kept; rows without one are dropped here, and the
        // list is rebuilt from messages alone.
        for (ImMessageBean beanItem : getItems()) {
            if (beanItem.mJMessageObject != null) {
                messageList.add(beanItem.mJMessageObject);
            }
        }
        // Items are cleared before the rebuilt beans are added, so the list never holds the old
        // and new beans together.
        clearItems();
        addAll(ImMessageBean.buildMessageList(this.context, messageList, getUser()));
        // The data change is reported before scrolling, so the ListView knows the new item count
        // when the posted scroll runs.
        notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * The scroll is posted to the ListView's queue so it runs after pending layout, once the new
     * rows are measured.
     */
    public void scrollToBottom() {
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                ChatMessageAdapter.this.listView.setSelection(ChatMessageAdapter.this.listView.getBottom());
            }
        });
    }

    /**
     * ListView requires each value from getItemViewType to lie between 0 and this count minus 1;
     * the layouts handled in getView go up to 51, so 53 leaves room.
     */
    @Override
    public int getViewTypeCount() {
        return 53;
    }

    @Override
    public AbstractBaseAdapter.AdapterBean getItemAt(int position) {
        return getMessageBean(position);
    }

    /**
     * Accepts only beans whose view type is not -1, returning false for them; objects that are not
     * ImMessageBean pass through and are counted.
     */
    @Override
    public boolean add(AbstractBaseAdapter.AdapterBean bean) {
        ImMessageBean messageBean = null;
        if (bean instanceof ImMessageBean) {
            messageBean = (ImMessageBean) bean;
        }
        if (messageBean == null || messageBean.mViewType != -1) {
            // messageCount tracks accepted messages only, the paging offset: local notices are
            // not counted. The delete path in the long-click dialog decrements it to keep the two
            // in step.
            if (messageBean == null || messageBean.mJMessageObject != null) {
                this.messageCount++;
            }
            return super.add(bean);
        }
        // A rejected bean is not added and the count is unchanged.
        return false;
    }

    /**
     * Casts the base item to ImMessageBean; every bean accepted through add is expected to be one
     * for this cast to hold.
     */
    public ImMessageBean getMessageBean(int position) {
        return (ImMessageBean) super.getItemAt(position);
    }

    /**
     * Narrows the base collection to ImMessageBean with an unchecked cast; reloadMessages iterates
     * it as such.
     */
    @Override
    public Collection<? extends ImMessageBean> getItems() {
        return (Collection) super.getItems();
    }

    @Override
    public Object getItem(int position) {
        return getMessageBean(position);
    }

    /**
     * Inflates a layout per view type only when no recycled view is given, injects the holder's
     * views and applies circular avatars once; every call then binds the row through bindPosition.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // Reusing convertView is only correct because ListView hands back views of the same item
        // type, which getItemViewType reports from the bean.
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = null;
            // Several types share a layout, for example 23, 42 and 47 all use the receive text
            // card, and the binder switch in bindPosition sets the content for each.
            switch (getItemViewType(position)) {
                case 0:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text, parent, false);
                    break;
                case 1:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text, parent, false);
                    break;
                case 2:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_image, parent, false);
                    break;
                case 3:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_image, parent, false);
                    break;
                case 6:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_voice, parent, false);
                    break;
                case 7:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_voice, parent, false);
                    break;
                case 12:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
                    break;
                case 13:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text, parent, false);
                    break;
                case 14:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_phone_or_wechat_exchange_request, parent, false);
                    break;
                case 15:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
                    break;
                case 16:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
                    break;
                case 17:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
                    break;
                case 18:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_phone_or_wechat_exchange_request, parent, false);
                    break;
                case 19:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
                    break;
                case 20:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
                    break;
                case 21:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
                    break;
                case 22:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_time, parent, false);
                    break;
                case 23:
                case 42:
                case 47:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_card, parent, false);
                    break;
                case 24:
                case 43:
                case 46:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text_card, parent, false);
                    break;
                case 25:
                case 36:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_browse_product_or_bid_interest, parent, false);
                    break;
                case 26:
                case 37:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text_browse_product_or_bid_interest, parent, false);
                    break;
                case 27:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_browse_product_or_bid_interest, parent, false);
                    break;
                case 28:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text_browse_product_or_bid_interest, parent, false);
                    break;
                case 29:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_recommend_users, parent, false);
                    break;
                case 30:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_recommend_product, parent, false);
                    break;
                case 31:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_recommend_purchase, parent, false);
                    break;
                case 32:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_promote_results, parent, false);
                    break;
                case 33:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_promote_picture_content, parent, false);
                    break;
                case 34:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_bid_quote, parent, false);
                    break;
                case 35:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text_bid_quote, parent, false);
                    break;
                case 38:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_bid_interest, parent, false);
                    break;
                case 39:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text_bid_interest, parent, false);
                    break;
                case 40:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_invite_group_member, parent, false);
                    break;
                case 41:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text_invite_group_member, parent, false);
                    break;
                case 44:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_send_text_news_article, parent, false);
                    break;
                case 45:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_receive_text_news_article, parent, false);
                    break;
                case 48:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_one_step_pay, parent, false);
                    break;
                case 49:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_ask_sendmessage, parent, false);
                    break;
                case 50:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_purchase_release, parent, false);
                    break;
                case 51:
                    convertView = this.inflater.inflate(R.layout.jmessage_chat_item_purchase_release_finish, parent, false);
                    break;
            }
            // Types with no case above (for example 4, 5 or 52) fall back to the gray line bar
            // layout, so getView never returns null.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.jmessage_chat_item_split_gray_line_bar, parent, false);
            }
            // xUtils fills the @ViewInject fields from this layout; views a layout lacks stay
            // null, which is why the binders check each field before use.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            // Circle rounding is set on the drawee hierarchy when the view is created, so recycled
            // rows keep it without redoing it.
            if (ImHelper.useCircleAvatar()) {
                if (holder.userAvatar != null) {
                    holder.userAvatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
                }
                if (holder.userAvatar2 != null) {
                    holder.userAvatar2.getHierarchy().setRoundingParams(RoundingParams.asCircle());
                }
                if (holder.recommendAvatar1 != null) {
                    holder.recommendAvatar1.getHierarchy().setRoundingParams(RoundingParams.asCircle());
                }
                if (holder.recommendAvatar2 != null) {
                    holder.recommendAvatar2.getHierarchy().setRoundingParams(RoundingParams.asCircle());
                }
                if (holder.recommendAvatar3 != null) {
                    holder.recommendAvatar3.getHierarchy().setRoundingParams(RoundingParams.asCircle());
                }
            }
        } else {
            // A recycled view already carries its holder in the plain tag set when it was created.
            holder = (MessageViewHolder) convertView.getTag();
        }
        // Binding happens on every call, fresh or recycled, so each binder must reset any state a
        // previous row left on the views.
        holder.bindPosition(position);
        return convertView;
    }

    /**
     * The bean's stored type drives layout choice, so a bean's mViewType must not change while the
     * bean is in the list.
     */
    @Override
    public int getItemViewType(int position) {
        return getMessageBean(position).mViewType;
    }

    /**
     * Sets a placeholder size from a nominal width and height, widening anything narrower than
     * 100dp to 100dp while keeping the aspect ratio. Example at density 2: 121x87 becomes width
     * 200 px, height about 143.8, ratio about 1.39.
     */
    private void setImageSize(double width, double height, SimpleDraweeView imageView) {
        double heightDp = height;
        double widthDp = width;
        // Scaling the height by the same factor as the width keeps width/height unchanged, so only
        // the layout width really changes.
        if (width < 100.0d * this.density) {
            heightDp = height * (100.0d * this.density / width);
            widthDp = 100.0d * this.density;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) widthDp;
        // Height is WRAP_CONTENT (-2); the drawee derives it from the width and the aspect ratio
        // set below.
        params.height = -2;
        imageView.setLayoutParams(params);
        // The ratio is width over height; a height of 0 would make it infinite, so callers pass
        // positive sizes.
        imageView.setAspectRatio((float) (widthDp / heightDp));
    }

    /**
     * Sizes an image view from a file's pixel dimensions without loading the bitmap. Example at
     * density 2: an 80x300 image is widened to 200, its height grows to 750, then the height is
     * capped at 300, so the ratio is 200/300.
     */
    private void setImageSizeFromFile(String pathName, SimpleDraweeView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap, so large thumbnails cost no memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // outHeight and outWidth are raw pixels yet are compared with dp limits times density, so
        // they are treated as pixels.
        double heightDp = options.outHeight;
        double widthDp = options.outWidth;
        // A narrow image is widened to 100dp and its height scaled by the same factor, keeping its
        // shape before the height cap is applied.
        if (widthDp < 100.0d * this.density) {
            heightDp = heightDp * (100.0d * this.density / widthDp);
            widthDp = 100.0d * this.density;
        }
        // the height used for the aspect ratio is capped at 150dp
        if (!(heightDp < 150.0d * this.density)) {
            heightDp = 150.0d * this.density;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) widthDp;
        params.height = -2;
        imageView.setLayoutParams(params);
        imageView.setAspectRatio((float) (widthDp / heightDp));
    }

    /**
     * Releases the shared MediaPlayer before the base reset, freeing its native resources when the
     * adapter's data is reset.
     */
    @Override
    public void onDataReset() {
        // After release the player cannot be used again, so voice taps after this reset have no
        // working player.
        this.mediaPlayer.release();
        super.onDataReset();
    }

    /**
     * Per-row holder and click target. It keeps the injected views of one layout and the bean it
     * currently shows, and routes row clicks and long presses by view type.
     */
    public class MessageViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @ViewInject(com.teldefen.R.id.btn_ok)
        public Button OkButton;

        @ViewInject(com.teldefen.R.id.txt_content_content)
        public TextView contentText;

        @ViewInject(com.teldefen.R.id.txt_count_price)
        public TextView countPriceText;

        @ViewInject(com.teldefen.R.id.btn_begin_release)
        public Button exclaimTextView;

        @ViewInject(com.teldefen.R.id.image_content)
        public ImageView imageContent;

        @ViewInject(com.teldefen.R.id.imageproduct4)
        public SimpleDraweeView imgproduct4;

        @ViewInject(com.teldefen.R.id.imageproduct5)
        public SimpleDraweeView imgproduct5;

        @ViewInject(com.teldefen.R.id.text_title)
        public TextView isDefaultTextView;

        @ViewInject(com.teldefen.R.id.txt_ok)
        public TextView isOkText;

        @ViewInject(com.teldefen.R.id.button_negative)
        public Button negativeButton;

        @ViewInject(com.teldefen.R.id.button_positive)
        public Button positiveButton;

        @ViewInject(com.teldefen.R.id.text_product_area)
        public TextView productAreaText;

        @ViewInject(com.teldefen.R.id.product_icon)
        public SimpleDraweeView productIcon;

        @ViewInject(com.teldefen.R.id.imageproduct1)
        public SimpleDraweeView productImg1;

        @ViewInject(com.teldefen.R.id.imageproduct2)
        public SimpleDraweeView productImg2;

        @ViewInject(com.teldefen.R.id.imageproduct3)
        public SimpleDraweeView productImg3;

        @ViewInject(com.teldefen.R.id.text_product_name)
        public TextView productNameText;

        @ViewInject(com.teldefen.R.id.text_product_price)
        public TextView productPriceText;

        @ViewInject(com.teldefen.R.id.re_user_icon1)
        public SimpleDraweeView recommendAvatar1;

        @ViewInject(com.teldefen.R.id.re_user_icon2)
        public SimpleDraweeView recommendAvatar2;

        @ViewInject(com.teldefen.R.id.re_user_icon3)
        public SimpleDraweeView recommendAvatar3;

        @ViewInject(com.teldefen.R.id.tx_item_product_check_all)
        public TextView showAllproductTextTextView;

        @ViewInject(com.teldefen.R.id.tx_promote_check)
        public TextView txCheckextView;

        @ViewInject(com.teldefen.R.id.tx_promote_count)
        public TextView txCountView;

        @ViewInject(com.teldefen.R.id.ln_promote_group)
        public LinearLayout txlanifroGroupView;

        @ViewInject(com.teldefen.R.id.text_detail)
        public TextView txtdetailTextView;

        @ViewInject(com.teldefen.R.id.text_mark_user_mark)
        public TextView userMakrTextView;

        /**
         * Bubble container of most layouts; when present it carries the row's long-press and most
         * content click listeners.
         */
        @ViewInject(com.teldefen.R.id.message_layout)
        public View messageLayout = null;

        @ViewInject(com.teldefen.R.id.text_content)
        public TextView messageText = null;

        @ViewInject(com.teldefen.R.id.text_content_2)
        public TextView messageText2 = null;

        @ViewInject(com.teldefen.R.id.user_icon)
        public SimpleDraweeView userAvatar = null;

        @ViewInject(com.teldefen.R.id.user_icon_right)
        public SimpleDraweeView userAvatarRight = null;

        @ViewInject(com.teldefen.R.id.send_mark)
        public ProgressBar sendProgress = null;

        @ViewInject(com.teldefen.R.id.fail_resend_mark)
        public ImageButton resendButton = null;

        @ViewInject(com.teldefen.R.id.message_user_mark)
        public View userMarkView = null;

        @ViewInject(com.teldefen.R.id.text_mark_user_name)
        public TextView userMarkTextView = null;

        @ViewInject(com.teldefen.R.id.voice_content)
        public View voiceContent = null;

        @ViewInject(com.teldefen.R.id.image_voice_yy)
        public ImageView voiceIcon = null;

        @ViewInject(com.teldefen.R.id.text_voice_millis)
        public TextView voiceDurationText = null;

        @ViewInject(com.teldefen.R.id.red_point)
        public ImageView unreadDot = null;

        @ViewInject(com.teldefen.R.id.user_icon_2)
        public SimpleDraweeView userAvatar2 = null;

        @ViewInject(com.teldefen.R.id.text_user_name)
        public TextView userNameText = null;

        @ViewInject(com.teldefen.R.id.text_user_company)
        public TextView userCompanyText = null;
        /**
         * Reused buffer for the purchase category list in bindPurchaseRelease; it is cleared
         * before each use because the holder outlives any one row.
         */
        StringBuilder builder = new StringBuilder();
        /**
         * Bean of the row this holder last bound; click and long-press handlers read it, so they
         * always act on the currently shown message.
         */
        public ImMessageBean messageBean = null;

        MessageViewHolder() {
        }

        /**
         * Sets the text and link handling of the main text view and hides the send spinner and
         * resend button, which bindSendStatus may show again right after.
         */
        private void bindTextStyle() {
            if (this.messageText != null) {
                // Mask 15 turns on web, email, phone and map links together.
                this.messageText.setAutoLinkMask(15);
                // Only layouts whose text view has the tag "linkable" get LinkMovementMethod, so
                // links are tappable only there.
                if ("linkable".equals(this.messageText.getTag())) {
                    this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // For this custom message type, links are turned off and the bubble click goes to
                // this holder's onClick, which handles the type through handleSelectedItems.
                if (this.messageBean.mCustomMsgTypeFromMsgBodyExtras == CustomMsgType.JMSGCustomMsgType_OpenHongBaoFromXiaoMiShuContent.code) {
                    this.messageText.setMovementMethod(null);
                    this.messageText.setAutoLinkMask(0);
                    this.messageLayout.setOnClickListener(this);
                }
                // The text comes from the bean's prepared SpannableString, so any styling done
                // while building the bean is kept.
                this.messageText.setText(this.messageBean.mMessageContentSpannableString);
            }
            // Hidden as INVISIBLE (4) so the row keeps its space; this runs before bindSendStatus
            // so the spinner and button start hidden on every bind.
            if (this.sendProgress != null) {
                this.sendProgress.setVisibility(4);
            }
            if (this.resendButton != null) {
                this.resendButton.setVisibility(4);
            }
        }

        /**
         * Fills the avatar and, in group chats, the sender mark and name. The avatar shows the
         * current user for sent messages and the bean's sender otherwise, and long-press is only
         * enabled for managers on others' messages.
         */
        private void bindUserAvatar() {
            int i = 8;
            Message message = this.messageBean.mJMessageObject;
            if (message != null && this.userAvatar != null) {
                boolean sender = message.getDirect() == MessageDirect.send;
                // The uid stored in tag_user_uid follows the same choice as the avatar, so a tap
                // opens the profile of the person shown.
                long uid = sender ? ChatMessageAdapter.this.getUser().getUid() : this.messageBean.mUid;
                String avatar = sender ? ChatMessageAdapter.this.getUser().avatar : this.messageBean.mAvatar;
                FrescoUtils.setImagePath(this.userAvatar, avatar);
                this.userAvatar.setTag(R.id.tag_user_uid, Long.valueOf(uid));
                this.userAvatar.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().emptyClickListener);
                this.userAvatar.setClickable(ChatMessageAdapter.this.getActivityHelper().emptyClickListener != null);
                // When the condition fails, the listener is removed and long-click disabled so a
                // recycled view does not keep one from an earlier row.
                if (ChatMessageAdapter.this.isGroupChat && ChatMessageAdapter.this.canManageGroup && !sender) {
                    this.userAvatar.setTag(R.id.tag_bean, this.messageBean);
                    this.userAvatar.setOnLongClickListener(ChatMessageAdapter.this.bubbleLongClickListener);
                } else {
                    this.userAvatar.setOnLongClickListener(null);
                    this.userAvatar.setLongClickable(false);
                }
            }
            if (this.userMarkView != null) {
                // The mark line is VISIBLE (0) only in group chats and GONE (8) in single chats.
                this.userMarkView.setVisibility(ChatMessageAdapter.this.isGroupChat ? 0 : 8);
                if (ChatMessageAdapter.this.isGroupChat) {
                    // The mark label is hidden when the bean has no group mark, so no lone colon
                    // is shown.
                    this.userMakrTextView.setText(this.messageBean.mShowGroupChatMark + "：");
                    this.userMakrTextView.setVisibility(StringUtils.isEmpty(this.messageBean.mShowGroupChatMark) ? 8 : 0);
                    this.userMarkTextView.setText(this.messageBean.mShowUserNameCompany);
                    // In compact style the whole mark line is GONE (the initial 8) for the group
                    // owner and VISIBLE for others.
                    if (ImHelper.useCompactStyle()) {
                        View view = this.userMarkView;
                        if (!ChatMessageAdapter.this.isGroupOwner) {
                            i = 0;
                        }
                        view.setVisibility(i);
                    }
                }
            }
        }

        /**
         * Shows the spinner while a sent message is in flight and the resend button when it
         * failed; received messages and other statuses keep both hidden from bindTextStyle.
         */
        private void bindSendStatus() {
            if (this.sendProgress != null && this.resendButton != null) {
                Message message = this.messageBean.mJMessageObject;
                // Received messages never show send state; the direction check keeps their
                // controls hidden.
                if (message != null && message.getDirect() == MessageDirect.send) {
                    MessageStatus status = message.getStatus();
                    if (status == MessageStatus.send_going) {
                        this.sendProgress.setVisibility(0);
                        this.resendButton.setVisibility(4);
                    } else if (status == MessageStatus.send_fail) {
                        this.sendProgress.setVisibility(4);
                        this.resendButton.setVisibility(0);
                        // The failed message goes into tag_message because resendClickListener
                        // reads the message to resend from there.
                        this.resendButton.setTag(R.id.tag_message, message);
                        this.resendButton.setOnClickListener(ChatMessageAdapter.this.resendClickListener);
                    } else if (status == MessageStatus.send_success) {
                        this.sendProgress.setVisibility(4);
                        this.resendButton.setVisibility(4);
                    }
                }
            }
        }

        /**
         * Loads the thumbnail of an image message. Received images use the local file when it
         * exists and otherwise download it; sent images use their local thumbnail with a
         * placeholder if that fails. A tap opens the browser.
         */
        private void bindImageContent() {
            Message message = this.messageBean.mJMessageObject;
            if (message != null && this.imageContent != null && message.getContentType() == ContentType.image) {
                ImageContent imageContent = (ImageContent) message.getContent();
                String localThumbnailPath = imageContent.getLocalThumbnailPath();
                // Received and sent images are handled separately because only received ones can
                // still be downloading or have failed.
                if (message.getDirect() == MessageDirect.receive) {
                    // A local thumbnail is only shown when the receive has not failed; in all
                    // other cases the download path is taken.
                    if (localThumbnailPath != null && message.getStatus() != MessageStatus.receive_fail) {
                        if (this.imageContent instanceof SimpleDraweeView) {
                            ChatMessageAdapter.this.setImageSizeFromFile(localThumbnailPath, (SimpleDraweeView) this.imageContent);
                            FrescoUtils.setImageUri((SimpleDraweeView) this.imageContent, Uri.fromFile(new File(localThumbnailPath)));
                        }
                    } else {
                        // On a successful download (state 0) the whole list refreshes, and the
                        // next bind finds the local path and takes the branch above.
                        imageContent.downloadThumbnailImage(message, new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int state, String desc, File file) {
                                if (state == 0) {
                                    ChatMessageAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    // A failed receive gets a fixed 121x87 placeholder size and the fetch-failed
                    // image, replacing anything set before.
                    switch (message.getStatus()) {
                        case receive_fail:
                            if (this.imageContent instanceof SimpleDraweeView) {
                                ChatMessageAdapter.this.setImageSize(121.0d, 87.0d, (SimpleDraweeView) this.imageContent);
                                FrescoUtils.setImageRes((SimpleDraweeView) this.imageContent, R.drawable.fetch_failed);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (this.imageContent instanceof SimpleDraweeView) {
                    try {
                        ChatMessageAdapter.this.setImageSizeFromFile(localThumbnailPath, (SimpleDraweeView) this.imageContent);
                        FrescoUtils.setImageUri((SimpleDraweeView) this.imageContent, Uri.fromFile(new File(localThumbnailPath)));
                    } catch (NullPointerException e2) {
                        ChatMessageAdapter.this.setImageSize(226.0d, 172.0d, (SimpleDraweeView) this.imageContent);
                        FrescoUtils.setImageRes((SimpleDraweeView) this.imageContent, R.drawable.friends_sends_pictures_no);
                    }
                }
                // The message goes into tag_message for imageClickListener, which reads its id and
                // app key from there.
                this.imageContent.setTag(R.id.tag_message, message);
                this.imageContent.setOnClickListener(ChatMessageAdapter.this.imageClickListener);
            }
        }

        /**
         * Sets the duration label, a bubble width that grows with duration, and the unread dot,
         * and wires the bubble to the shared voice listener.
         */
        @SuppressLint({"ViewTag"})
        private void bindVoiceContent() {
            Message message = this.messageBean.mJMessageObject;
            if (message != null && message.getContentType() == ContentType.voice) {
                VoiceContent voiceContent = (VoiceContent) message.getContent();
                int duration = voiceContent.getDuration();
                // The duration is shown with a closing quote mark appended, for example 12 becomes
                // 12”.
                this.voiceDurationText.setText(duration + "”");
                // bubble width grows with the duration along a quadratic curve (in dp)
                int size = (int) ((-0.04d) * duration * duration + 4.526d * duration + 75.214d);
                this.voiceContent.setMinimumWidth((int) (size * ChatMessageAdapter.this.density));
                // Both tags are needed: voiceClickListener reads the holder to animate the icon
                // and the message to find the file and read flag.
                this.voiceContent.setTag(R.id.tag_holder, this);
                this.voiceContent.setTag(R.id.tag_message, message);
                this.voiceContent.setOnClickListener(ChatMessageAdapter.this.voiceClickListener);
                // Only received voice messages show the red dot; it is VISIBLE (0) when isRead is
                // missing or false, GONE (8) otherwise.
                if (message.getDirect() == MessageDirect.receive) {
                    Boolean readFlag = voiceContent.getBooleanExtra("isRead");
                    boolean isRead = readFlag != null ? readFlag.booleanValue() : false;
                    if (this.unreadDot != null) {
                        this.unreadDot.setVisibility(isRead ? 8 : 0);
                    }
                }
            }
        }

        /**
         * Fills a business-card row from the custom body: avatar, name with phone, company with
         * job, and tags the bubble with the card's uid so a tap can open that user.
         */
        private void bindNameCard(MessageContent messageContent) {
            if (messageContent != null) {
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                long uid = body.optLong("uid");
                // The display name prefers chineseName and falls back to name, each trimmed, so an
                // empty chineseName gives an empty name.
                String name = body.optString("chineseName", body.optString("name", "").trim()).trim();
                String tel = body.optString("tel", "").trim();
                String avatar = body.optString("avatar", body.optString("avatar", "").trim()).trim();
                String company = body.optString("company", body.optString("company", "").trim()).trim();
                String job = body.optString("job", "").trim();
                this.messageText.setText(R.string.jmessage_chat_text_custom_namecard_title);
                if (this.userAvatar2 != null) {
                    FrescoUtils.setImagePath(this.userAvatar2, avatar);
                }
                if (this.userNameText != null) {
                    this.userNameText.setText(name + " " + tel);
                    this.userNameText.setVisibility(0);
                }
                if (this.userCompanyText != null) {
                    this.userCompanyText.setText(company + " " + job);
                }
                if (this.messageLayout != null) {
                    // tag_user_uid carries the card's uid and tag_bean is cleared, so a recycled
                    // bubble does not pass an older row's bean to the click listener.
                    this.messageLayout.setTag(R.id.tag_user_uid, Long.valueOf(uid));
                    this.messageLayout.setTag(R.id.tag_bean, null);
                    this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().emptyClickListener);
                }
            }
        }

        /**
         * Fills a news-article row from the custom body and makes the bubble open the article's
         * detail page built from its id.
         */
        private void bindNewsArticle(MessageContent messageContent) {
            if (messageContent != null) {
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                long id = body.optLong("id");
                String title = body.optString("title", "").trim();
                String detail = body.optString("detail", "").trim();
                String url = body.optString("image", "").trim();
                if (this.userAvatar2 != null) {
                    this.userAvatar2.getHierarchy().setPlaceholderImage(R.drawable.jmessage_chat_default_list_image);
                    FrescoUtils.setImagePath(this.userAvatar2, url);
                }
                if (this.userNameText != null) {
                    this.userNameText.setVisibility(0);
                    this.userNameText.setText(title);
                }
                if (this.userCompanyText != null) {
                    this.userCompanyText.setVisibility(0);
                    this.userCompanyText.setText(detail);
                }
                if (this.messageLayout != null) {
                    // The click listener receives its target in tags: the URL from
                    // ActivityUrls.detailUrl, no extra data, and a true flag; each is set on every
                    // bind so recycled rows are overwritten.
                    this.messageLayout.setTag(R.id.tag_link, ActivityUrls.detailUrl(id));
                    this.messageLayout.setTag(R.id.tag_data, null);
                    this.messageLayout.setTag(R.id.tag_boolean, true);
                    this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().linkClickListener);
                }
            }
        }

        /**
         * Fills a text card from the body fields cardImage, cardTitle and cardIntro and stores the
         * whole body in tag_data for the click listener.
         */
        private void bindTextCard(MessageContent messageContent) {
            if (messageContent != null) {
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                String imgUrl = body.optString("cardImage", "").trim();
                String title = body.optString("cardTitle", "").trim();
                String desc = body.optString("cardIntro", "").trim();
                if (this.messageText != null) {
                    this.messageText.setText(title);
                }
                if (this.messageText2 != null) {
                    this.messageText2.setText(desc);
                }
                if (this.userAvatar2 != null) {
                    FrescoUtils.setImagePath(this.userAvatar2, imgUrl);
                }
                if (this.messageLayout != null) {
                    // The full JSON body goes into tag_data, so the click handler can read any
                    // card field without parsing again.
                    this.messageLayout.setTag(R.id.tag_data, body);
                    this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().emptyClickListener);
                }
            }
        }

        /**
         * Fills a contact card: the title comes from the message text, and the rest (avatar,
         * chineseName, company, job, uid) from the custom body.
         */
        private void bindContactCard(MessageContent messageContent) {
            if (messageContent != null && (messageContent instanceof TextContent)) {
                String title = ((TextContent) messageContent).getText();
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                long uid = body.optLong("uid");
                String avatar = body.optString("avatar", "").trim();
                String name = body.optString("chineseName", "").trim();
                String company = body.optString("company", "").trim();
                String job = body.optString("job", "").trim();
                this.messageText.setText(title);
                if (this.userAvatar2 != null) {
                    FrescoUtils.setImagePath(this.userAvatar2, avatar);
                }
                if (this.userNameText != null) {
                    this.userNameText.setText(name);
                    this.userNameText.setVisibility(0);
                }
                if (this.userCompanyText != null) {
                    this.userCompanyText.setText(company + " " + job);
                }
                if (this.messageLayout != null) {
                    this.messageLayout.setTag(R.id.tag_user_uid, Long.valueOf(uid));
                    this.messageLayout.setTag(R.id.tag_bean, null);
                    this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().emptyClickListener);
                }
            }
        }

        /**
         * Fills a product card from the custom body: icon, name, price with unit, sales area, and
         * product id plus owner uid as tags for productClickListener. Compact style then changes
         * the layout to name plus colored price.
         */
        private void bindBrowseProduct(MessageContent messageContent) {
            if (messageContent != null) {
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                int productId = body.optInt("productId");
                long productUserId = body.optLong("productUserId");
                String productName = body.optString("productName");
                double productPrice = body.optDouble("productPrice");
                String salesArea = body.optString("salesArea");
                String imageUrl = body.optString("productImageUrl");
                String supportUnit = body.optString("supportUnit");
                this.messageText.setText(R.string.text_I_am_browsing_the_product);
                if (this.productIcon != null) {
                    FrescoUtils.setImagePath(this.productIcon, imageUrl);
                }
                if (this.productNameText != null) {
                    this.productNameText.setText(productName);
                }
                // Example: price 12500 with unit "kg" gives the thousands-formatted price followed
                // by 元/kg; without a unit only the formatted number is shown.
                String priceText = StringUtils.isEmpty(supportUnit) ? NumberUtils.toThousandSymbolString(productPrice)
                        : NumberUtils.toThousandSymbolString(productPrice) + "元/" + supportUnit;
                if (this.productPriceText != null) {
                    this.productPriceText.setText(priceText);
                }
                if (this.productAreaText != null) {
                    this.productAreaText.setText(StringUtils.isNotEmpty(salesArea) ? "销往" + salesArea : "");
                }
                if (this.messageLayout != null) {
                    this.messageLayout.setTag(R.id.tag_id, Integer.valueOf(productId));
                    this.messageLayout.setTag(R.id.tag_user_uid, Long.valueOf(productUserId));
                    this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().productClickListener);
                }
                // Compact style overrides the defaults above: the main text becomes the product
                // name, the name view shows the price, and the separate price and area views are
                // hidden.
                if (ImHelper.useCompactStyle()) {
                    this.messageText.setText(productName);
                    if (this.productNameText != null) {
                        SpannableString priceSpan = new SpannableString("售价 " + NumberUtils.toThousandSymbolString(productPrice));
                        // The prefix 售价 plus a space is 3 characters, so the span from index 3 to
                        // the end colors only the formatted price; flag 33 means
                        // SPAN_EXCLUSIVE_EXCLUSIVE.
                        priceSpan.setSpan(new ForegroundColorSpan(ChatMessageAdapter.this.getResources().getColor(R.color.jmessage_chat_app_orange_theme_color)), 3, priceSpan.length(), 33);
                        this.productNameText.setText(priceSpan);
                    }
                    if (this.productPriceText != null) {
                        this.productPriceText.setVisibility(8);
                    }
                    if (this.productAreaText != null) {
                        this.productAreaText.setVisibility(8);
                    }
                }
            }
        }

        /**
         * Delegates rows of types 27 and 28 to ChatPurchaseHelper.bindMessageBean, passing this
         * holder and its bean.
         */
        private void bindBidInterest(MessageContent msgBody) {
            ChatPurchaseHelper.bindMessageBean(ChatMessageAdapter.this, this, msgBody, this.messageBean);
        }

        /**
         * Public so ChatPurchaseHelper can re-run it; handles types 36 and 37 through
         * bindMessageContent.
         */
        public void bindRequestContent(MessageContent msgBody) {
            ChatPurchaseHelper.bindMessageContent(ChatMessageAdapter.this, this, msgBody);
        }

        /**
         * Public delegate for types 34 and 35, handled by ChatPurchaseHelper.bindImageContent.
         */
        public void bindQuoteContent(MessageContent msgBody) {
            ChatPurchaseHelper.bindImageContent(ChatMessageAdapter.this, this, msgBody);
        }

        /**
         * For received requests (types 14 and 18), enables or disables the two answer buttons from
         * the isDone extra and routes both to this holder's onClick.
         */
        private void bindAcceptButtons(MessageContent messageContent) {
            // The message's direction is read without a null check, so these types must always
            // carry a Message.
            if (messageContent != null && this.messageBean.mJMessageObject.getDirect() == MessageDirect.receive) {
                Boolean bool = messageContent.getBooleanExtra("isDone");
                // A true isDone greys out and disables both buttons; a missing or false flag
                // restores red and blue enabled buttons, which also resets recycled rows.
                if (bool != null && bool.booleanValue()) {
                    this.negativeButton.setEnabled(false);
                    this.positiveButton.setEnabled(false);
                    int grayColor = ChatMessageAdapter.this.context.getResources().getColor(R.color.grey);
                    this.negativeButton.setTextColor(grayColor);
                    this.positiveButton.setTextColor(grayColor);
                } else {
                    this.negativeButton.setEnabled(true);
                    this.positiveButton.setEnabled(true);
                    this.negativeButton.setTextColor(ChatMessageAdapter.this.context.getResources().getColor(R.color.red));
                    this.positiveButton.setTextColor(ChatMessageAdapter.this.context.getResources().getColor(R.color.jmessage_chat_app_blue_theme_color));
                }
                // Both buttons share this holder as listener; onClick tells types 14 and 18 apart
                // by the bean's view type.
                this.negativeButton.setOnClickListener(this);
                this.positiveButton.setOnClickListener(this);
            }
        }

        /**
         * Delegates type 29 to ChatPurchaseHelper.bindLocationContent.
         */
        private void bindOrderContent(MessageContent msgBody) {
            ChatPurchaseHelper.bindLocationContent(ChatMessageAdapter.this, this, msgBody);
        }

        /**
         * Shows up to five product thumbnails from productList, a "view all" label with the count,
         * and links the bubble to an H5 list page when the body has a url.
         */
        private void bindRecommendProducts(MessageContent messageContent) {
            if (messageContent != null) {
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                // A missing productList gives the shared empty array, so length is 0 and every
                // slot stays hidden.
                JSONArray array = JSONUtils.getJSONArray(body, "productList", JSONUtils.EMPTY_JSONARRAY);
                String productIds = body.optString("productIds");
                int num = body.optInt("count");
                // The label is formatted with the body's count, which can differ from the number
                // of thumbnails shown.
                this.showAllproductTextTextView.setText(ChatMessageAdapter.this.context.getString(R.string.text_message_recommend_bt_product, Integer.valueOf(num)));
                String linkUrl = body.optString("url");
                int length = array.length();
                this.productImg1.setAspectRatio(1.0f);
                this.productImg2.setAspectRatio(1.0f);
                this.productImg3.setAspectRatio(1.0f);
                this.imgproduct4.setAspectRatio(1.0f);
                this.imgproduct5.setAspectRatio(1.0f);
                // Every slot is first made INVISIBLE (4), keeping its space, then the first
                // min(length, 5) are shown. Example: 3 products show slots 1 to 3 and leave 4 and
                // 5 invisible.
                this.productImg1.setVisibility(4);
                this.productImg2.setVisibility(4);
                this.productImg3.setVisibility(4);
                this.imgproduct4.setVisibility(4);
                this.imgproduct5.setVisibility(4);
                // Each slot reads pic from its array entry; an entry that is not an object makes
                // optJSONObject return null.
                if (length >= 1) {
                    this.productImg1.setVisibility(0);
                    JSONObject productItem = array.optJSONObject(0);
                    String imageUrl = productItem.optString("pic");
                    FrescoUtils.setImagePath(this.productImg1, imageUrl);
                }
                if (length >= 2) {
                    this.productImg2.setVisibility(0);
                    JSONObject productItem2 = array.optJSONObject(1);
                    String imageUrl2 = productItem2.optString("pic");
                    FrescoUtils.setImagePath(this.productImg2, imageUrl2);
                }
                if (length >= 3) {
                    this.productImg3.setVisibility(0);
                    JSONObject productItem3 = array.optJSONObject(2);
                    String imageUrl3 = productItem3.optString("pic");
                    FrescoUtils.setImagePath(this.productImg3, imageUrl3);
                }
                if (length >= 4) {
                    this.imgproduct4.setVisibility(0);
                    JSONObject productItem4 = array.optJSONObject(3);
                    String imageUrl4 = productItem4.optString("pic");
                    FrescoUtils.setImagePath(this.imgproduct4, imageUrl4);
                }
                if (length >= 5) {
                    this.imgproduct5.setVisibility(0);
                    JSONObject productItem5 = array.optJSONObject(4);
                    String imageUrl5 = productItem5.optString("pic");
                    FrescoUtils.setImagePath(this.imgproduct5, imageUrl5);
                }
                // With a url, the H5 link, the productIds query part and a true flag go into tags
                // for linkClickListener, and the method returns early.
                if (this.messageLayout != null) {
                    if (StringUtils.isNotEmpty(linkUrl)) {
                        String url = AppH5Constant.getReCommendProductListH5Url(linkUrl, ChatMessageAdapter.this.getUser().getUid());
                        this.messageLayout.setTag(R.id.tag_link, url);
                        this.messageLayout.setTag(R.id.tag_data, "productIds=" + productIds);
                        this.messageLayout.setTag(R.id.tag_boolean, true);
                        this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().linkClickListener);
                        return;
                    }
                    // Without a link the listener is removed and clicks disabled, so a recycled
                    // bubble does not keep an earlier row's link.
                    this.messageLayout.setOnClickListener(null);
                    this.messageLayout.setClickable(false);
                }
            }
        }

        /**
         * Delegates type 31 to ChatPurchaseHelper.bindCardContent.
         */
        private void bindPurchaseRequest(MessageContent messageContent) {
            ChatPurchaseHelper.bindCardContent(ChatMessageAdapter.this, this, messageContent);
        }

        /**
         * Shows view and check counts and a row of viewer avatars from browseUserAvatarUrls,
         * linking the bubble to spreadUrl when one is set.
         */
        private void bindBrowseAvatars(MessageContent messageContent) {
            if (messageContent != null) {
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                JSONArray array = JSONUtils.getJSONArray(body, "browseUserAvatarUrls", JSONUtils.EMPTY_JSONARRAY);
                String linkUrl = body.optString("spreadUrl");
                int browseCount = body.optInt("count");
                int checkCount = body.optInt("browseNum");
                this.txCountView.setText(String.valueOf(browseCount));
                this.txCheckextView.setText(String.valueOf(checkCount));
                // Old avatars are removed first because the holder's container still has views
                // from the previous row it showed.
                this.txlanifroGroupView.removeAllViews();
                for (int i2 = 0; i2 < array.length(); i2++) {
                    String imageUrl = array.optString(i2);
                    SimpleDraweeView imageView = new SimpleDraweeView(ChatMessageAdapter.this.context);
                    // Each avatar is a new 36dp square drawee added in order; its size is worked
                    // out again on every loop pass.
                    int length = DisplayUtil.dip2px(36.0f, ChatMessageAdapter.this.context.getResources().getDisplayMetrics().density);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, length);
                    // 10 px right margin between avatars.
                    lp.setMargins(0, 0, 10, 0);
                    imageView.setLayoutParams(lp);
                    imageView.setAspectRatio(1.0f);
                    FrescoUtils.setImagePath(imageView, imageUrl);
                    this.txlanifroGroupView.addView(imageView);
                }
                if (this.messageLayout != null) {
                    // A non-empty spreadUrl makes the bubble open it; otherwise clicks are cleared
                    // so no stale link stays on a recycled row.
                    if (StringUtils.isNotEmpty(linkUrl)) {
                        this.messageLayout.setTag(R.id.tag_link, linkUrl);
                        this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().linkClickListener);
                        return;
                    }
                    this.messageLayout.setOnClickListener(null);
                    this.messageLayout.setClickable(false);
                }
            }
        }

        /**
         * Shows a promotion with title and text, a square image and an optional link from
         * promoteUrl.
         */
        private void bindPromoteContent(MessageContent messageContent) {
            if (messageContent != null) {
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                String title = body.optString("title");
                // When the body has no content key, the text falls back to the title, so the title
                // shows twice.
                String info = body.optString("content", title);
                String imgurl = body.optString("promotePic");
                String linkUrl = body.optString("promoteUrl");
                // Title and text are joined with a newline in the one text view.
                this.messageText.setText(title + "\n" + info);
                if (this.imageContent instanceof SimpleDraweeView) {
                    SimpleDraweeView imageView = (SimpleDraweeView) this.imageContent;
                    imageView.setAspectRatio(1.0f);
                    FrescoUtils.setImagePath(imageView, imgurl);
                }
                if (this.messageLayout != null) {
                    if (StringUtils.isNotEmpty(linkUrl)) {
                        this.messageLayout.setTag(R.id.tag_link, linkUrl);
                        this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getActivityHelper().linkClickListener);
                        return;
                    }
                    this.messageLayout.setOnClickListener(null);
                    this.messageLayout.setClickable(false);
                }
            }
        }

        /**
         * Types 38 and 39 need nothing beyond the shared bind steps, so this does nothing.
         */
        private void bindEmptyContent(MessageContent messageContent) {
        }

        /**
         * Fills a group invitation, preferring name, member count and avatar from the local group
         * cache over the body. If the group is not cached, it asks the server for the group intro
         * and redraws the visible rows when that completes.
         */
        private void bindGroupInvite(MessageContent messageContent) {
            if (messageContent != null) {
                this.messageText.setText(R.string.jmessage_chat_text_jmessage_invite_group_member_title);
                JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(messageContent);
                long groupId = body.optLong("groupId");
                String groupName = body.optString("groupName", "").trim();
                int memberCount = body.optInt("memberCount", 0);
                String avatar = body.optString("groupAvatar", "").trim();
                // Cached values replace the body's values entirely, including an empty cached
                // avatar.
                ImGroupBean groupBean = ImGroupCache.getGroup(groupId);
                if (groupBean != null) {
                    groupName = groupBean.mGroupName;
                    memberCount = groupBean.mMemberCount;
                    avatar = groupBean.mAvatar;
                } else {
                    // When the call completes, invalidateViews redraws the visible rows, so this
                    // binder runs again and looks the group up in the cache again.
                    ChatMessageAdapter.this.getUserManager().fetchGroupIntro(groupId, new ProxyCallback<ImApiResponse>() {
                        @Override
                        public void onComplete() {
                            if (ChatMessageAdapter.this.listView != null) {
                                ChatMessageAdapter.this.listView.invalidateViews();
                            }
                        }
                    });
                }
                // Avatar order: a non-empty URL; else the cached group's avatar file from external
                // cache; else the empty path.
                if (this.userAvatar2 != null) {
                    if (StringUtils.isNotEmpty(avatar)) {
                        FrescoUtils.setImagePath(this.userAvatar2, avatar);
                    } else if (groupBean != null) {
                        FrescoUtils.setImageUri(this.userAvatar2, Uri.fromFile(ChatMessageAdapter.this.getUserManager().getExternalCacheFile(groupBean.getAvatarPath())));
                    } else {
                        FrescoUtils.setImagePath(this.userAvatar2, avatar);
                    }
                }
                if (this.userNameText != null) {
                    // Example: group Sales with 12 members shows Sales (12人); a count of 0 shows
                    // the name alone.
                    this.userNameText.setText(groupName + (memberCount > 0 ? " (" + memberCount + "人)" : ""));
                }
                if (this.userCompanyText != null) {
                    this.userCompanyText.setText(this.messageBean.mUserName + ChatMessageAdapter.this.context.getString(R.string.jmessage_chat_text_jmessage_invite_group_member_tips));
                }
                if (this.messageLayout != null) {
                    // The group id and bean go into tags for the data manager's
                    // groupBeanClickListener.
                    this.messageLayout.setTag(R.id.tag_group_id, Long.valueOf(groupId));
                    this.messageLayout.setTag(R.id.tag_bean, this.messageBean);
                    this.messageLayout.setOnClickListener(ChatMessageAdapter.this.getChatDataManager().groupBeanClickListener);
                }
            }
        }

        /**
         * Binds the bean at position: runs the five shared steps, which each do nothing when their
         * views or content type are absent, then at most one type-specific binder, then attaches
         * long-press to the first view present.
         */
        final void bindPosition(int position) {
            this.messageBean = ChatMessageAdapter.this.getMessageBean(position);
            if (this.messageBean != null) {
                // Order matters: bindTextStyle hides the send controls before bindSendStatus
                // decides whether to show them.
                bindTextStyle();
                bindUserAvatar();
                bindSendStatus();
                bindImageContent();
                bindVoiceContent();
                // Rows without a Message, such as local separators, pass null content, and each
                // binder returns early on null.
                MessageContent messageContent = null;
                if (this.messageBean.mJMessageObject != null) {
                    messageContent = this.messageBean.mJMessageObject.getContent();
                }
                // Types not listed (for example 0 to 13 apart from the shared steps) need no extra
                // binding.
                switch (this.messageBean.mViewType) {
                    case 14:
                    case 18:
                        bindAcceptButtons(messageContent);
                        break;
                    case 23:
                    case 24:
                        bindNameCard(messageContent);
                        break;
                    case 25:
                    case 26:
                        bindBrowseProduct(messageContent);
                        break;
                    case 27:
                    case 28:
                        bindBidInterest(messageContent);
                        break;
                    case 29:
                        bindOrderContent(messageContent);
                        break;
                    case 30:
                        bindRecommendProducts(messageContent);
                        break;
                    case 31:
                        bindPurchaseRequest(messageContent);
                        break;
                    case 32:
                        bindBrowseAvatars(messageContent);
                        break;
                    case 33:
                        bindPromoteContent(messageContent);
                        break;
                    case 34:
                    case 35:
                        bindQuoteContent(messageContent);
                        break;
                    case 36:
                    case 37:
                        bindRequestContent(messageContent);
                        break;
                    case 38:
                    case 39:
                        bindEmptyContent(messageContent);
                        break;
                    case 40:
                    case 41:
                        bindGroupInvite(messageContent);
                        break;
                    case 42:
                    case 43:
                        bindNewsArticle(messageContent);
                        break;
                    case 44:
                    case 45:
                        bindTextCard(messageContent);
                        break;
                    case 46:
                    case 47:
                        bindContactCard(messageContent);
                        break;
                    case 48:
                        bindTotalPrice(messageContent);
                        break;
                    case 49:
                        bindBeginRelease(this.messageBean.mJMessageObject, position);
                        break;
                    case 50:
                        bindPurchaseRelease(messageContent, this.messageBean.mJMessageObject, position);
                        break;
                    case 51:
                        bindPurchaseReleaseFinish(messageContent, position);
                        break;
                }
                // Long-press goes to the bubble when it exists; otherwise to the text, then voice,
                // then image view, so exactly one view per row offers copy and delete.
                if (this.messageLayout != null) {
                    this.messageLayout.setOnLongClickListener(this);
                } else if (this.messageText != null) {
                    this.messageText.setOnLongClickListener(this);
                } else if (this.voiceContent != null) {
                    this.voiceContent.setOnLongClickListener(this);
                } else if (this.imageContent != null) {
                    this.imageContent.setOnLongClickListener(this);
                }
            }
        }

        /**
         * Fills an order summary row by cutting the message text into title, body and total, and
         * tags the bubble with a uid from the customMsgBody number extra so a tap opens the order
         * confirmation.
         */
        private void bindTotalPrice(MessageContent messageContent) {
            if (messageContent != null && (messageContent instanceof TextContent)) {
                String statu = ((TextContent) messageContent).getText();
                // The message must carry customMsgBody as a numeric extra; getNumberExtra's result
                // is unboxed here.
                long StrNumber = messageContent.getNumberExtra("customMsgBody").longValue();
                // The text must contain a newline, a blank line and 合计; indexOf returns -1 when
                // one is missing and substring then throws.
                String Strtitle = statu.substring(0, statu.indexOf("\n"));
                // Example: "Order\n\nBolt x2\n合计 ¥40" gives title Order, body Bolt x2 (the
                // character before 合计 is dropped), and total 合计 ¥40.
                String Strcontent = statu.substring(statu.indexOf("\n\n") + 2, statu.indexOf("合计") - 1);
                String Strcount = statu.substring(statu.indexOf("合计"), statu.length());
                this.messageText.setText(Strtitle);
                this.contentText.setText(Strcontent);
                this.countPriceText.setText(Strcount);
                if (this.messageLayout != null) {
                    // The uid and bean go into tags, and the holder itself handles the click,
                    // reaching handleOrderClick for type 48.
                    this.messageLayout.setTag(R.id.tag_user_uid, Long.valueOf(StrNumber));
                    this.messageLayout.setTag(R.id.tag_bean, this.messageBean);
                    this.messageLayout.setOnClickListener(this);
                }
            }
        }

        /**
         * Shows a publish prompt with a button whose look depends on the isClickBeginRelease
         * extra. Sent rows show the current user's avatar on the right with a grey inactive
         * button; received rows let the button publish the purchase.
         */
        @SuppressLint({"NewApi"})
        private void bindBeginRelease(final Message message, int position) {
            if (message != null) {
                String status = ((TextContent) message.getContent()).getText();
                if (this.messageText != null) {
                    this.messageText.setText(status);
                }
                // A true isClickBeginRelease shows a grey publishing label with transparent
                // background; otherwise an orange button with white text (-1) asks to publish now.
                Boolean bool = message.getContent().getBooleanExtra("isClickBeginRelease");
                if (bool != null && bool.booleanValue()) {
                    this.exclaimTextView.setBackgroundColor(0);
                    this.exclaimTextView.setText("正在发布....");
                    this.exclaimTextView.setTextColor(Color.parseColor("#808080"));
                } else {
                    this.exclaimTextView.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.shape_orange_button_2_focus_5dp_background));
                    this.exclaimTextView.setText("是，立即发布");
                    this.exclaimTextView.setTextColor(-1);
                }
                // Direction is read from the bean at position; sent rows hide the left avatar
                // (INVISIBLE) and show the user's own avatar on the right.
                if (ChatMessageAdapter.this.getMessageBean(position).mJMessageObject.getDirect().equals(MessageDirect.send)) {
                    this.messageLayout.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.jmessage_chat_send_bg_2_background));
                    this.userAvatar.setVisibility(4);
                    this.userAvatarRight.setVisibility(0);
                    FrescoUtils.setImagePath(this.userAvatarRight, ChatMessageAdapter.this.getUser().avatar);
                    this.exclaimTextView.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.shape_gray_button_corners_background));
                    this.exclaimTextView.setOnClickListener(null);
                } else {
                    this.messageLayout.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.jmessage_chat_receive_bg_background));
                    this.userAvatar.setVisibility(0);
                    this.userAvatarRight.setVisibility(4);
                    // A new click listener is created on each bind and captures this row's
                    // message.
                    this.exclaimTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The conversation is fetched on demand the same way as in
                            // reloadMessages, so publishing works before any reload has run.
                            if (ChatMessageAdapter.this.conversation == null) {
                                ChatMessageAdapter.this.conversation = ChatMessageAdapter.this.isGroupChat ? JMessageClient.getGroupConversation(ChatMessageAdapter.this.groupId) : JMessageClient.getSingleConversation(ChatMessageAdapter.this.singleConversationUsername, ChatMessageAdapter.this.mActivity.getAppKey());
                            }
                            // ChatPurchaseHelper.publishPurchase gets every message of the
                            // conversation, newest first (offset 0, up to Integer.MAX_VALUE), plus
                            // this holder so it can update the row.
                            ChatPurchaseHelper.publishPurchase(ChatMessageAdapter.this.handler, ChatMessageAdapter.this.conversation.getMessagesFromNewest(0, Integer.MAX_VALUE), message, ChatMessageAdapter.this.getActivityHelper(), MessageViewHolder.this, ChatMessageAdapter.this.conversation, ChatMessageAdapter.this.myUid);
                        }
                    });
                }
            }
            // The 10dp top and bottom padding is applied on every bind, even when the message is
            // null.
            this.messageLayout.setPadding(0, DisplayUtil.dip2px(10.0f, ChatMessageAdapter.this.context.getResources().getDisplayMetrics().density), 0, DisplayUtil.dip2px(10.0f, ChatMessageAdapter.this.context.getResources().getDisplayMetrics().density));
        }

        /**
         * Fills a purchase-release card with the car model and category list from customMsgBody.
         * Received rows can submit the purchase or open its details, while sent rows show a
         * greyed, inactive OK button.
         */
        @SuppressLint({"NewApi"})
        private void bindPurchaseRelease(MessageContent messageContent, final Message message, int position) {
            if (messageContent != null && (messageContent instanceof TextContent)) {
                final String groupNumber = messageContent.getStringExtra("release_purchase");
                // A missing release_purchase extra means not yet released: show the OK button.
                // Once bindPurchaseReleaseFinish stores a group number, the done text shows
                // instead.
                if (groupNumber == null) {
                    this.OkButton.setVisibility(0);
                    this.isOkText.setVisibility(8);
                } else {
                    this.OkButton.setVisibility(8);
                    this.isOkText.setVisibility(0);
                }
                String status = ((TextContent) messageContent).getText();
                this.messageText.setText(status);
                // The shared builder is emptied first so categories from an earlier row do not
                // carry over.
                if (this.builder.length() > 0) {
                    this.builder.delete(0, this.builder.length());
                }
                // A customMsgBody that is not valid JSON gives a null json, leaving the default
                // title and an empty category list.
                JSONObject json = JSONUtils.newJSONObject(messageContent.getStringExtra("customMsgBody"));
                if (json != null) {
                    String carName = json.optString("carModelName", "");
                    // An empty carModelName shows the fixed default title 采购汽车配件.
                    this.isDefaultTextView.setText(StringUtils.isNotEmpty(carName) ? carName : "采购汽车配件");
                    JSONArray productDetail = json.optJSONArray("detailList");
                    // Category names are joined with commas and no trailing comma; for example
                    // Brakes and Filters become "Brakes,Filters".
                    for (int i2 = 0; i2 < productDetail.length(); i2++) {
                        this.builder.append(productDetail.optJSONObject(i2).optString("categoryName", ""));
                        if (i2 < productDetail.length() - 1) {
                            this.builder.append(",");
                        }
                    }
                }
                this.txtdetailTextView.setText(this.builder.toString());
                // Sent rows override the release state above: the OK button is always shown,
                // greyed, and has no click handler.
                if (ChatMessageAdapter.this.getMessageBean(position).mJMessageObject.getDirect().equals(MessageDirect.send)) {
                    this.messageLayout.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.jmessage_chat_send_bg_2_background));
                    this.userAvatar.setVisibility(4);
                    this.userAvatarRight.setVisibility(0);
                    FrescoUtils.setImagePath(this.userAvatarRight, ChatMessageAdapter.this.getUser().avatar);
                    this.OkButton.setVisibility(0);
                    this.isOkText.setVisibility(8);
                    this.OkButton.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.shape_gray_button_corners_background));
                    this.OkButton.setTextColor(-7829368);
                    this.messageLayout.setOnClickListener(null);
                    this.OkButton.setOnClickListener(null);
                } else {
                    this.messageLayout.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.jmessage_chat_receive_bg_background));
                    this.userAvatar.setVisibility(0);
                    this.userAvatarRight.setVisibility(4);
                    // The purchase id is read from json here, so received rows need a parsed body.
                    final String purchaseId = json.optString("oneKeyPurchaseId", "");
                    this.OkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatPurchaseHelper.submitPurchaseRelease(ChatMessageAdapter.this.conversation.getMessagesFromNewest(0, Integer.MAX_VALUE), ChatMessageAdapter.this.handler, MessageViewHolder.this.messageBean, ChatMessageAdapter.this.getActivityHelper(), MessageViewHolder.this, ChatMessageAdapter.this.conversation, purchaseId, ChatMessageAdapter.this.myUid);
                        }
                    });
                    // A tap on the bubble opens the purchase detail with the stored group number
                    // and purchase id.
                    this.messageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While unreleased (no group number), the tapped message is recorded
                            // in selectedMessage before the detail opens.
                            if (StringUtils.isEmpty(groupNumber)) {
                                ChatMessageAdapter.this.selectedMessage = message;
                            }
                            ChatPurchaseHelper.openPurchaseDetail(groupNumber, ChatMessageAdapter.this.context, ChatMessageAdapter.this.getActivityHelper(), ChatMessageAdapter.this.myUid, purchaseId);
                        }
                    });
                }
            }
            this.messageLayout.setPadding(0, DisplayUtil.dip2px(10.0f, ChatMessageAdapter.this.context.getResources().getDisplayMetrics().density), 0, DisplayUtil.dip2px(10.0f, ChatMessageAdapter.this.context.getResources().getDisplayMetrics().density));
        }

        /**
         * Shows a release-finished notice. On a received row whose previous row is a purchase
         * release (type 50), it stores the body's groupNo as that row's release_purchase extra and
         * refreshes so that row shows as released.
         */
        @SuppressLint({"NewApi"})
        private void bindPurchaseReleaseFinish(MessageContent messageContent, int position) {
            if (messageContent != null && (messageContent instanceof TextContent)) {
                String status = ((TextContent) messageContent).getText();
                this.messageText.setText(status);
                // Sent rows only change background and avatar side; the previous row is left
                // untouched.
                if (ChatMessageAdapter.this.getMessageBean(position).mJMessageObject.getDirect().equals(MessageDirect.send)) {
                    this.messageLayout.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.jmessage_chat_send_bg_2_background));
                    this.userAvatar.setVisibility(4);
                    FrescoUtils.setImagePath(this.userAvatarRight, ChatMessageAdapter.this.getUser().avatar);
                    this.userAvatarRight.setVisibility(0);
                } else {
                    this.messageLayout.setBackground(ChatMessageAdapter.this.getResources().getDrawable(R.drawable.jmessage_chat_receive_bg_background));
                    this.userAvatar.setVisibility(0);
                    this.userAvatarRight.setVisibility(4);
                    JSONObject json = JSONUtils.newJSONObject(messageContent.getStringExtra("customMsgBody"));
                    // Reads the bean at position - 1, so this expects a preceding row; index 0
                    // would be out of range.
                    if (ChatMessageAdapter.this.getMessageBean(position - 1).mViewType == 50) {
                        ChatMessageAdapter.this.getMessageBean(position - 1).mJMessageObject.getContent().setStringExtra("release_purchase", json.optString("groupNo"));
                        if (ChatMessageAdapter.this.conversation != null) {
                            ChatMessageAdapter.this.conversation.updateMessageExtra(this.messageBean.mJMessageObject, "release_purchase", json.optString("groupNo"));
                        }
                        // The refresh re-binds the type-50 row, which now finds release_purchase
                        // and shows the done text; the next bind of this row stores the same value
                        // again.
                        ChatMessageAdapter.this.notifyDataSetChanged();
                    }
                }
            }
            this.messageLayout.setPadding(0, DisplayUtil.dip2px(10.0f, ChatMessageAdapter.this.context.getResources().getDisplayMetrics().density), 0, DisplayUtil.dip2px(10.0f, ChatMessageAdapter.this.context.getResources().getDisplayMetrics().density));
        }

        /**
         * Offers copy (only when the text view has non-blank text), delete and cancel. Delete
         * removes the message from the conversation and, only if that succeeds, from the list.
         */
        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatMessageAdapter.this.context);
            // Rows without a text view, such as voice or image rows, get null here and so only see
            // delete and cancel.
            final String messageContent = this.messageText != null ? this.messageText.getText().toString().trim() : null;
            // The labels array decides the indices the click handler reads, so menu order and
            // handling stay in step: 复制 copy, 删除 delete, 取消 cancel.
            final String[] labels = StringUtils.isEmpty(messageContent) ? new String[]{"删除", "取消"} : new String[]{"复制", "删除", "取消"};
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Labels are compared by text, not by index, because copy is absent from the
                    // two-item menu.
                    if ("复制".equals(labels[which])) {
                        if (MessageViewHolder.this.messageText != null) {
                            String messageContent2 = MessageViewHolder.this.messageText.getText().toString().trim();
                            if (StringUtils.isNotEmpty(messageContent2)) {
                                ChatMessageAdapter.this.getActivityHelper().copyToClipboard(messageContent2);
                            }
                        }
                    } else if ("删除".equals(labels[which])) {
                        // The conversation is looked up again rather than taken from the field, so
                        // delete works even before reloadMessages has set it.
                        Conversation conversation = ChatMessageAdapter.this.isGroupChat ? JMessageClient.getGroupConversation(ChatMessageAdapter.this.groupId) : JMessageClient.getSingleConversation(ChatMessageAdapter.this.singleConversationUsername, ChatMessageAdapter.this.mActivity.getAppKey());
                        // The row is removed and messageCount lowered only after the local delete
                        // returns true, so a failed delete leaves the list unchanged.
                        if (conversation != null && MessageViewHolder.this.messageBean.mJMessageObject != null && conversation.deleteMessage(MessageViewHolder.this.messageBean.mJMessageObject.getId())) {
                            ChatMessageAdapter.this.messageCount--;
                            ChatMessageAdapter.this.remove(MessageViewHolder.this.messageBean);
                            ChatMessageAdapter.this.notifyDataSetChanged();
                        }
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
            // Returning false leaves the long press unconsumed once the dialog is open.
            return false;
        }

        /**
         * Handles clicks routed to the holder: answer buttons of types 14 and 18, the special
         * custom message type and order rows of type 48; rows without a Message are ignored.
         */
        @Override
        public void onClick(View v) {
            if (this.messageBean != null && this.messageBean.mJMessageObject != null) {
                Message message = this.messageBean.mJMessageObject;
                // Type 14 routes to handleAcceptClick and type 18 to handleLinkClick, and the
                // checks below still run afterwards.
                if (this.messageBean.mViewType == 14) {
                    handleAcceptClick(v, message);
                } else if (this.messageBean.mViewType == 18) {
                    handleLinkClick(v, message);
                }
                // The custom type's body gives an income id and a product name; the id is wrapped
                // in a one-item list for handleSelectedItems, and a missing id defaults to 0.
                if (this.messageBean.mCustomMsgTypeFromMsgBodyExtras == CustomMsgType.JMSGCustomMsgType_OpenHongBaoFromXiaoMiShuContent.code) {
                    JSONObject body = ImHelper.CustomMsgHelper.getCustomMsgBody(this.messageBean.mJMessageObject.getContent());
                    int incomeId = JSONUtils.getInt(body, "incomeId", 0);
                    String productName = JSONUtils.getString(body, "productName", "").trim();
                    ArrayList<Integer> productIds = new ArrayList<>();
                    productIds.add(Integer.valueOf(incomeId));
                    ChatMessageAdapter.this.getActivityHelper().handleSelectedItems(productIds, productName);
                } else if (this.messageBean.mViewType == 48) {
                    handleOrderClick(v, message);
                }
            }
        }

        /**
         * Delegates type 18 clicks to ChatPurchaseHelper.handleViewClick with the adapter, holder
         * and clicked view.
         */
        void handleLinkClick(View view, Message message) {
            ChatPurchaseHelper.handleViewClick(ChatMessageAdapter.this, this, view, message);
        }

        /**
         * Delegates type 14 clicks to ChatPurchaseHelper.handleViewLongClick, which is reached
         * from a normal click here.
         */
        void handleAcceptClick(View view, Message message) {
            ChatPurchaseHelper.handleViewLongClick(ChatMessageAdapter.this, this, view, message);
        }

        /**
         * Delegates order clicks to ChatPurchaseHelper.openOrderConfirm, passing the activity
         * helper and the clicked view.
         */
        void handleOrderClick(View view, Message message) {
            ChatPurchaseHelper.openOrderConfirm(ChatMessageAdapter.this, ChatMessageAdapter.this.getActivityHelper(), this, view, message);
        }
    }
}
