/*
 * Shows one non-paged list of groups fetched in a single request. The response's recommended list
 * and the user's own group list become ImGroupBean rows, each section led by a colored header row,
 * and are handed to GroupListAdapter on the main thread. Tapping a joined group opens its chat in
 * MessageListActivity; any other group opens GroupIntroInfoActivity. Group-deleted and
 * group-updated events for a listed group redraw the list or schedule a refresh.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.jmessage.chat.adapter.GroupListAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotGroupsListActivity extends AbstractListActivity {
	private GroupListAdapter groupListAdapter;
	/**
	 * Written by loadData and read later by the posted run(), so a second load started before the
	 * first finishes overwrites the flag for both.
	 */
	private boolean refreshing;
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImGroupBean groupBean = (ImGroupBean) parent.getItemAtPosition(position);
			if(groupBean != null) {
				// Joined groups go to chat with the id under a long-id key; other groups go to the
				// intro screen with the whole bean, the id going under an int-id key.
				if(groupBean.mIsJoined) {
					Intent intentGroupChat = new Intent(HotGroupsListActivity.this, MessageListActivity.class);
					intentGroupChat.putExtra("extra_longGroupId", groupBean.mGroupId);
					intentGroupChat.putExtra("extra_stringGroupName", groupBean.mGroupName);
					startActivity(intentGroupChat);
				} else {
					Intent intentGroupIntro = new Intent(HotGroupsListActivity.this, GroupIntroInfoActivity.class);
					intentGroupIntro.putExtra("extra_intGroupId", groupBean.mGroupId);
					intentGroupIntro.putExtra("extra_beanGroupInfo", groupBean);
					startActivity(intentGroupIntro);
				}
			}
		}
	};
	
	@Override
	protected int getTransitionMode() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		groupListAdapter = new GroupListAdapter(this, getListView());
		setAdapter(groupListAdapter);
		getListView().setOnItemClickListener(itemClickListener);
		getDialogHelper().titleView.setText(R.string.jmessage_chat_text_hot_groups);
		getDialogHelper().showBackButton();
		getDialogHelper().rightIconView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void loadData(final boolean refresh) {
		refreshing = refresh;

		showLoading(refreshing);
		
		// The anonymous callback is also the Runnable posted to the main thread: handleResponse
		// fills items, and run() hands them to the adapter.
		getUserService().fetchData(nextPage(refreshing), Integer.MAX_VALUE, 0, new ProxyCallback() {
			
			// Collects the rows for this load; onStart empties it so each request starts from an
			// empty list.
			final ArrayList<ImGroupBean> items = new ArrayList<ImGroupBean>();
			
			@Override
			public void onStart() {
				// 先清空
				this.items.clear();
			};
			
			@Override
			public void onFinish(Object result, RequestCallback.ResponseData rd) {
				final ImApiResponse response = (ImApiResponse) result;
				handleResponse(response, rd);
			};
			
			@Override
			public void onError(Exception e) {
				onLoadError(e);
			}
			
			void handleResponse(final ImApiResponse response, final RequestCallback.ResponseData data) {
				// On failure items stays empty but run() is still posted, so the load ends as a
				// successful empty result rather than being left pending.
				if(response.isSuccess()) {
					// 推荐的群组列表
					final JSONArray recommendList = JSONUtils.getJSONArray(response.dataObject, "recommendedList", null);
					// 我的群组列表
					final JSONArray myGroupList = JSONUtils.getJSONArray(response.dataObject, "myGroupList", null);
					
					// Order example with both arrays present and my-groups-first on: the
					// recommended header and rows are appended, then my rows are inserted at 0 and
					// the gray header at 0 before them, giving [my header, my rows, recommended
					// header, recommended rows].
					if(JSONUtils.isNotEmpty(recommendList)) {
						int backgroundColor = getResources().getColor(R.color.jmessage_chat_app_theme_color);
						if(ImHelper.isOrangeTheme()) {
							backgroundColor = getResources().getColor(R.color.jmessage_chat_app_orange_theme_color);
						}
						items.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_recommend_special_title), backgroundColor));
						items.addAll(ImGroupBean.parseGroupList(recommendList, false));
					}
					
					if(JSONUtils.isNotEmpty(myGroupList)) {
						if(ImHelper.isMyGroupsFirst()) {
							// 把“我的群组”列表放前面 即推荐的群组之上
							items.addAll(0, ImGroupBean.parseGroupList(myGroupList, true));
							items.add(0, new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources().getColor(R.color.gray)));
						} else {
							items.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources().getColor(R.color.gray)));
							items.addAll(ImGroupBean.parseGroupList(myGroupList, true));
						}
					}
					
					
					// The same two keys are read again as JSON objects and parsed with
					// parseGroupMap, following the same header and ordering rules as the array
					// branch above.
					final JSONObject recommendData = JSONUtils.getJSONObject(response.dataObject, "recommendedList", null);
					// 我的群组列表
					final JSONObject myGroupData = JSONUtils.getJSONObject(response.dataObject, "myGroupList", null);
					
					if(JSONUtils.isNotEmpty(recommendData)) {
						int backgroundColor = getResources().getColor(R.color.jmessage_chat_app_theme_color);
						if(ImHelper.isOrangeTheme()) {
							backgroundColor = getResources().getColor(R.color.jmessage_chat_app_orange_theme_color);
						}
						items.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_recommend_special_title), backgroundColor));
						items.addAll(ImGroupBean.parseGroupMap(recommendData, false));
					}
					
					if(JSONUtils.isNotEmpty(myGroupData)) {
						if(ImHelper.isMyGroupsFirst()) {
							// 把“我的群组”列表放前面 即推荐的群组之上
							items.addAll(0, ImGroupBean.parseGroupMap(myGroupData, true));
							items.add(0, new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources().getColor(R.color.gray)));
						} else {
							items.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources().getColor(R.color.gray)));
							items.addAll(ImGroupBean.parseGroupMap(myGroupData, true));
						}
					}
				}
				
				// Adapter changes must happen on the UI thread, so the collected rows are applied
				// in run() through mainHandler.
				mainHandler.post(this);
			}
			
			@Override
			public void run() {
				// A refresh replaces the adapter contents; otherwise the new rows are appended to
				// the existing ones.
				if(refreshing) {
					groupListAdapter.clearItems();
				}
				groupListAdapter.addAll(items);
				groupListAdapter.notifyDataSetChanged();
				onLoadSuccess(refreshing, items.isEmpty());
				
				// On a refresh the unread count is reset to 0, and the update event is posted only
				// when there had been unread messages to clear.
				if(refreshing) {
					// 清除未读消息
					final int unreadCount = getMessageCentre().getUnreadCount();
					getMessageCentre().setUnreadCount(0);
					if(unreadCount > 0) {
						// 更新界面未读消息
						EventBus.getDefault().post(new PhotoController());
					}
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				
				// Builds the group icon for every collected row, including the section header
				// rows.
				for (ImGroupBean group : items) {
					group.createGroupIcon(getApplicationContext());
				}
			}

		});
	}

	public void onEventMainThread(GroupDeletedEvent event) {
		// 删除了群组
		if(event != null && event.groupId != 0 && event.groupId != -1) {
			List<? extends ImGroupBean> beanList = groupListAdapter.getItems();
			
			for (ImGroupBean bean : beanList) {
				if(bean != null && bean.mGroupId == event.groupId) {
					getListView().invalidateViews();
					break;
				}
			}
		}
	}
	
	public void onEventMainThread(GroupUpdateEvent event) {
		// 群组信息更新了
		if(event != null && event.groupId != 0 && event.groupId != -1) {
			List<? extends ImGroupBean> beanList = groupListAdapter.getItems();
			
			for (ImGroupBean bean : beanList) {
				if(bean != null && bean.mGroupId == event.groupId) {
					refreshDelayed();
					break;
				}
			}
		}
	}

	@Override
	protected boolean isPagingEnabled() {
		// All groups come in one request, so paging and auto load-more are both off.
		return false;
	}
	@Override
	protected boolean shouldAutoLoadMore() {
		return false;
	}
}
