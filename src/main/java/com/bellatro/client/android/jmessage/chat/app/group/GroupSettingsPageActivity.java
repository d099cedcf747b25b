/*
 * Settings page for one group: member count and member grid, name, description, do-not-disturb
 * switch, QR card link, clearing history and leaving the group. onCreate first renders whatever
 * ImGroupCache holds, then fetchGroupInfo asks the server for fresh data and renders again through
 * refreshViews. Each refreshViews call also asks JMessageClient for the SDK's GroupInfo, which
 * drives the switch and is kept in groupInfo for switchNoDisturbClick. EventBus handlers close the
 * page on a group update, reload from the cache on a notice, and refetch from the server when
 * members are removed.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.adapter.GroupMemberAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.GroupIdEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupNoticeEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.event.MembersRemovedEvent;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.view.NoScrollGridView;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 群聊设置页面
 */
public class GroupSettingsPageActivity extends AbstractBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.text_group_member_count)
	private TextView memberCountView;

	@ViewInject(R.id.cell_group_name)
	private View groupNameCell;
	@ViewInject(R.id.cell_group_desc)
	private View groupDescCell;
	@ViewInject(R.id.text_group_name)
	private TextView groupNameView;
	@ViewInject(R.id.text_group_desc)
	private TextView groupDescView;

	@ViewInject(R.id.text_group_desc_layout)
	private LinearLayout groupDescLayout;

	@ViewInject(R.id.image_nodisturb_switcher)
	private ImageView noDisturbSwitch;

	@ViewInject(R.id.cell_logout_parent)
	private View logoutCell;

	@ViewInject(R.id.cell_group_name_arrow_right)
	private View groupNameArrow;

	@ViewInject(R.id.cell_group_desc_arrow_right)
	private View groupDescArrow;

	private long groupId;
	/**
	 * This is null until the cache or the server supplies it; while it is null, refreshViews
	 * renders nothing group-specific and the name cell's click is refused.
	 */
	private ImGroupBean groupBean;

	@ViewInject(R.id.gridview)
	private NoScrollGridView membersGrid;

	private GroupMemberAdapter memberAdapter;

	/**
	 * This is set only by the getGroupInfo callback in refreshViews; until then, toggling
	 * do-not-disturb does nothing.
	 */
	private GroupInfo groupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.jmessage_chat_group_settings_page);
		super.onCreate(savedInstanceState);
		groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
		groupBean = ImGroupCache.getGroup(groupId);
		getDialogHelper().titleView.setText(R.string.jmessage_chat_text_group_message_settings);
		getDialogHelper().showBackButton();
		getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
		// Cached data is shown at once; fetchGroupInfo then replaces it with the server's version
		// when that succeeds.
		refreshViews();
		fetchGroupInfo();
	}

	private final void refreshViews() {
		// The switch starts hidden and is shown only once getGroupInfo reports a no-disturb value
		// of 0 or 1.
		noDisturbSwitch.setVisibility(View.GONE);

		// The QR card entry exists only in the BizSocialnet flavor.
		if (!ImHelper.isBizSocialnetApp()) {
			findViewById(R.id.cell_group_qrcode).setVisibility(View.GONE);
			findViewById(R.id.cell_group_qrcode_cut_line).setVisibility(View.GONE);
		}
		if (groupBean != null) {
			// For example, a count of 12 shows the label followed by " (12)", while 0 or a
			// negative count shows the bare label.
			if (groupBean.mMemberCount > 0) {
				memberCountView.setText(getString(R.string.jmessage_chat_text_see_all_group_members) + " (" + groupBean.mMemberCount + ")");
			} else {
				memberCountView.setText(R.string.jmessage_chat_text_see_all_group_members);
			}
			groupNameView.setText(groupBean.mGroupName);
			groupDescView.setText(groupBean.mGroupDesc);
			// A description gets a vertical layout under its label. An empty one gets a horizontal
			// layout and the "unset" placeholder text.
			groupDescLayout.setOrientation(StringUtils.isNotEmpty(groupBean.mGroupDesc) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			if (StringUtils.isEmpty(groupBean.mGroupDesc)) {
				groupDescView.setText(R.string.jmessage_chat_text_un_set);
			}
			// The owner never sees the leave-group cell; everyone else does.
			logoutCell.setVisibility(groupBean.isOwner(getUserInfo().getUid()) ? View.GONE : View.VISIBLE);
			if (groupBean.isOwner(getUserInfo().getUid()) || groupBean.isManager(getUserInfo().getUid())) {
				// 群主、管理员可以设置
				groupNameArrow.setVisibility(View.VISIBLE);
				groupNameCell.setOnClickListener(this);
				groupDescArrow.setVisibility(View.VISIBLE);
				groupDescCell.setOnClickListener(this);
			} else {// 仅仅展示
				groupNameArrow.setVisibility(View.GONE);
				groupNameCell.setOnClickListener(null);
				groupNameCell.setClickable(false);
				groupDescArrow.setVisibility(View.GONE);
				groupDescCell.setOnClickListener(null);
				groupDescCell.setClickable(false);
			}

			// This request is issued on every refreshViews call. The status code i is ignored. A
			// null GroupInfo leaves the switch hidden, and values other than 0 or 1 hide it.
			JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {

				@Override
				public void gotResult(int i, String s, GroupInfo groupInfo) {
					GroupSettingsPageActivity.this.groupInfo = groupInfo;
					if (GroupSettingsPageActivity.this.groupInfo != null) {
						if (GroupSettingsPageActivity.this.groupInfo.getNoDisturb() == 0) {
							noDisturbSwitch.setVisibility(View.VISIBLE);
							noDisturbSwitch.setImageResource(R.drawable.jmessage_chat_icon_switch_close);
						} else if (GroupSettingsPageActivity.this.groupInfo.getNoDisturb() == 1) {
							noDisturbSwitch.setVisibility(View.VISIBLE);
							noDisturbSwitch.setImageResource(R.drawable.jmessage_chat_icon_switch_open);
						} else {
							noDisturbSwitch.setVisibility(View.GONE);
						}
					}
				}
			});

			// In flavors other than BizSocialnet, this overrides the owner/manager branch above
			// and disables name editing; description editing is left as set above.
			if (!ImHelper.isBizSocialnetApp()) {
				groupNameArrow.setVisibility(View.GONE);
				groupNameCell.setOnClickListener(null);
				groupNameCell.setClickable(false);
			}
			// The adapter is created once and reused, so later refreshes only notify it.
			if (memberAdapter == null) {
				memberAdapter = new GroupMemberAdapter(this, membersGrid, groupId);
				membersGrid.setAdapter(memberAdapter);
			}
			memberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		// The name case re-checks the owner/manager role. The description case does not, because
		// its listener is attached only for those roles in refreshViews.
		case R.id.cell_group_name: {
			// 群名(群管理员、群主可以修改)
			if (groupBean != null && (groupBean.isOwner(getUserInfo().getUid()) || groupBean.isManager(getUserInfo().getUid()))) {
				Intent intent = new Intent(this, EditGroupNameDescActivity.class);
				intent.putExtra("extra_longGroupId", groupId);
				// Edit type 1 opens the editor for the name; 0, in the case below, opens it for
				// the description.
				intent.putExtra("extra_intEditTypeNameOr_Desc", 1);
				startActivity(intent);
			}
		}
			break;
		case R.id.cell_group_desc: {
			// 群描述
			Intent intent = new Intent(this, EditGroupNameDescActivity.class);
			intent.putExtra("extra_longGroupId", groupId);
			intent.putExtra("extra_intEditTypeNameOr_Desc", 0);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.cell_group_qrcode)
	public void switchCellQRCodeClick(View view) {
		Intent intent = new Intent(this, GroupQRCodeCardActivity.class);
		intent.putExtra("extra_longGroupId", groupId);
		startActivity(intent);
	}

	@OnClick(R.id.image_nodisturb_switcher)
	public void switchNoDisturbClick(View v) {
		// The toggle needs the SDK GroupInfo to be loaded and the switch to be on screen.
		if (groupInfo != null && noDisturbSwitch.getVisibility() == View.VISIBLE) {
			getPhotoHelper().showProgress(R.string.text_setting_ing);
			// The value is flipped: 1 becomes 0, and 0 or any other value becomes 1.
			int noDisturb = groupInfo.getNoDisturb() == 1 ? 0 : 1;
			groupInfo.setNoDisturb(noDisturb, new BasicCallback() {

				@Override
				public void gotResult(int ret, String suc) {
					getPhotoHelper().dismissLoading();
					if (ret == 0) {
						getPhotoHelper().showToast(R.string.text_setting_ok);
					} else {
						// Shows the SDK's message when it is non-empty, else the generic failure
						// text.
						getPhotoHelper().showToast(!StringUtils.isNotEmpty(suc) ? getString(R.string.text_setting_fail) : suc);
					}

					// The icon is redrawn from groupInfo's current value, not from the value
					// requested, so it shows whatever state the SDK object reports after the call.
					if (groupInfo.getNoDisturb() == 0) {
						noDisturbSwitch.setVisibility(View.VISIBLE);
						noDisturbSwitch.setImageResource(R.drawable.jmessage_chat_icon_switch_close);
					} else if (groupInfo.getNoDisturb() == 1) {
						noDisturbSwitch.setVisibility(View.VISIBLE);
						noDisturbSwitch.setImageResource(R.drawable.jmessage_chat_icon_switch_open);
					} else {
						noDisturbSwitch.setVisibility(View.GONE);
					}
				}

			});
		}
	}

	@OnClick(R.id.cell_group_members)
	public void switchGroupMembersClick(View v) {
		Intent intent = new Intent(this, GroupMemberListActivity.class);
		intent.putExtra("extra_longGroupId", groupId);
		startActivity(intent);
	}

	@OnClick(R.id.cell_clean_record)
	public void switchCleanClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.jmessage_chat_text_clean_group_chat_record);
		builder.setMessage(R.string.jmessage_chat_confirm_clean_group_chat_record);
		builder.setNegativeButton(R.string.jmessage_chat_text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
		builder.setPositiveButton(R.string.jmessage_chat_text_clear, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// Without a local conversation, nothing is deleted, no toast is shown and no event
				// is posted.
				Conversation conversation = JMessageClient.getGroupConversation(groupId);
				if (conversation != null) {
					conversation.deleteAllMessage();
					getPhotoHelper().showToast(R.string.jmessage_chat_text_clear_success);
					// GroupIdEvent tells other screens that this group's history was cleared.
					EventBus.getDefault().post(new GroupIdEvent(groupId));
				}
			}
		});
		builder.show();
	}

	@OnClick(R.id.cell_logout)
	public void switchLogoutClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.jmessage_chat_text_logout_group_chat);
		builder.setMessage(R.string.jmessage_chat_confirm_logout_group_chat);
		builder.setNegativeButton(R.string.jmessage_chat_text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
		builder.setPositiveButton(R.string.jmessage_chat_text_logout, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getPhotoHelper().showProgress(R.string.jmessage_chat_text_logouting);
				// Leaving the group goes through getUserService().syncData. The outcome is only
				// shown as a tip here; this page is not closed in this callback.
				getUserService().syncData(groupId, new ProxyCallback<ImApiResponse>() {

					@Override
					public void onFinish(ImApiResponse result, RequestCallback.ResponseData rawData) {
						handleResponse(result, rawData);
					}

					@Override
					public void onError(Exception e) {
						getPhotoHelper().handleError(e);

					}

					public void handleResponse(ImApiResponse result, RequestCallback.ResponseData rawData) {
						getPhotoHelper().dismissLoading();
						if (result.isSuccess()) {
							getPhotoHelper().showErrorTipsRes(result, R.string.jmessage_chat_text_logout_success);
						} else {
							getPhotoHelper().showErrorTipsRes(result, R.string.jmessage_chat_text_logout_failure);
						}
					}
				});
			}
		});
		builder.show();
	}

	@Override
	protected int getTransitionMode() {
		return 2;
	}

	private void fetchGroupInfo() {
		// The spinner is shown only when nothing cached is on screen, so a page already showing
		// cached data is not covered.
		if (groupBean == null) {
			getPhotoHelper().showLoading();
		}
		getUserService().fetchGroupIntro(groupId, new ProxyCallback<ImApiResponse>() {

			@Override
			public void onFinish(ImApiResponse result, RequestCallback.ResponseData rawData) {
				handleResponse(result, rawData);
			}

			@Override
			public void onError(Exception e) {
				getPhotoHelper().handleError(e);

			}

			public void handleResponse(ImApiResponse result, RequestCallback.ResponseData rawData) {
				getPhotoHelper().dismissLoading();
				// On failure, nothing is re-rendered and the earlier data stays. On success, the
				// callback posts itself so refreshViews runs in run().
				if (result.isSuccess()) {
					groupBean = new ImGroupBean(result.dataObject);
					mainHandler.post(this);
				}
			}

			@Override
			public void run() {
				refreshViews();
			}
		});
	}

	public void onEventMainThread(GroupUpdateEvent event) {
		// An update event for this group closes the page; events for other groups are ignored.
		if (event == null || event.groupId != groupId) {
			return;
		}
		finish();
	}

	public void onEventMainThread(GroupNoticeEvent event) {
		if (event != null && event.groupId == groupId) {
			groupBean = ImGroupCache.getGroup(groupId);
			refreshViews();
		}
	}

	public void onEventMainThread(MembersRemovedEvent event) {
		if (event != null && event.groupId == groupId) {
			// Clearing the bean makes fetchGroupInfo show the loading spinner while the member
			// data is re-fetched.
			groupBean = null;
			fetchGroupInfo();
		}
	}

}
