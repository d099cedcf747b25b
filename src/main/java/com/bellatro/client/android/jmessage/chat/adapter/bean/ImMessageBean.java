/*
 * Turns JMessage SDK messages into rows for a chat list adapter. The three-argument constructor
 * classifies one message into a numeric view type, fills in the sender's display fields and builds
 * the text to render. buildMessageList runs that constructor over each message in the given order
 * and then shapes the list. It drops event-notification rows and inserts time rows, warning and
 * not-a-friend tips, and contact-exchange notices next to the messages they belong to. The string
 * constructors build those extra rows directly, with type 12 by default.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.teldefen.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.util.DateUtils;
import com.bellatro.client.android.jmessage.chat.custommsg.CustomMsgType;
import com.bellatro.client.android.jmessage.chat.custommsg.SmileyUtils;
import com.bellatro.client.android.jmessage.chat.clickable.CopyTextSpan;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ImMessageBean extends AbstractBaseAdapter.AdapterBean {

  private static final long serialVersionUID = -3677503926960679956L;

  /** 消息内容 */
  private String mMessageContent;
  /**
   * Styled form of the row's text as rendered. It stays null for image and voice messages, which
   * never set any text.
   */
  public SpannableString mMessageContentSpannableString;
  public Message mJMessageObject;
  /** 消息类型id */
  public int mViewType;
  /**
   * For a received message this is the sender's uid from ImHelper.imNameToUid; for a sent one it
   * is the current user's uid. Both 0 and -1 are treated as "no user" when looking up profiles.
   */
  public long mUid;
  public String mAvatar;
  public String mUserName;
  public String mUserCompany;
  public String mShowUserNameCompany;//格式，用户昵称-公司名称，保证任何情况下都不会显示"空格-"
  /**
   * "群主" if the sender owns the group, "管理员" if they manage it, and otherwise empty. It is set
   * only for received group messages whose sender profile and group are both cached, and the
   * constructor turns null into "".
   */
  public String mShowGroupChatMark;
  /**
   * Set only when the text message carries a custom type above JMSGCustomMsgType_None. Otherwise
   * it keeps the int default of 0.
   */
  public int mCustomMsgTypeFromMsgBodyExtras;

  /**
   * Returns a new list, which is empty when messages is null. The shared loop state is the
   * conversation (resolved once), lastTimestamp and the per-day tip map, so each message's result
   * depends on the messages before it.
   */
  public static final ArrayList<ImMessageBean> buildMessageList(
      Context context, List<Message> messages, User currentUser) {
    ArrayList<ImMessageBean> resultList = new ArrayList<ImMessageBean>();
    // Clearing hour, minute, second and millisecond gives local midnight of today. Despite its
    // name, yearMorning is that midnight, and it decides whether a time row shows only the clock
    // or a full date.
    Calendar todayCal = Calendar.getInstance();
    todayCal.set(Calendar.HOUR_OF_DAY, 0);
    todayCal.set(Calendar.MINUTE, 0);
    todayCal.set(Calendar.SECOND, 0);
    todayCal.set(Calendar.MILLISECOND, 0);
    long yearMorning = todayCal.getTimeInMillis();
    // Starting at 0 means the first kept message always gets a time row, because any real create
    // time is far more than ten minutes after the epoch.
    long lastTimestamp = 0;
    Conversation conversation = null;
    // Keys are yyyyMMdd strings of message dates, so the not-a-friend tip appears at most once per
    // calendar day in the built list.
    HashMap<String, Boolean> isNotFriendTipsMap = new HashMap<String, Boolean>();
    if (messages != null) {
      for (Message message : messages) {
        ImMessageBean bean = new ImMessageBean(context, message, currentUser);
        if (bean != null) {

          // The conversation comes from the first message that has target info and is never looked
          // up again, so every later deletion goes to that same conversation.
          if (conversation == null) {
            Object targetInfo = message.getTargetInfo();
            if (targetInfo != null) {
              if (targetInfo instanceof UserInfo) {
                UserInfo targetUserInfo = (UserInfo) targetInfo;
                String appKey;
                // The peer's app key is on the target side for messages we sent and on the sender
                // side for messages we received.
                if (message.getDirect() == MessageDirect.send) {
                  appKey = message.getTargetAppKey();
                } else {
                  appKey = message.getFromAppKey();
                }
                conversation = JMessageClient.getSingleConversation(targetUserInfo.getUserName(), appKey);
              } else if (targetInfo instanceof GroupInfo) {
                GroupInfo targetGroupInfo = (GroupInfo) targetInfo;
                conversation = JMessageClient.getGroupConversation(targetGroupInfo.getGroupID());
              }
            }
          }

          // event notifications are never shown in this app, empty ones are dropped everywhere
          boolean parseHandled = false;
          // In the teldefen build every event notification row is dropped from the list and deleted
          // from the conversation, empty or not.
          if (ImHelper.isTeldefenApp() && bean.mViewType == 8) {
            parseHandled = true;
            if (conversation != null && message != null) {
              conversation.deleteMessage(message.getId());
            }
          } else if (bean.mViewType == 8
              && StringUtils.isEmpty(bean.mMessageContent)) {
            // Outside teldefen, only event rows whose text is empty are dropped, and the message
            // is deleted from the conversation when one is known.
            parseHandled = true;

            if (conversation != null && bean.mJMessageObject != null) {
              conversation.deleteMessage(bean.mJMessageObject.getId());
            } else if ((ImHelper.isBizSocialnetApp() || ImHelper.isDdzhaobuApp())
                && (bean.mJMessageObject != null && bean.mJMessageObject.getContent() instanceof EventNotificationContent)) {
              EventNotificationContent eventNotificationContent = (EventNotificationContent) bean.mJMessageObject.getContent();
              if (eventNotificationContent != null) {
                if (eventNotificationContent.getEventNotificationType() == EventNotificationContent.EventNotificationType.group_member_exit) {
                  if (conversation != null) {
                    conversation.deleteMessage(bean.mJMessageObject.getId());
                  }
                }
              }
            }

          }

          // Only rows that survive the event filter get time rows, tips and notices.
          if (!parseHandled) {

            long currentMessageTimestamp = 0;
            if (bean.mJMessageObject != null) {
              currentMessageTimestamp = bean.mJMessageObject.getCreateTime();
              // insert a time row when at least ten minutes passed since the last one
              if (currentMessageTimestamp - lastTimestamp >= 10 * 60 * 1000) {
                ImMessageBean timestampBean = null;
                // Messages from today get a short "ahh:mm" label with an AM/PM marker; older ones
                // get the full date and seconds.
                if (currentMessageTimestamp >= yearMorning) {
                  timestampBean = new ImMessageBean(
                      DateUtils.formatTime("ahh:mm", currentMessageTimestamp));
                } else {
                  timestampBean = new ImMessageBean(DateUtils.formatTime(
                      "yyyy-MM-dd HH:mm:ss", currentMessageTimestamp));
                }
                if (timestampBean != null) {
                  // Set after construction because the one-argument constructor always assigns
                  // type 12.
                  timestampBean.mViewType = 22;
                  resultList.add(timestampBean);
                }
                lastTimestamp = currentMessageTimestamp;
              }
            }
            // The message row goes after its time row and before any tip rows that follow it.
            resultList.add(bean);

            // Only single chats have a UserInfo target, so peerUid stays 0 in group chats and the
            // profile and friend lookups below get 0.
            long peerUid = 0;
            if (bean.mJMessageObject != null && bean.mJMessageObject.getTargetInfo() instanceof UserInfo) {
              peerUid = ImHelper.imNameToUid(((UserInfo) bean.mJMessageObject.getTargetInfo()).getUserName());
            }

            if (ImHelper.isTeldefenApp()) {
              if (bean.mJMessageObject != null
                  && bean.mJMessageObject.getTargetType() == ConversationType.single
                  && bean.mJMessageObject.getDirect() == MessageDirect.receive
                  && bean.mJMessageObject.getContentType() == ContentType.text) {
                // The "wx" check lowercases and the "QQ" check uppercases, so both match in any
                // letter case. The warning row is inserted directly after the matching message.
                if (bean.mMessageContent != null
                    && (bean.mMessageContent.contains("微信")
                        || bean.mMessageContent.contains("威信")
                        || bean.mMessageContent.toLowerCase().contains("wx") || bean.mMessageContent.toUpperCase().contains(
                            "QQ"))) {
                  ImMessageBean noticeFriend = new ImMessageBean("请勿使用其他聊天工具，以确保交易安全");
                  resultList.add(noticeFriend);
                }
              }
            }

            ChatUser chatUser = null;
            // Both lookups run whenever the uid is valid. The result from findUserBean wins, and
            // loadUserBean's result is used only when the first is null.
            if (peerUid != 0 && peerUid != -1) {
              ChatUser chatUser1 = ChatUtils.findUserBean(peerUid);
              ChatUser chatUser2 = ChatUtils.loadUserBean(peerUid);
              if (chatUser1 != null) {
                chatUser = chatUser1;
              }
              if (chatUser == null) {
                chatUser = chatUser2;
              }
            }

            if (ImHelper.isBizSocialnetApp() || ImHelper.isDdzhaobuApp()) {
              if (bean.mJMessageObject != null
                  && bean.mJMessageObject.getTargetType() == ConversationType.single
                  && bean.mJMessageObject.getDirect() == MessageDirect.receive) {
                // The tip is added only when the date key is new to the map. The key is then set
                // to true, so later messages from the same day skip the tip.
                if (!ChatUtils.isMutualFriend(peerUid) && !ChatUtils.isFriend(peerUid)) {
                  String dateStr = DateUtils.formatTime("yyyyMMdd", bean.mJMessageObject.getCreateTime());
                  Boolean showTips = isNotFriendTipsMap.get(dateStr);
                  if (showTips == null) {
                    String tips = context.getString(R.string.text_she_is_not_your_friend_tips);
                    resultList.add(new ImMessageBean(tips));
                  }
                  isNotFriendTipsMap.put(dateStr, true);
                }
              }
            }

            // Type 17 is a phone-exchange response we sent. When the response body says agree
            // (default false), a notice with the peer's name, or "对方" when no profile was found,
            // and the requested contact follows it.
            if (bean.mViewType == 17) {
              if (bean.mJMessageObject != null && bean.mJMessageObject.getDirect() == MessageDirect.send) {
                JSONObject customMsgBody = ImHelper.CustomMsgHelper.getCustomMsgBody(bean.mJMessageObject.getContent());
                boolean agree = JSONUtils.getBoolean(customMsgBody, "agree", false);
                if (agree) {
                  String requestContact = JSONUtils.getString(customMsgBody, "requestContact", "")
                      .trim();
                  String tips;
                  if (chatUser != null) {
                    tips = context.getString(R.string.text_who_phone_number_is_n, chatUser.getUserName(), requestContact);
                  } else {
                    tips = context.getString(R.string.text_who_phone_number_is_n, "对方", requestContact);
                  }
                  resultList.add(new ImMessageBean(tips));
                }
              }
            } else if (bean.mViewType == 21) {
              if (bean.mJMessageObject != null && bean.mJMessageObject.getDirect() == MessageDirect.send) {
                JSONObject customMsgBody = ImHelper.CustomMsgHelper.getCustomMsgBody(bean.mJMessageObject.getContent());
                boolean agree = JSONUtils.getBoolean(customMsgBody, "agree", false);
                if (agree) {
                  String requestContact = JSONUtils.getString(customMsgBody, "requestContact", "")
                      .trim();
                  String tips;
                  if (chatUser != null) {
                    tips = context.getString(R.string.text_who_wechat_number_is_n, chatUser.getUserName(), requestContact);
                  } else {
                    tips = context.getString(R.string.text_who_wechat_number_is_n, "对方", requestContact);
                  }
                  ImMessageBean imMessageBean = new ImMessageBean(tips);
                  CopyTextSpan onClickSpan = new CopyTextSpan(requestContact, context);
                  // The span covers the last requestContact.length() characters of tips, so it
                  // lands on the contact only if the formatted string ends with it. For example, a
                  // 12-character tips ending in a 5-character contact gets a span over 7..12.
                  imMessageBean.mMessageContentSpannableString.setSpan(onClickSpan, tips.length()
                      - requestContact.length(), tips.length(),
                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  resultList.add(imMessageBean);
                }
              }
            } else if (bean.mViewType == 20) {
              JSONObject customMsgBody = ImHelper.CustomMsgHelper.getCustomMsgBody(bean.mJMessageObject.getContent());
              String tips = bean.mMessageContent;
              boolean agree = JSONUtils.getBoolean(customMsgBody, "agree", false);
              if (agree) {
                String responseContact = JSONUtils.getString(customMsgBody, "responseContact", "")
                    .trim();
                CopyTextSpan onClickSpan = new CopyTextSpan(responseContact, context);
                bean.mMessageContentSpannableString.setSpan(onClickSpan, tips.length()
                    - responseContact.length(), tips.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
            }
          }
        }
      }
    }
    return resultList;
  }

  public ImMessageBean() {

  }

  /**
   * Builds a plain notice row of type 12, as used for the warning, not-a-friend and exchange tips.
   */
  public ImMessageBean(String messageContent) {
    this(messageContent, 12);
  }

  public ImMessageBean(String messageContent, int viewType) {
    mMessageContent = messageContent;
    mMessageContentSpannableString = new SpannableString(mMessageContent);
    mViewType = viewType;
  }

  /**
   * The work happens in a set order: the text is read first, then the sender fields are filled,
   * then the view type is chosen. Any -1 result is replaced last with an unsupported-message
   * notice, so the text may be overwritten several times.
   */
  public ImMessageBean(Context context, Message message, ChatUser currentUser) {
    mJMessageObject = message;
    MessageContent messageContent = message.getContent();
    if (messageContent instanceof TextContent) {
      TextContent textMessageContent = (TextContent) messageContent;
      mMessageContent = textMessageContent.getText();
      mMessageContentSpannableString = SmileyUtils.buildSmileyText(context, mMessageContent);
    }
    boolean isSend = message.getDirect().equals(MessageDirect.send);
    if (!isSend) {
      // The SDK nickname is used as a fallback display name and is passed to refreshUserInfo even
      // when no cached profile exists, in which case user is null.
      mUid = ImHelper.imNameToUid(message.getFromUser().getUserName());
      ChatUser user = null;
      String displayName = null;
      if (mUid != -1 && mUid != 0) {
        user = ChatUtils.findUserBean(mUid);
        displayName = message.getFromUser().getNickname();
        if (displayName == null) {
          displayName = "";
        }
        mUserName = displayName;
        ImHelper.refreshUserInfo(user, mUid, displayName);
      }

      // A cached profile overrides the nickname with the stored name, avatar and company.
      if (user != null) {
        mAvatar = user.getAvatar();
        mUserName = user.getUserName();
        mUserCompany = user.getCompany();
        // For example, name "Li" and company "ACME" give "Li-ACME", an empty name gives "ACME",
        // and no company gives "Li". A dash never appears next to an empty part.
        mShowUserNameCompany = mUserName;
        if (StringUtils.isNotEmpty(mShowUserNameCompany)
            && StringUtils.isNotEmpty(user.getCompany())) {
          mShowUserNameCompany += "-" + user.getCompany();
        }
        if (StringUtils.isEmpty(mShowUserNameCompany)
            && StringUtils.isNotEmpty(user.getCompany())) {
          mShowUserNameCompany = user.getCompany();
        }

        if (message.getTargetType() == ConversationType.group) {
          // A group target is cast to GroupInfo to look up the cached group that supplies the
          // owner and manager roles.
          ImGroupBean recentGroupChat = ImGroupCache.getGroup(((GroupInfo) message.getTargetInfo()).getGroupID());
          if (recentGroupChat != null) {              
            if (recentGroupChat.isOwner(mUid)) {
              mShowGroupChatMark = "群主";
            } else if (recentGroupChat.isManager(mUid)) {
              mShowGroupChatMark = "管理员";
            } else {
              mShowGroupChatMark = "";
            }
          }            
        }
      }
    } else {

      // Messages we sent take all their identity fields from the current user, and they never get
      // a group role mark.
      mUid = currentUser.getUid();
      mAvatar = currentUser.getAvatar();
      mUserName = currentUser.getUserName();
      mUserCompany = currentUser.getCompany();
      mShowUserNameCompany = currentUser.getUserName(); 
      if (StringUtils.isNotEmpty(mShowUserNameCompany)
          && StringUtils.isNotEmpty(currentUser.getCompany())) {
        mShowUserNameCompany += "-" + currentUser.getCompany();
      }
      if (StringUtils.isEmpty(mShowUserNameCompany)
          && StringUtils.isNotEmpty(currentUser.getCompany())) {
        mShowUserNameCompany = currentUser.getCompany();
      }
    }
    // Blank values replace nulls so that rows for unknown senders still have strings to show.
    if (mShowUserNameCompany == null) {
      mShowUserNameCompany = "";
    }
    if (mShowGroupChatMark == null) {
      mShowGroupChatMark = "";
    }

    // -1 marks a message this client cannot show; it is replaced by a notice below
    mViewType = -1;
    ContentType contentType = message.getContentType();
    if (contentType == ContentType.text) {
      TextContent textMessageContent = (TextContent) message.getContent();
      if (!isSend) {
        mViewType = 0;
      } else {
        mViewType = 1;
      }
      // Text whose custom type is not above None stays a plain text row, type 0 when received and
      // 1 when sent.
      int customMsgType = ImHelper.CustomMsgHelper.getCustomMsgType(textMessageContent);
      if (customMsgType > CustomMsgType.JMSGCustomMsgType_None.code) {
        mCustomMsgTypeFromMsgBodyExtras = customMsgType;
        // The regex strips "[链接]" only at the very start. If the tag appears elsewhere the text is
        // left unchanged, but it is still rebuilt.
        if (mMessageContent != null && mMessageContent.contains("[链接]")) {
          mMessageContent = mMessageContent.replaceFirst("^\\[链接\\]", "");
          mMessageContentSpannableString = SmileyUtils.buildSmileyText(context, mMessageContent);
        }
        // Each custom branch follows the same pattern. It first picks a received or sent type,
        // then resets to -1 for builds that do not support it, and that -1 later becomes the
        // unsupported notice.
        if (customMsgType == CustomMsgType.JMSGCustomMsgType_Card.code) {
          if (!isSend) {
            mViewType = 23;
          } else {
            mViewType = 24;
          }
          if (ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_PhoneExchangeRequest.code) {
          if (!isSend) {
            mViewType = 14;
          } else {
            mViewType = 15;
            // A sent phone request shows a local confirmation string instead of the raw message
            // text.
            mMessageContent = context.getString(R.string.text_you_sent_phone_exchange_ok_please_wait_she_agree);
            mMessageContentSpannableString = new SpannableString(mMessageContent);
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_PhoneExchangeResponse.code) {
          if (!isSend) {
            mViewType = 16;
          } else {
            mViewType = 17;
            // The sent response text is chosen by the body's agree flag, which defaults to refusal
            // when the flag is missing.
            JSONObject customMsgBody = ImHelper.CustomMsgHelper.getCustomMsgBody(textMessageContent);
            boolean agree = JSONUtils.getBoolean(customMsgBody, "agree", false);
            if (agree) {
              mMessageContent = context.getString(R.string.text_i_agree_to_exchange_contact_with_you);
            } else {
              mMessageContent = context.getString(R.string.text_i_refused_to_exchange_contact_with_you);
            }
            mMessageContentSpannableString = new SpannableString(mMessageContent);
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_WeiXinExchangeRequest.code) {
          if (!isSend) {
            mViewType = 18;
          } else {
            mViewType = 19;
            mMessageContent = context.getString(R.string.text_you_sent_wechat_exchange_ok_please_wait_she_agree);
            mMessageContentSpannableString = new SpannableString(mMessageContent);
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_WeiXinExchangeResponse.code) {
          if (!isSend) {
            mViewType = 20;
          } else {
            mViewType = 21;
            JSONObject customMsgBody = ImHelper.CustomMsgHelper.getCustomMsgBody(textMessageContent);
            boolean agree = JSONUtils.getBoolean(customMsgBody, "agree", false);
            if (agree) {
              mMessageContent = context.getString(R.string.text_i_agree_to_exchange_wechat_with_you);
            } else {
              mMessageContent = context.getString(R.string.text_i_refused_to_exchange_wechat_with_you);
            }
            mMessageContentSpannableString = new SpannableString(mMessageContent);
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_BrowseProduct.code) {
          if (!isSend) {
            mViewType = 25;
          } else {
            mViewType = 26;
          }
          if (ImHelper.isDdzhaobuApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_BidInterest.code) {
          if (!isSend) {
            mViewType = 27;
          } else {
            mViewType = 28;
          }
          if (ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_RecommendUsers.code) {
          // The recommendation types use one view type for both directions.
          mViewType = 29;
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_RecommendProducts.code) {
          mViewType = 30;
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_RecommendPurchases.code) {
          mViewType = 31;
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_RecommendSpreadResult.code) {
          mViewType = 32;
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_RecommendPromotePictureContent.code) {
          // Only received promote-picture messages have a view type; sent ones always fall back to
          // the notice.
          if (!isSend) {
            mViewType = 33;
          } else {
            mViewType = -1;
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_BidQuote.code) {
          if (!isSend) {
            mViewType = 34;
          } else {
            mViewType = 35;
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_BrowseQuote.code) {
          if (!isSend) {
            mViewType = 36;
          } else {
            mViewType = 37;
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_InviteGroupMemberContent.code) {
          if (!isSend) {
            mViewType = 40;
          } else {
            mViewType = 41;
          }
          if (ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_InviteGroupActivityContent.code) {
          if (!isSend) {
            mViewType = 42;
          } else {
            mViewType = 43;
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_NewsArticleContent.code) {
          if (!isSend) {
            mViewType = 45;
          } else {
            mViewType = 44;
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_RemindFriendJoinContent.code) {
          if (!isSend) {
            mViewType = 47;
          } else {
            mViewType = 46;
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_OpenHongBaoFromXiaoMiShuContent.code) {
          if (!isSend) {
            mViewType = 0;
          } else {
            mViewType = 1;
          }
          // "点击拆红包" is coloured blue and underlined only when it appears after index 0. Text that
          // begins with the tag stays plain.
          if (mMessageContentSpannableString != null) {
            final String CLICK_OPEN_HONGBAO_TAG = "点击拆红包";
            int clickOpenHongBaoTagIndex = mMessageContent.indexOf(CLICK_OPEN_HONGBAO_TAG);
            if (mMessageContent != null && clickOpenHongBaoTagIndex > 0) {
              mMessageContentSpannableString.setSpan(
                  new ForegroundColorSpan(Color.parseColor("#0070d9")), clickOpenHongBaoTagIndex,
                  clickOpenHongBaoTagIndex + CLICK_OPEN_HONGBAO_TAG.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              mMessageContentSpannableString.setSpan(new UnderlineSpan(), clickOpenHongBaoTagIndex,
                  clickOpenHongBaoTagIndex + CLICK_OPEN_HONGBAO_TAG.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
          }
          if (ImHelper.isDdzhaobuApp() || ImHelper.isTeldefenApp()) {
            mViewType = -1;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_OpenOneStepContent.code) {
          // There is no sent branch, so a sent one-step message keeps type 1 from above and
          // renders as ordinary sent text.
          if (!isSend) {
            mViewType = 48;
          }
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_BeginAskRelease.code) {
          // Types 49 to 51 ignore both direction and build.
          mViewType = 49;
          
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_ReleasePurchase.code) {
          mViewType = 50;
          
        } else if (customMsgType == CustomMsgType.JMSGCustomMsgType_ReleasePurchase_finsh_success.code) {
          mViewType = 51;
          
        } else {
          // Any custom type this chain does not list becomes the unsupported notice.
          mViewType = -1;
        }
      }
    } else if (contentType == ContentType.image) {
      // Media types are numbered the other way round from text: received image 3, sent 2; received
      // voice 7, sent 6.
      if (!isSend) {
        mViewType = 3;
      } else {
        mViewType = 2;
      }
    } else if (contentType == ContentType.voice) {
      if (!isSend) {
        mViewType = 7;
      } else {
        mViewType = 6;
      }
    } else if (contentType == ContentType.location) {

    } else if (contentType == ContentType.video) {

    } else if (contentType == ContentType.eventNotification) {
      // Non-text content types other than image, voice and event notification leave the type at
      // -1, so they end up as the unsupported notice.
      if (messageContent instanceof EventNotificationContent) {
        EventNotificationContent eventNotificationMessageContent = (EventNotificationContent) messageContent;
        // The event is turned into readable text by ImHelper.describeGroupEvent, and
        // buildMessageList later checks that text to decide whether to drop the row.
        mMessageContent = ImHelper.describeGroupEvent(eventNotificationMessageContent);
        mMessageContentSpannableString = SmileyUtils.buildSmileyText(context, mMessageContent);
      }
      // Set to 8 even when the content is not EventNotificationContent. The text then stays null,
      // so the row is dropped outside teldefen.
      mViewType = 8;
    } else if (contentType == ContentType.custom) {

    }

    if (mViewType == -1) {
      // Direction is checked here with receive, so any direction other than receive gets the
      // sent-side type 12.
      if (message.getDirect() == MessageDirect.receive) {
        mMessageContent = context.getString(R.string.text_can_not_support_im_message);
        mViewType = 13;
      } else {
        mMessageContent = context.getString(R.string.text_can_not_support_im_message);
        mViewType = 12;
      }
      mMessageContentSpannableString = SmileyUtils.buildSmileyText(context, mMessageContent);
    }
  }

}
