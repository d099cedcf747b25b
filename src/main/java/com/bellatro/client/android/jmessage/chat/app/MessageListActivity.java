/*
 * Chat screen for a single or group conversation. It adds access checks on top of the inherited
 * message list, then shows or hides the input area. On create it requests group membership and
 * owner details, and for one fixed target uid it disables input. The first loadData also checks
 * the single-chat target: if that user is a supporter, it derives a two-flag release state from
 * received messages and asks the service whether chatting is allowed, hiding the input when it is
 * not. MessageUpdateBean events later show or hide the input, or record a group number on the
 * adapter's selected message.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.teldefen.R;
import com.teldefen.ZhaoqipeiApp;
import com.teldefen.adapter.bean.MessageUpdateBean;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.db.UserInfoCache;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.custommsg.CustomMsgType;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.event.GroupActivityEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupIdEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupSettingEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.event.ImGroupEvent;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatPurchaseHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.User;
import com.tencent.b.a.c_2;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

// 对话消息页面
public class MessageListActivity extends AbstractMessageListActivity {

  /**
   * Field read from the permission response's data object; a missing value counts as 0, which
   * hides the input.
   */
  private final String canTalkKey = "canTalk";
  
  /**
   * Makes the single-conversation check run on the first loadData only, even though loadData runs
   * again on every refresh.
   */
  private boolean needsInit = true;

	@Override
	public void loadData(boolean refreshing) {
		super.loadData(refreshing);

		if (needsInit) {
			loadSingleConversation();
			needsInit = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    getUserService().loadData(3, null);
    
		loadGroupInfo();
		loadUserName();
	}

	private void loadUserName() {
		// Applies only to single chats: a target with this fixed uid gets its input disabled.
		if (!isGroup && 115038L == targetUid) {
			if (messageController != null) {
				messageController.disableInput();
			}
		}
	}

	/**
	 * 加载群聊天的群信息
	 */
	private final void loadGroupInfo() {
		if (isGroup) {
			// 从列表页进入，检测是否需要更新群内信息
			if (ChatListActivity.class.getName().equals(getParentActivityClassName())) {
				// The location update is sent only when the screen was opened from the chat list
				// and the cached group says the current user is its owner. With no known location,
				// both coordinates are passed as null.
				ImGroupBean imGroup = ImGroupCache.getGroup(groupId);
				// 判断是否为群主
				if (imGroup != null && imGroup.isOwner(getUserInfo().getUid())) {
					c_2 lr = ((ZhaoqipeiApp) getApplication()).getCurrentLocation();
					
					String latitude = null;
					String longtitude = null;
					if (lr != null) {
						latitude = String.valueOf(lr.c());
						longtitude = String.valueOf(lr.b());
					}
					
					// 并且刷新当前位置
					getUserService().hasData(longtitude, latitude, null);
				}
			}
			
			// Membership is checked only for supporter or level-two users. If the group info is
			// null, isMember stays false and input is disabled as well.
			if (User.MemberRights.isSupporter(getUserInfo().getUid())
			    || User.MemberRights.isLevelTwo(getUserInfo().getUid())) {
				JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {

					@Override
					public void gotResult(int status, String desc, GroupInfo info) {
						String myImName = ImHelper.uidToImName(getUserInfo().getUid());
						// 当前用户是否还在群内
						boolean isMember = false;
						if (info != null && StringUtils.isNotEmpty(myImName)) {
							for (UserInfo member : info.getGroupMembers()) {
								if (member != null && myImName.equals(member.getUserName())) {
									isMember = true;
									break;
								}
							}
						}

						if (!isMember && messageController != null) {
							messageController.disableInput();
						}

						if (info != null) {
							String groupOwner = info.getGroupOwner();
							if (StringUtils.isNotEmpty(groupOwner)) {
								long ownerUid = ImHelper.imNameToUid(groupOwner);
								// The owner is requested only when the owner's IM name maps to a
								// valid uid, that is, neither 0 nor -1.
								if (ownerUid != -1 && ownerUid != 0) {
									getUserService().openData(ownerUid, null);
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onEventMainThread(GroupActivityEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	public void onEventMainThread(ImGroupEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	public void onEventMainThread(GroupSettingEvent setting) {
		super.onEventMainThread(setting);
	}

	@Override
	public void onEventMainThread(GroupIdEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	public void onEventMainThread(GroupUpdateEvent event) {
		super.onEventMainThread(event);
	}

  @Override
	public void onEventMainThread(MessageEvent event) {
		super.onEventMainThread(event);
	}
  
  private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
    }
  };
  
  @Override
  protected View.OnClickListener createMenuClickListener() {
    // The menu gets a listener that does nothing, so taps on it have no effect.
    return emptyClickListener;
  }

  @Override
  protected void onMessagesLoaded() {
    if (messageAdapter == null) {
      return;
    }
    
    // The "not verified" notice is added only for single chats with an ordinary target (not the
    // fixed uid, not level two, not a supporter). It also needs a cached profile whose
    // mApplyStatus is not 3; an uncached user gets no notice.
    if (!isGroup && 115038L != targetUid 
        && !User.MemberRights.isLevelTwo(targetUid) && !User.MemberRights.isSupporter(targetUid)) {
      UserBean targetUser = UserInfoCache.getUser(targetUid);
      if (targetUser != null && targetUser.mApplyStatus != 3) {
        // 告知用户对方未通过审核
        messageAdapter.add(new ImMessageBean(getString(R.string.text_no_verify_user_please_check)));
        messageAdapter.notifyDataSetChanged();
      }
    }
  }
  
  private void loadSingleConversation() {
    if (!isGroup) {
      // The conversation is fetched before the request so that getReleaseState can scan it inside
      // the callback.
      final Conversation conversation = JMessageClient.getSingleConversation(targetUserName, getAppKey());
      getPhotoHelper().showLoading();
      getUserService().openData(targetUid, new ProxyCallback() {
        
        @Override
        public void onFinish(Object response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
          handleResponse((ImApiResponse) response, responseData);
        }
        
        @Override
        public void onError(Exception e) {
          super.onError(e);
          getPhotoHelper().handleError(e);
        }
        
        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
          if(response.isSuccess()) {
            if (JSONUtils.isNotEmpty(response.dataObject)) {
              UserBean bean = new UserBean(response.dataObject);
              if (bean != null && User.MemberRights.isSupporter(bean.getUid())) {
                // states[0] is 1 when a received begin-release message exists, and states[1] is 1
                // when that message's click extra is true. An empty adapter forces states[0] to 0,
                // so {1,1} becomes {0,1}.
                int[] states = getReleaseState(conversation);
                if (messageAdapter != null && messageAdapter.isEmpty()) {
                  states[0] = 0;
                }
                
                getPhotoHelper().showLoading();
                // The nested callback's own handleResponse and super.onFinish refer to this inner
                // ProxyCallback, not the outer one.
                getUserService().requestData(states[0], states[1], bean.getUid(), new ProxyCallback() {
                  @Override
                  public void onFinish(Object response, RequestCallback.ResponseData responseData)
                      throws UnsupportedEncodingException, JSONException {
                    handleResponse((ImApiResponse) response, responseData);
                  }
                  
                  @Override
                  public void onError(Exception e) {
                    super.onError(e);
                    getPhotoHelper().handleError(e);
                  }
                  
                  public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                    super.onFinish(response, responseData);
                    getPhotoHelper().dismissLoading();
                    if (response.isSuccess()) {
                      // The view change is posted through mainHandler so that it runs on that
                      // handler's thread rather than the callback's.
                      int canTalk = response.dataObject.optInt(canTalkKey, 0);
                      if (canTalk == 0) {
                        // 不让用户会话了
                        mainHandler.post(new Runnable() {
                          
                          @Override
                          public void run() {
                            inputLayout.setVisibility(View.GONE);
                          }
                        });
                      }
                    }
                  }
                });
                
                getUserService().loadData(2, null);
              }
            }
            
            getPhotoHelper().dismissLoading();
          } else {
            getPhotoHelper().dismissLoading();
          }
          
          // The outer base onFinish runs on both the success and failure paths.
          super.onFinish(response, responseData);
        }
      });
    }
  }
  
  private int[] getReleaseState(Conversation conversation) {
    int[] results = new int[2];
    if (conversation != null) {
      // Messages are read newest first, so the loop stops at the most recent received
      // begin-release message.
      List<Message> messages = conversation.getMessagesFromNewest(0, Integer.MAX_VALUE);
      for (Message message : messages) {
        // Sent messages are ignored; only received ones can carry the release prompt.
        if (message == null || message.getDirect() != MessageDirect.receive) {
          continue;
        }
        
        int customMsgCode = ImHelper.CustomMsgHelper.getCustomMsgType(message.getContent());
        if (customMsgCode == CustomMsgType.JMSGCustomMsgType_BeginAskRelease.code) {
          Boolean isClicked = message.getContent().getBooleanExtra("isClickBeginRelease");
          results[0] = 1;
          results[1] = isClicked != null && isClicked ? 1 : 0;
          break;
        }
      }
    }
    
    return results;
  }

  public void onEventMainThread(MessageUpdateBean msgUpdateBean) {
    // canInputEdittext 0 shows the input and 1 hides it. Any other value with a non-empty groupNo
    // marks the release and stores the group number on the selected message.
    if (msgUpdateBean != null && msgUpdateBean.canInputEdittext == 0) {
      // 取消禁用
      inputLayout.setVisibility(View.VISIBLE);
    } else if (msgUpdateBean != null && msgUpdateBean.canInputEdittext == 1) {
      // 禁用底部按钮
      inputLayout.setVisibility(View.GONE);
    } else if (msgUpdateBean != null && StringUtils.isNotEmpty(msgUpdateBean.groupNo)) {
      final Conversation conversation = JMessageClient.getSingleConversation(targetUserName, getAppKey());
      getPhotoHelper().showLoading();
      // The release marking is posted and so runs later, while the extra below is written at once,
      // both in memory and in the conversation.
      mainHandler.post(new Runnable() {
        
        @Override
        public void run() {
          ChatPurchaseHelper.markBeginRelease(conversation.getMessagesFromNewest(0, Integer.MAX_VALUE), null, conversation);
          getPhotoHelper().dismissLoading();
        }
      });
      
      Message messageBean = messageAdapter.selectedMessage;
      messageBean.getContent().setStringExtra("release_purchase", msgUpdateBean.groupNo);
      
      if (messageAdapter.conversation != null) {
        // The extra is saved to the conversation only when the adapter holds one; otherwise only
        // the in-memory message content carries it.
        messageAdapter.conversation.updateMessageExtra(messageBean, "release_purchase", msgUpdateBean.groupNo);
      }
    }
  }
}
