/*
 * Paged list of groups loaded from the server, where getListType selects both the request and the
 * JSON key for the rows (subclasses override it). Each loadData call builds a callback that
 * buffers one page: an optional header row and the user's created groups, then the main rows. The
 * callback then posts itself to mainHandler so run() can apply that page to the adapter.
 * onComplete builds an icon for each buffered bean. Tapping a joined group opens its chat, and any
 * other group opens its intro page. Delete and update events for a listed group redraw or reload
 * the list.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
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
import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 推荐群
 */
public class HotGroupsList0Activity extends AbstractListActivity {

	/**
	 * The response's run() reads this shared field, so it reflects the most recent loadData call.
	 */
	private boolean isRefreshing;
	private GroupListAdapter groupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.pull_to_refresh_listview);
		super.onCreate(savedInstanceState);
		groupAdapter = new GroupListAdapter(this, getListView());
		setAdapter(groupAdapter);
		getListView().setOnItemClickListener(itemClickListener);
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object itemAtPosition = parent.getItemAtPosition(position);
			if (itemAtPosition != null) {
				ImGroupBean bean = (ImGroupBean) itemAtPosition;
				if (bean.mIsJoined) {
					Intent intent = new Intent(HotGroupsList0Activity.this, MessageListActivity.class);
					intent.putExtra("extra_longGroupId", bean.mGroupId);
					intent.putExtra("extra_stringGroupName", bean.mGroupName);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HotGroupsList0Activity.this, GroupIntroInfoActivity.class);
					// The intro screen gets the id under "extra_intGroupId" (with a long value)
					// plus the whole bean, unlike the chat screen's "extra_longGroupId".
					intent.putExtra("extra_intGroupId", bean.mGroupId);
					intent.putExtra("extra_beanGroupInfo", bean);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Type -2 uses loadData, the "myGroupList" key and a hot-groups header; any other value uses
	 * fetchData with that type and the "rows" key.
	 */
	public int getListType() {
		return 0;
	}

	/**
	 * These flags keep each header row to one per refresh cycle across pages; loadData(true)
	 * resets them.
	 */
	private boolean myCreateTitleShown = false;
	private boolean hotTitleShown = false;

	@Override
	public void loadData(boolean refresh) {
		isRefreshing = refresh;
		showLoading(isRefreshing);
		if (isRefreshing) {
			myCreateTitleShown = false;
			hotTitleShown = false;
		}
		ProxyCallback<ImApiResponse> proxy = new ProxyCallback<ImApiResponse>() {

			final ArrayList<ImGroupBean> groups = new ArrayList<ImGroupBean>();

			@Override
			public void onFinish(ImApiResponse result, RequestCallback.ResponseData rawData) {
				handleResponse(result, rawData);
			}

			@Override
			public void onStart() {
				// The per-request buffer is emptied at start, so run() and onComplete see only
				// this response's groups.
				groups.clear();
			}

			@Override
			public void onError(Exception e) {
				onLoadError(e);
			}

			public void handleResponse(ImApiResponse result, RequestCallback.ResponseData rawData) {
				if (result.isSuccess()) {
					final JSONArray array = JSONUtils.getJSONArray(result.dataObject, getListType() == -2 ? "myGroupList" : "rows", null);
					JSONArray myCreateGroupsArray = JSONUtils.getJSONArray(result.dataObject, "myCreateGroup", null);
					// The header background uses the theme color, switched to orange in the
					// Ddzhaobu flavor.
					int bgColor = getResources().getColor(R.color.jmessage_chat_app_theme_color);
					if (ImHelper.isDdzhaobuApp()) {
						bgColor = getResources().getColor(R.color.jmessage_chat_app_orange_theme_color);
					}
					// Created groups go first, under their header, ahead of the main rows.
					if (JSONUtils.isNotEmpty(myCreateGroupsArray)) {
						if (!myCreateTitleShown) {
							groups.add(new ImGroupBean(getString(R.string.jmessage_chat_text_my_create_group_my_special_title), bgColor));
							myCreateTitleShown = true;
						}
						groups.addAll(ImGroupBean.parseGroupList(myCreateGroupsArray, true));
					}

					if (JSONUtils.isNotEmpty(array)) {
						if (getListType() == -2 && !hotTitleShown) {
							groups.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_my_special_title), bgColor));
							hotTitleShown = true;
						}
						groups.addAll(ImGroupBean.parseGroupList(array, getListType() == -2));
					}
				} else {
					// On failure, the buffer stays empty, yet run() still executes and reports an
					// empty page to onLoadSuccess.
					getPhotoHelper().showErrorTipsRes(result, R.string.text_load_failure);
				}
				mainHandler.post(this);
			}

			@Override
			public void run() {
				if (isRefreshing) {
					// A refresh replaces the adapter's items; a later page is appended.
					groupAdapter.clearItems();
				}
				groupAdapter.addAll(groups);
				groupAdapter.notifyDataSetChanged();
				onLoadSuccess(isRefreshing, groups.isEmpty());

				// Only on refresh, and only if the message centre has unread items for this list
				// type, a PhotoController event is posted.
				if (isRefreshing && getMessageCentre().getUnreadCount(getListType(), 0) > 0) {
					EventBus.getDefault().post(new PhotoController());
				}

			}

			@Override
			public void onComplete() {
				super.onComplete();
				// Icons are created for every buffered bean, header rows included.
				for (ImGroupBean bean : groups) {
					bean.createGroupIcon(getApplicationContext());
				}
			}
		};
		if (getListType() == -2) {
			// Pages hold 20 items; nextPage(isRefreshing) picks the page number.
			getUserService().loadData(nextPage(isRefreshing), 20, proxy);
		} else {
			getUserService().fetchData(nextPage(isRefreshing), 20, getListType(), proxy);
		}
	}

	@Override
	public Activity getActivity() {
		// Returns getParent(), the activity this list is embedded in, instead of itself.
		return getParent();
	}

	public void onEventMainThread(GroupDeletedEvent event) {
		// Ids 0 and -1 are ignored.
		if (event == null || event.groupId == 0L || event.groupId == -1L) {
			return;
		}
		for (ImGroupBean bean : groupAdapter.getItems()) {
			if (bean != null && bean.mGroupId == event.groupId) {
				// A deleted group only redraws the visible rows; nothing is reloaded, and the scan
				// stops at the first match.
				getListView().invalidateViews();
				break;
			}
		}
	}

	public void onEventMainThread(GroupUpdateEvent event) {
		if (event == null || event.groupId == 0L || event.groupId == -1L) {
			return;
		}
		for (ImGroupBean bean : groupAdapter.getItems()) {
			if (bean != null && bean.mGroupId == event.groupId) {
				// An updated group that is in the list triggers a delayed reload of the whole
				// list.
				refreshDelayed();
				break;
			}
		}
	}
}
