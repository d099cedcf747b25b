package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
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
import com.bellatro.client.android.jmessage.chat.custommsg.CustomMsgType;
import com.bellatro.client.android.jmessage.chat.custommsg.SmileyUtils;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper.CustomMsgHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天会话Bean
 *
 */
public class ImChatBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -7611868278617941681L;

	public int mNoDisturb;
	
	public String mJMsgAppKey;
	
	public int mUnReadNumber;
	
	public boolean mIsGroupChat;
	
	public long mGroupId;
	
	public long mUid;
	
	public long mGroupOwnerUid;
	
	public String mAvatar;
	
	public String mTitleName;
	
	public String mUserCompany;
	
	public String mUserJob;
	
	public int mUserVAuth;
	
	public int mUserMember;
	
	public int mGroupMemberCount;
	
	public String mLastMsgContent;
	
	public long mLastMsgTime;
	
	public String mLastMsgShowTime;
	
    public boolean mIsSpecialChat;
	
    public int mSpecialId;
    
    public Object mSpecialObject;
    
    public SpannableString mLastMsgContentSpannableString;
    
    private boolean _flag_last_receive_voice_msg_is_unread;
    
	public ImChatBean() {
		super();
	}
	
	/**
	 * Builds one conversation-list row from an SDK conversation. A null conversation leaves every
	 * field at its default. The order matters: hidden events are dropped, then the preview is
	 * formatted, then nulls become "", then the group sender prefix is added, then the smiley span
	 * and voice highlight are applied.
	 */
	public ImChatBean(Context context, Conversation conversation, User loggedOnUser) {
		super();
		
		if(conversation != null) {
			mJMsgAppKey = conversation.getTargetAppKey();
			if(conversation.getType() == ConversationType.single) { // 点聊
				Object targetObj = conversation.getTargetInfo(); // Object可能为UserInfo类型或为GroupInfo类型.
				if(targetObj != null && targetObj instanceof UserInfo) {
					UserInfo userInfo = (UserInfo) targetObj;
					if(userInfo != null) {
						mNoDisturb = userInfo.getNoDisturb();
						mAvatar = userInfo.getAvatar();
						mTitleName = userInfo.getNickname();
						mUid = ImHelper.imNameToUid(userInfo.getUserName());
						// Local ChatUser data overrides the SDK avatar. Title precedence is
						// ChatUser user name, then SDK nickname, then ChatUser mobile phone.
						ChatUser userBean = ChatUtils.findUserBean(mUid);
						if(userBean != null) {
							mAvatar = userBean.getAvatar();
							try {
								mUserCompany = userBean.getCompany();
							} catch(Exception e) {
							}
							mUserJob = userBean.getJob();
							mUserVAuth = userBean.getVAuth();
							mUserMember = userBean.getMember();
							
							if(StringUtils.isNotEmpty(userBean.getUserName())) {
								mTitleName = userBean.getUserName();
							}
							if(StringUtils.isEmpty(mTitleName)) {
								mTitleName = userBean.getMobilePhone();
							}
						}
						
						// Runs even when userBean is null, so a user missing from the local store
						// still gets a refresh request.
						ImHelper.refreshUserInfo(userBean, mUid, userInfo.getNickname());
					}
				}
			} else if(conversation.getType() == ConversationType.group) { // 群聊
				mIsGroupChat = true;
				Object targetObj = conversation.getTargetInfo(); // Object可能为UserInfo类型或为GroupInfo类型.
				if(targetObj != null && targetObj instanceof GroupInfo) {
					GroupInfo groupInfo = (GroupInfo) targetObj;
					if(groupInfo != null) {
						mNoDisturb = groupInfo.getNoDisturb();
						mGroupId = groupInfo.getGroupID();
						mTitleName = groupInfo.getGroupName();
						mGroupOwnerUid = ImHelper.imNameToUid(groupInfo.getGroupOwner());
						// 尝试读取群名称和群头像
						ImGroupBean groupBean = ImGroupCache.getGroup(mGroupId);
						if(groupBean != null) {
							mAvatar = groupBean.mAvatar;
							mGroupMemberCount = groupBean.mMemberCount;
							if(StringUtils.isNotEmpty(groupBean.mGroupName)) {
								mTitleName = groupBean.mGroupName;
							}
							// 群头像缓存文件已存在则使用之, 不存在则生成之
							if (StringUtils.isEmpty(mAvatar)) {
								File groupAvatarFile = ApiServiceImpl.peekInstance().getExternalCacheFile(groupBean.getAvatarPath());
								if (groupAvatarFile.exists() && groupAvatarFile.length() > 0) {
									mAvatar = groupAvatarFile.getPath();
								} else {
									groupBean.createGroupIcon(context);
								}
							}
						} else {
							// Group not cached: request its avatar and keep the SDK name. mAvatar
							// ends up "" below.
							ApiServiceImpl.peekInstance().fetchGroupIntro(mGroupId, null);
						}
						
						// Falls back to the SDK member list only when the cache gave no positive
						// count.
						if(mGroupMemberCount <= 0) {
							List<UserInfo> userList = groupInfo.getGroupMembers();
							if(userList != null) {
								mGroupMemberCount = userList.size();
							}
						}
					}
				}
			}
			
			// 容错处理, 避免字段为null导致后续异常
			if(StringUtils.isEmpty(mAvatar)) {
				mAvatar = "";
			}
			
			if(StringUtils.isEmpty(mTitleName)) {
				mTitleName = "";
			}
			
			// 加入未读的数量
			mUnReadNumber = conversation.getUnReadMsgCnt();
			Message lastMessage = conversation.getLatestMessage();
			
			// 特定的群事件通知不再显示, 依次删除最近的此类消息
			if(lastMessage != null) {
				// Deleting here permanently removes these events from the local conversation, not
				// just from the preview. The Teldefen app hides four event types. The other two apps
				// hide only member exits.
				if(ImHelper.isTeldefenApp()) {
					// Walks back through consecutive hidden events. If the conversation held
					// nothing else, lastMessage ends up null and no preview or time is set.
					while(lastMessage != null && lastMessage.getContent() instanceof EventNotificationContent) {
						EventNotificationType tmpType = ((EventNotificationContent) lastMessage.getContent()).getEventNotificationType();
						if(tmpType == EventNotificationType.group_member_added ||
									tmpType == EventNotificationType.group_member_exit ||
									tmpType == EventNotificationType.group_member_removed ||
									tmpType == EventNotificationType.group_info_updated) {
							conversation.deleteMessage(lastMessage.getId());
							lastMessage = conversation.getLatestMessage();
						} else {
							break;
						}
					}
				} else if(ImHelper.isBizSocialnetApp() || ImHelper.isDdzhaobuApp()) {
					while(lastMessage != null && lastMessage.getContent() instanceof EventNotificationContent) {
						EventNotificationType tmpType = ((EventNotificationContent) lastMessage.getContent()).getEventNotificationType();
						if(tmpType == EventNotificationType.group_member_exit) {
							conversation.deleteMessage(lastMessage.getId());
							lastMessage = conversation.getLatestMessage();
						} else {
							break;
						}
					}
				}
			}
			
			// 实现非文字内容拼接处理
			if(lastMessage != null) {
				MessageContent content = lastMessage.getContent();
				if(content != null) {
					if(content instanceof TextContent) { // 文字内容
						TextContent textContent = (TextContent) content;
						mLastMsgContent = textContent.getText();
						if(mLastMsgContent == null) mLastMsgContent = "";
						// 如果是交换自定义消息，则解析成 子类类型文本 显示
						if(conversation.getType() == ConversationType.single) {
							// Only single chats show the richer exchange text. It may replace
							// mLastMsgContent before the link check below.
							applyExchangeReplyText(context, lastMessage);
						}
						// 如果是 RemindFriendJoinContent 自定义消息类型，则追加 "[链接]" 前缀
						int cusomMsgType = CustomMsgHelper.getCustomMsgType(textContent);
						if(cusomMsgType == CustomMsgType.JMSGCustomMsgType_RemindFriendJoinContent.code &&
	                            !mLastMsgContent.startsWith("[链接]")) {
							mLastMsgContent = "[链接]" + mLastMsgContent;
						}
					} else if(content instanceof ImageContent) { // 图片内容
						mLastMsgContent = "[图片]";
					} else if(content instanceof VoiceContent) { // 语音内容
						mLastMsgContent = "[语音]";
					} else if(content instanceof EventNotificationContent) { // 群事件
						mLastMsgContent = ImHelper.describeGroupEvent((EventNotificationContent) content);
					} else { // 其它类型数据的提示
						mLastMsgContent = conversation.getLatestText();
					}
				}
				
				mLastMsgTime = lastMessage.getCreateTime();
				mLastMsgShowTime = DateUtils.formatRelativeTime(mLastMsgTime);
			}
			
			// 容错处理, 避免字段为null导致后续异常
			if(StringUtils.isEmpty(mLastMsgContent)) {
				mLastMsgContent = "";
			}
			if(StringUtils.isEmpty(mLastMsgShowTime)) {
				mLastMsgShowTime = "";
			}
			
			// 以下，对群聊消息追加发送者名称前缀
			if(conversation.getType() == ConversationType.group && lastMessage != null) {
				boolean isTeldefenApp = ImHelper.isTeldefenApp();
				UserInfo fromUser = lastMessage.getFromUser();
				// The Teldefen app never shows a sender prefix.
				if(fromUser != null && !isTeldefenApp) {
					long uid = ImHelper.imNameToUid(fromUser.getUserName());
					// Uids 0 and -1 get no prefix and no user refresh.
					if (uid != 0 && uid != -1) {
						// 自已发出的消息
						if (uid == loggedOnUser.getUid()) {
							if (loggedOnUser != null) {
								if (StringUtils.isNotEmpty(loggedOnUser.getUserName())) {
									mLastMsgContent = loggedOnUser.getUserName() + ": " + mLastMsgContent;
								} else if (StringUtils.isNotEmpty(loggedOnUser.getMobilePhone())) {
									mLastMsgContent = loggedOnUser.getMobilePhone() + "：" + mLastMsgContent;
								} else if (ImHelper.isBizSocialnetApp() && StringUtils.isNotEmpty(loggedOnUser.getValidEmail())) {
									mLastMsgContent = loggedOnUser.getValidEmail() + "：" + mLastMsgContent;
								}
							}
						} else {
							// 别人发出的消息
							ChatUser userHey = ChatUtils.findUserBean(uid);
							if(userHey != null) {
								// 昵称
								if(StringUtils.isNotEmpty(userHey.getUserName())) {
									mLastMsgContent = userHey.getUserName() + "：" + mLastMsgContent;
								} else if(StringUtils.isNotEmpty(userHey.getMobilePhone())) { // 手机号信息
									mLastMsgContent = userHey.getMobilePhone() + "：" + mLastMsgContent;
								} else if(StringUtils.isNotEmpty(fromUser.getNickname())) { // JIM SDK用户信息
									mLastMsgContent = fromUser.getNickname() + "：" + mLastMsgContent;
								}
							}
							
							ImHelper.refreshUserInfo(userHey, uid, fromUser.getNickname());
						}
					}
				}
			}
			
			// 获取最近收到的语音消息是否未读
			if(lastMessage != null) {
				if(lastMessage.getDirect() == MessageDirect.receive) {
					if(lastMessage.getContentType() == ContentType.voice) {
						// Re-reads the stored message by id to get its "isRead" extra. A missing
						// or false extra counts as unread.
						Message message = conversation.getMessage(lastMessage.getId());
						if (message != null) {
							boolean unread = true;
							Boolean isRead = message.getContent().getBooleanExtra("isRead");
							if (isRead != null && isRead == true) {
								unread = false;
							}
							_flag_last_receive_voice_msg_is_unread = unread;
						}
					}
				}
			}
			
			// Built after the sender prefix, so smileys and the prefix share one span string.
			mLastMsgContentSpannableString = SmileyUtils.buildSmileyText(context, mLastMsgContent);
			// 未读语音添加红色字体
			if (_flag_last_receive_voice_msg_is_unread) {
				if (mLastMsgContentSpannableString != null) {
					String chatText = mLastMsgContentSpannableString.toString();
					// Searched in the final text because the sender prefix shifts the tag. For
					// "Tom：[语音]", start = 4 and end = 8. When the tag is absent, indexOf gives -1
					// and no span is set.
					int start = chatText.indexOf("[语音]");
					int end = start + "[语音]".length();
					if (start >= 0 && end <= chatText.length()) {
						mLastMsgContentSpannableString.setSpan(
								new ForegroundColorSpan(Color.RED),
								start, end,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}
		}
	}

	/**
	 * 显示更丰富的交换文本内容
	 */
	private void applyExchangeReplyText(Context context, Message lastMsg) {
		MessageContent content = lastMsg.getContent();
	    int customMsgType = CustomMsgHelper.getCustomMsgType(content);
	    if(customMsgType > CustomMsgType.JMSGCustomMsgType_None.code) {
	    	if(lastMsg.getDirect() == MessageDirect.send) { // 我发出的
	    		
	    		Object targetObj = lastMsg.getTargetInfo();
	    		if (targetObj != null && targetObj instanceof UserInfo) {
					UserInfo userInfo = (UserInfo) targetObj;
					long toUid = ImHelper.imNameToUid(userInfo.getUserName());

					// Looks in the in-memory user cache first, then loads from storage. Both
					// lookups may still give null.
					ChatUser chatUser = null;
					if (chatUser == null) {
						chatUser = ChatUtils.findUserBean(toUid);
					}
					if (chatUser == null) {
						chatUser = ChatUtils.loadUserBean(toUid);
					}

					if (customMsgType == CustomMsgType.JMSGCustomMsgType_PhoneExchangeRequest.code) {
						mLastMsgContent = context.getString(R.string.text_you_sent_phone_exchange_ok_please_wait_she_agree);
					} else if (customMsgType == CustomMsgType.JMSGCustomMsgType_PhoneExchangeResponse.code) {
						JSONObject replyObj = CustomMsgHelper.getCustomMsgBody(content);
						boolean isAgreee = JSONUtils.getBoolean(replyObj, "agree", false);
						if (isAgreee) {
							String phone = JSONUtils.getString(replyObj, "requestContact", "").trim();
							// Used when no ChatUser is found for the recipient.
							String name = "对方";
							if(chatUser != null) {
								name = chatUser.getUserName();
							}
							mLastMsgContent = context
									.getString(
											R.string.text_who_phone_number_is_n,
											name, phone);
						} else {
							mLastMsgContent = context.getString(R.string
									.text_i_refused_to_exchange_contact_with_you);
						}
					} else if (customMsgType == CustomMsgType.JMSGCustomMsgType_WeiXinExchangeRequest.code) {
						mLastMsgContent = context.getString(R.string.text_you_sent_wechat_exchange_ok_please_wait_she_agree);
					} else if (customMsgType == CustomMsgType.JMSGCustomMsgType_WeiXinExchangeResponse.code) {
						JSONObject replyObj = CustomMsgHelper.getCustomMsgBody(content);
						boolean isAgreee = JSONUtils.getBoolean(replyObj, "agree", false);
						if (isAgreee) {
							String weixin = JSONUtils.getString(replyObj, "requestContact", "").trim();
							String name = "对方";
							if(chatUser != null) {
								name = chatUser.getUserName();
							}
							mLastMsgContent = context
									.getString(
											R.string.text_who_wechat_number_is_n,
											name, weixin);
						} else {
							mLastMsgContent = context.getString(R.string.text_i_refused_to_exchange_wechat_with_you);
						}
					}
				}
	    	}
	    }
	}

	/**
	 * Creates beans only for single and group conversations, in the order the SDK returns them.
	 * Other types and null entries are skipped. A null or empty SDK list gives an empty list.
	 */
	public static final ArrayList<ImChatBean> loadConversationBeans(Context context, User loggedOnUser) {
		ArrayList<ImChatBean> list = new ArrayList<ImChatBean>();
		
		// 生成会话Bean list
		List<Conversation> conversationList = JMessageClient.getConversationList();
		
        if(conversationList != null && !conversationList.isEmpty()) {
        	ImChatBean chatBean = null;
        	for(Conversation conversation : conversationList) {
        		if(conversation != null) {
        			if((conversation.getType() == ConversationType.single) || (conversation.getType() == ConversationType.group)) {
        				chatBean = new ImChatBean(context, conversation, loggedOnUser);
        				list.add(chatBean);
        			}
        		}
        		
    			// 分页显示，最多取500条
				if(ImHelper.isTeldefenApp() && list.size() >= 500) break;
        	}
        }
        return list;
	}

}
