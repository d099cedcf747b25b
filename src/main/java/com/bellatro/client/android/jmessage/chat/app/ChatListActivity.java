/*
 * Conversation list screen. The listing and event handling are inherited; this class adds a
 * background check of single-chat peers and a custom return path. On create, a one-off background
 * task collects the uids of single-conversation peers who are supporters and asks the user service
 * about them. The list is refreshed only if a returned user has a valid uid and
 * isPurchaseSupporter 0. The class also requests missing peer profiles once the list loads. When
 * the screen has no parent, or was opened from a message screen, finishing it goes back to the
 * main activity instead.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.bean.UserBean;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;
import com.bellatro.client.android.jmessage.chat.event.ImGroupEvent;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 对话列表页面
public class ChatListActivity extends AbstractChatListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载会话信息
		ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
		// A single-thread executor runs the scan off the UI thread. shutdown() only stops new
		// submissions, so the queued task still runs and the thread then ends.
		loadExecutor.execute(loadConversationsTask);
		loadExecutor.shutdown();
		
    getUserService().loadData(1, null);
	}

	@Override
	protected View createEmptyView() {
		View emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
		// The empty text is set only when the inflated layout's root is itself a TextView.
		if (emptyView instanceof TextView) {
			((TextView) emptyView).setText(getEmptyText());
		}

		return emptyView;
	}

	@Override
	public void finish() {
		String parentClassName = getParentActivityClassName();
		// With no parent, or when opened from a message screen, closing goes to the main
		// activity's tab index 1. FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above it;
		// otherwise the screen simply finishes.
		if (parentClassName == null || MessageListActivity.class.getName().equals(parentClassName)) {
			// 跳转到首页
			Intent intent = new Intent(ChatListActivity.this, MainActivity.class);
			intent.putExtra("extra_tabbarIndex", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		super.finish();
	}
	
	private final Runnable loadConversationsTask = new Runnable() {
		
		@Override
		public void run() {
		  // Nothing is requested when IM is disabled or there are no conversations.
		  if (ImHelper.isImEnabled()) {
		    List<Conversation> conversations = JMessageClient.getConversationList();
		    if (conversations != null && !conversations.isEmpty()) {
		      JSONArray usersArray = new JSONArray();
		      for (Conversation conv : conversations) {
		        // Only single conversations whose target is a UserInfo are considered; group
		        // conversations and other target types are skipped.
		        if (conv == null || conv.getType() != ConversationType.single) {
		          continue;
		        }
		        
		        Object targetInfo = conv.getTargetInfo();
		        if (targetInfo == null || !(targetInfo instanceof UserInfo)) {
		          continue;
            }
		        
		        long targetUid = ImHelper.imNameToUid(((UserInfo) targetInfo).getUserName());
		        // imNameToUid results of 0 and -1 are treated as invalid and skipped.
		        if (targetUid != 0 && targetUid != -1 && User.MemberRights.isSupporter(targetUid)) {
		          // 该用户为供应商身份
		          usersArray.put(targetUid);
            }
		      }
		      
		      // No request is sent when no peer qualified.
		      if (usersArray.length() == 0) {
		        return;
		      }
		      
		      getUserService().requestData(usersArray, new ProxyCallback() {
		        
		        // A per-request flag: set by handleResponse and read by onComplete, it stays false
		        // when no matching user is returned or the response failed.
		        boolean hasTarget = false;
		        
		        @Override
		        public void onFinish(Object response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
		          handleResponse((ImApiResponse) response, responseData);
		        }
		        
		        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
		          if(response.isSuccess() && JSONUtils.isNotEmpty(response.dataArray)) {
		            // Stops at the first user with a valid uid and isPurchaseSupporter equal to 0;
		            // one match is enough to trigger the refresh.
		            for(int i = 0, j = response.dataArray.length(); i < j; i++) {

                  JSONObject dataObject = response.dataArray.optJSONObject(i);
                  UserBean bean = new UserBean(dataObject);
                  if (bean != null && bean.getUid() != 0 && bean.getUid() != -1 
                      && bean.isPurchaseSupporter == 0) {
                    hasTarget = true;
                    break;
                  }
		            }
		          }
		          
		          // The base onFinish runs whether or not a match was found.
		          super.onFinish(response, responseData);
		        }
		        
		        @Override
		        public void onComplete() {
		          if (hasTarget) {
		            refreshDelayed();
              }
		        }
		      });
		    }
		  }
		}
	};
	
	/**
	 * Peers met in the list whose profile is not cached yet are requested; the list shows their
	 * names and avatars once they arrive.
	 */
	@Override
	protected void onChatListLoaded(ArrayList<ImChatBean> beans) {
		ChatUtils.requestUserInfos(this, new ProxyCallback<JSONObject>() {
			@Override
			public void onComplete() {
				// The list is refreshed after the profile request completes, even when nothing new
				// was fetched.
				refreshDelayed();
			}
		});
	}

	@Override
	public void onEventMainThread(ImGroupEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	public void onEventMainThread(MessageEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	public void onEventMainThread(ConversationRefreshEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	public void onEventMainThread(PhotoController photoController) {
		super.onEventMainThread(photoController);
	}

	@Override
	public void onEventMainThread(GroupDeletedEvent event) {
		super.onEventMainThread(event);
	}
}
